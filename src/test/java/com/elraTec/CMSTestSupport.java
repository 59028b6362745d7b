/*
 * Gives the test classes four shared tools: putting the library back to its first-launch state,
 * stepping the Robolectric main looper until a condition holds, reading the server's event file,
 * and reaching the library's shared preferences. resetLibrary must run before any test that starts
 * the library or registers observers. It clears the CMSMain fields and message handler singletons
 * that would otherwise carry over from earlier tests.
 */
package com.elraTec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.messages.CMSAdMobRewardMessageHandler;
import com.elraTec.helpers.messages.CMSIronSourceMessageHandler;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.helpers.messages.CMSProviderReadyMessageHandler;
import com.elraTec.helpers.messages.CMSUnityMessageHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests: the library's static state reset between tests (Robolectric keeps static
 * fields across tests), waits that run the main looper, and the stand-in server's record.
 */
public final class CMSTestSupport {
    private CMSTestSupport() {
    }

    public static void resetLibrary() throws Exception {
        // Private fields are cleared by reflection and public ones are set directly below; a
        // renamed field makes this throw NoSuchFieldException and so fails every test's setup.
        setStatic(CMSMain.class, "startActivity", null);
        setStatic(CMSMain.class, "activity", null);
        setStatic(CMSMain.class, "mainInterface", null);
        setStatic(CMSMain.class, "parser", null);
        setStatic(CMSMain.class, "handler", null);
        setStatic(CMSMain.class, "lastShownActionId", null);
        setStatic(CMSMain.class, "lastVideoActionId", null);
        CMSMain.loadingHidden = false;
        // fromServer goes back to true, so tests read the server's options unless they switch it
        // off.
        CMSMain.fromServer = true;
        CMSMain.cmsRestarted = false;
        CMSMain.unityVideoRewardIsPlaying = false;
        CMSMain.defaultUnityZone = null;
        // Each message handler's sInstance field is cleared so the next test does not reuse the
        // instance an earlier test held.
        for (Class<?> handler : new Class<?>[]{CMSMainMessageHandler.class, CMSProviderReadyMessageHandler.class,
                CMSUnityMessageHandler.class, CMSIronSourceMessageHandler.class, CMSAdMobRewardMessageHandler.class}) {
            setStatic(handler, "sInstance", null);
        }
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, for at most 20 s of real time. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock because the condition may depend on background threads; each
        // round idles the looper, checks, and then sleeps 20 ms to let those threads progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the deadline lets a condition met during the final sleep pass;
        // otherwise the message names what was awaited.
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** Lets the delayed loads of all actions (CMS__LOAD_ALL_ACTION_TIME) run. */
    public static void passLoadTime() {
        // idleFor advances the looper's clock, so tasks posted with delays up to that time run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CMSConstants.CMS__LOAD_ALL_ACTION_TIME));
    }

    public static List<String> stubEvents() throws IOException {
        // The file is read whole on each call, so polling sees lines appended since the last read.
        return Files.readAllLines(Paths.get(System.getProperty("cms.stubEvents")));
    }

    public static SharedPreferences preferences() {
        // Same preferences file the library reads, so values committed here before start set the
        // stored counts, consent and flags it sees.
        return RuntimeEnvironment.getApplication().getSharedPreferences(CMSConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }
}
