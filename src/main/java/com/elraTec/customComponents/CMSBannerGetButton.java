/*
 * Draws a green rounded rectangle with a bold white label centred on it, with every size
 * multiplied by a scale the caller passes in. The constructor runs init once to build both paints,
 * measure the text and fix the rectangle, and onDraw only reads those fields.
 */
package com.elraTec.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public class CMSBannerGetButton extends View {
	Paint mPaint;
	Paint mPaintText;
	RectF rectF;
	float scale;
	Rect bounds;
	String text = "";
	private void init(String text,float scale){
		this.scale = scale;
		bounds = new Rect();
		this.text = text;
		mPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.parseColor("#1da81a"));
		mPaint.setStyle(Paint.Style.FILL);
		mPaintText=  new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintText.setColor(Color.WHITE);
		mPaintText.setStyle(Paint.Style.FILL);
		// Each size adds .5 before the float cast, so with scale 2 the text size is 12.667*2+.5 =
		// 25.834.
		mPaintText.setTextSize((float) (12.667*scale+.5));
		mPaintText.setTextAlign(Paint.Align.CENTER);
		mPaintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		bounds = new Rect();
		// The measured bounds are used later only for their height, which sets the vertical offset
		// of the baseline in onDraw.
		mPaintText.getTextBounds(this.text, 0, this.text.length(), bounds);
		rectF = new RectF(0, 0, (float) (72.667*scale+.5),  (float) (26.667*scale+.5));
	}
	public CMSBannerGetButton(Context context, String text,float scale) {
		super(context);
		init(text,scale);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRoundRect(rectF, (float) (3.33*scale+.5f), (float) (3.33*scale+.5f), mPaint);
		// The x position is about half the rectangle width (36.33 of 72.667). The baseline sits at
		// the vertical middle plus half the measured text height, which puts the glyphs in the
		// vertical centre.
		canvas.drawText(text,  (float) (36.33*scale+.5f),  (float) (13.33*scale+.5) + bounds.height()/2, mPaintText);
	}
}
