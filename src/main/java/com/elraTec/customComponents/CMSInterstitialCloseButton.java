/*
 * Draws a round close button: a circle filled with a diagonal red gradient, and a white X drawn as
 * two strokes. All geometry comes from radius in init. setRadius reruns init and then asks for a
 * new layout and a redraw, so onMeasure reports a new square of side ceil(2*radius).
 */
package com.elraTec.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

public class CMSInterstitialCloseButton extends View {

	Paint mPaintCircle;
	Paint mPaintLine;
	float strokeWidth, radius, lineX, lineY, scale;

	public void init(float scale, float radius) {
		this.scale = scale;
		this.radius = radius;
		// The stroke is 40% of the radius, and the ends of the X sit radius/2.5 either side of the
		// centre. For radius 20 this gives a stroke of 8 and ends at 12 and 28.
		strokeWidth = this.radius * 0.4f;
		this.lineX = (float) (this.radius - this.radius / 2.5);
		this.lineY = (float) (this.radius + this.radius / 2.5);
		// The gradient runs from the bottom-left corner (0, 2r) to the top-right corner (2r, 0),
		// and CLAMP repeats the end colours beyond those points.
		LinearGradient linearGradient = new LinearGradient(0f, radius * 2f, radius * 2f, 0f,
				Color.parseColor("#56090E"), Color.parseColor("#E5001C"), Shader.TileMode.CLAMP);
		mPaintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintCircle.setShader(linearGradient);
		mPaintCircle.setStyle(Paint.Style.FILL);
		mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintLine.setStyle(Paint.Style.STROKE);
		mPaintLine.setStrokeWidth(strokeWidth);
		mPaintLine.setColor(Color.WHITE);
	}

	public CMSInterstitialCloseButton(Context context, float scale, float radius) {
		super(context);
		init(scale, radius);
	}
	
	/**
	 * Rebuilds the stroke, line ends and gradient from the new radius, then measures and redraws.
	 */
	public void setRadius(float radius){
		init(scale, radius);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(radius, radius, radius, mPaintCircle);
		// This stroke goes from (lineX, lineY) to (lineY, lineX), bottom-left to top-right. The
		// next line draws the other diagonal.
		canvas.drawLine(lineX, lineY, lineY, lineX, mPaintLine);
		canvas.drawLine(lineX, lineX, lineY, lineY, mPaintLine);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This replaces the size that super computed, so parent measure specs have no effect. A
		// radius of 20.3 gives 41 by 41.
		setMeasuredDimension((int) Math.ceil(this.radius * 2), (int) Math.ceil(this.radius * 2));
	}
}
