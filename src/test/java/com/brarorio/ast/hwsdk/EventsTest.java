/*
 * Checks, under Robolectric, the exact '#'-separated lines that game events, SDK steps and error
 * reports send to the SdkServer. Each test first counts the requests the server already holds for
 * an action, then triggers an event. It then uses awaitLine to wait for the first later request
 * whose log line has the expected prefix, so lines sent earlier by login or init are ignored.
 * setUp gives every test a fresh SDK initialised in portrait.
 */
package com.brarorio.ast.hwsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.Build;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.manager.GameDataUploadManage;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.EventUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
        SdkTestSupport.init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** The next request on that action whose line starts with the prefix, after the given count. */
    private Map<String, String> awaitLine(String action, final int after, final String prefix) throws Exception {
        // A one-slot array lets the lambda hand the matched request back, since a lambda can only
        // capture effectively final locals.
        final Map<String, String>[] found = new Map[1];
        SdkTestSupport.await(() -> {
            List<Map<String, String>> received = server.received(action);
            // Starting at index after skips requests counted before the event, and the first match
            // wins.
            for (int i = after; i < received.size(); i++) {
                if (received.get(i).get("log").startsWith(prefix)) {
                    found[0] = received.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void gameEventsReachTheServerInDomainModeAsTheLinesTheCodeBuilds() throws Exception {
        UserInfo user = SdkTestSupport.loginAsNewGuest(new SdkTestSupport.Events());
        String head = SdkTestSupport.GAME_ID + "#android#";
        String device = SdkInfoConfig.deviceId;
        // One count taken before all four events is enough because each awaitLine looks for a
        // different prefix.
        int logs = server.received("log").size();

        GameDataUploadManage.create("s1", "10", "2", "ok");
        Map<String, String> create = awaitLine("log", logs, head + "create#");
        // The create line puts the device id before the user id and ends with the domain mode tag.
        assertEquals(head + "create#1.7.9#" + device + "#" + user.getUserId() + "#s1#10#2#ok#domain", create.get("log"));
        assertEquals("log", create.get("from"));

        GameDataUploadManage.levelUpV2("s1", "11", "2", "ok", "g2");
        // levelUpV2 puts its fifth argument, g2, where create puts the device id, and moves the
        // device id to the end with no domain tag.
        assertEquals(head + "levelUp#1.7.9#g2#" + user.getUserId() + "#s1#11#2#ok#" + device,
                awaitLine("log", logs, head + "levelUp#").get("log"));

        GameDataUploadManage.customEvent("pay", 6, "x");
        // customEvent uses its event name, pay, as the line's type, followed by the number 6 and
        // the text.
        assertEquals(head + "pay#1.7.9#" + device + "#" + user.getUserId() + "#6#x#domain", awaitLine("log", logs, head + "pay#").get("log"));

        EventUtil.logSDK("sdkStep", "a");
        // SDK step lines use the androidg platform tag instead of android.
        Map<String, String> sdkLine = awaitLine("log", logs, SdkTestSupport.GAME_ID + "#androidg#sdkStep#");
        assertEquals(SdkTestSupport.GAME_ID + "#androidg#sdkStep#1.7.9#" + device + "#a", sdkLine.get("log"));
        // Only game event requests carry from=log, and SDK step requests send no from field.
        assertNull(sdkLine.get("from"));
    }

    @Test
    public void errorLogsCarryTheLineAndTheStackTrace() throws Exception {
        int errors = server.received("error").size();
        EventUtil.errorLog("unzipException", new IllegalStateException("disk full"));
        Map<String, String> error = awaitLine("error", errors, SdkTestSupport.GAME_ID + "#android#error#");
        assertEquals(SdkTestSupport.GAME_ID + "#android#error#1.7.9#" + SdkInfoConfig.deviceId + "#" + Build.MODEL + "#"
                + Build.VERSION.RELEASE + "#unzipException", error.get("log"));
        // The stack text begins with the exception's toString, which is its class name then its
        // message.
        assertTrue(error.get("errorStack").startsWith("java.lang.IllegalStateException: disk full"));
    }
}
