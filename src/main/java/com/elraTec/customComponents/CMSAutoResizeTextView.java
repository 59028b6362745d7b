/*
 * On each layout pass, measures the text with a StaticLayout at sizes stepping down one pixel at a
 * time from the size the caller set last. It keeps the first size whose line count and height fit
 * the padded bounds.
 */
package com.elraTec.customComponents;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, from the size set last, until the text fits its bounds
 * within its max lines.
 */
public class CMSAutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 8;
    /**
     * The ceiling, in pixels. Only sizes set by the caller update it, because onLayout sets the
     * shrunken size through super and so bypasses the override.
     */
    private float maxTextSize;

    public CMSAutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0 || getText().length() == 0) {
            return;
        }
        float size = maxTextSize;
        // For example, with a 20 px ceiling and text that first fits at 17, it tries 20, 19, 18
        // and 17. The floor is checked before each step, so starting from 8.5 the loop can end at
        // 7.5.
        while (size > MIN_TEXT_SIZE && !fits(size, width, height)) {
            size -= 1;
        }
        // The size is set only when it changes, so the layout that the change triggers finds the
        // same size and stops.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(float size, int width, int height) {
        // Measures with a copy of the view's paint, so trying sizes leaves the drawn text as it
        // is.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getLineCount() <= getMaxLines() && layout.getHeight() <= height;
    }
}
