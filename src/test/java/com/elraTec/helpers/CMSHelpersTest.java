/*
 * Fixes the helper rules the library depends on, each helper called directly without starting the
 * library. The helpers are version comparison, a tracking pixel given a malformed link, bitmap
 * sample size and fit scale, list rotation, and CMSMessageHandler's observer registry.
 */
package com.elraTec.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.elraTec.helpers.messages.CMSMessageHandler;
import com.elraTec.helpers.messages.CMSObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of the helpers that the library rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CMSHelpersTest {

    private static int compare(String a, String b) {
        return new CMSVersionAndr(a).compareTo(new CMSVersionAndr(b));
    }

    @Test
    public void versionsCompareByNumericPartsWithMissingPartsAsZero() {
        // Parts compare as numbers, so 10 beats 9, and 15 beats 4 already at the first part.
        assertEquals(1, compare("1.10", "1.9"));
        assertEquals(0, compare("1.2", "1.2.0"));
        assertEquals(-1, compare("4.4", "15"));
        assertEquals("one trailing letter is dropped", 0, compare("5.1b", "5.1"));
        // A null version string compares equal here, while comparing with a null object returns 1.
        assertEquals(0, compare(null, "1.0"));
        assertEquals(1, new CMSVersionAndr("1").compareTo(null));
        assertTrue(new CMSVersionAndr("2.0").equals(new CMSVersionAndr("2")));
    }

    @Test
    public void trackingPixelWithAMalformedLinkSendsNothingAndDoesNotThrow() {
        // The space in the path makes the link malformed; doInBackground runs directly on the test
        // thread and returns 1 instead of throwing.
        CMSTrackingPixelExecutor executor = new CMSTrackingPixelExecutor("");
        executor.trackingPixelLink = "http://127.0.0.1/pixel/a b";
        assertEquals(1, (int) executor.new WorkTaskExecuteLink().doInBackground());
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoKeepingTheRequestedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000x3000 to 1000x750 halves twice to exactly the request, giving 4; for 3000x2000 one
        // halving would drop the height to 1500, below 2000, so it stays 1.
        assertEquals(4, CMSHelperFunctions.calculateInSampleSize(options, 1000, 750));
        assertEquals(1, CMSHelperFunctions.calculateInSampleSize(options, 4000, 3000));
        assertEquals(1, CMSHelperFunctions.calculateInSampleSize(options, 3000, 2000));
    }

    @Test
    public void scaleFitsTheImageInsideTheViewKeepingItsAspect() {
        // The smaller of the two ratios wins: 540/1080 beats 1920/1920, and 800/1920 beats
        // 540/1080. The ratio also enlarges, giving 2 for 100x100 into 200x300.
        assertEquals(540f / 1080, CMSHelperFunctions.calculateScaleToFit(1080, 1920, 540, 1920), 1e-6);
        assertEquals(800f / 1920, CMSHelperFunctions.calculateScaleToFit(1080, 1920, 540, 800), 1e-6);
        assertEquals(2f, CMSHelperFunctions.calculateScaleToFit(100, 100, 200, 300), 1e-6);
    }

    @Test
    public void rotateMovesTheLastItemsToTheFront() {
        ArrayList<String> list = new ArrayList<>(List.of("a", "b", "c"));
        // The second call gets a, b, c back only because the first one rotated the given list in
        // place to c, a, b; a negative distance leaves the list as it is.
        assertEquals(List.of("c", "a", "b"), CMSHelperFunctions.rotate(list, 1));
        assertEquals(List.of("a", "b", "c"), CMSHelperFunctions.rotate(list, 2));
        assertEquals(List.of("a", "b", "c"), CMSHelperFunctions.rotate(list, -1));
        assertEquals(List.of(), CMSHelperFunctions.rotate(new ArrayList<String>(), 3));
    }

    @Test
    public void handlerRegistersEachObserverOnceRejectsNullAndLetsAnObserverLeaveDuringItsCall() {
        // A second registration of the same observer is ignored, so first arrives once per
        // observer. once unregisters itself inside its call without stopping delivery to always,
        // so only always receives second.
        CMSMessageHandler handler = new CMSMessageHandler();
        List<Object> received = new ArrayList<>();
        CMSObserver once = new CMSObserver() {
            @Override
            public void receiveNotification(Object notification) {
                received.add(notification);
                handler.unregister(this);
            }
        };
        CMSObserver always = received::add;
        handler.register(once);
        handler.register(once);
        handler.register(always);
        handler.postNotification("first");
        handler.postNotification("second");
        assertEquals(List.of("first", "first", "second"), received);
        // register(null) must throw NullPointerException; reaching the next line means null was
        // accepted.
        try {
            handler.register(null);
            throw new AssertionError("null was registered");
        } catch (NullPointerException expected) {
        }
    }
}
