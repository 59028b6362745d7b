/*
 * Checks that CMSAutoResizeTextView shrinks its text to fit. The same 200 by 60 pixel, two-line
 * bounds get a short title and a long one, and the long one must end at the smaller text size.
 * Native graphics mode gives real text measurement for the view to work from.
 */
package com.elraTec.customComponents;

import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CMSAutoResizeTextViewTest {

    private static float laidOutSize(String title) {
        CMSAutoResizeTextView view = new CMSAutoResizeTextView(RuntimeEnvironment.getApplication());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(title);
        view.setMaxLines(2);
        // Measure and layout repeat twenty times so a resize that takes effect only on a later
        // pass can settle before the size is read.
        for (int i = 0; i < 20; i++) {
            view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 200, 60);
        }
        return view.getTextSize();
    }

    @Test
    public void aLongTitleEndsAtASmallerSizeThanAShortOneInTheSameBounds() {
        float shortTitle = laidOutSize("Frames");
        float longTitle = laidOutSize("Waterfall frames for your photos, with forests, lakes, rivers and snowy mountains");
        assertTrue(shortTitle + " > " + longTitle, shortTitle > longTitle);
    }
}
