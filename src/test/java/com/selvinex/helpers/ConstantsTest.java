/*
 * Checks that listRaw fills the shared Constants frames list from drawables matching a prefix:
 * filter_0 first, then the frames in numeric order (frame_10 after frame_2, not after frame_1),
 * each with a non-zero resource id.
 */
package com.selvinex.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvinex.aplication.template.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    public void framesListHasFilterFirstThenTheFramesInNumericOrder() {
        Constants.getInstance().listRaw("frame_", RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        for (Constants.MyFrame frame : Constants.getInstance().frames) {
            names.add(frame.frameName);
            assertTrue(frame.frameName, frame.frameSmallRes != 0);
        }
        assertEquals(List.of("filter_0", "frame_1", "frame_2", "frame_10"), names);
        assertEquals(R.drawable.frame_10, Constants.getInstance().frames.get(3).frameSmallRes);

        // A second call with another prefix leaves only filter_0, so the singleton's list is
        // rebuilt rather than appended to.
        Constants.getInstance().listRaw("filter_", RuntimeEnvironment.getApplication());
        assertEquals("filter_0 once", 1, Constants.getInstance().frames.size());
    }
}
