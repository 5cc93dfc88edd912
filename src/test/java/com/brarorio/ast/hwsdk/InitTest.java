/*
 * Checks AstGamePlatform initialisation against the SdkServer. On a new install init returns no
 * failure and sends a firstActive request carrying the advertising id that the GetGaidListener
 * receives. With the server stopped, init fails with the network_init_fail text and is left using
 * IP addresses.
 */
package com.brarorio.ast.hwsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.listener.GetGaidListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
    }

    @Test
    public void initOnANewInstallSucceedsActivatesAndReportsTheAdvertisingId() throws Exception {
        // The listener stores the advertising id here so the test can compare it with the request.
        final String[] gaid = new String[1];
        AstGamePlatform.getInstance().setGetGaidListener(new GetGaidListener() {
            @Override
            public void success(String id) {
                gaid[0] = id;
            }
        });
        int activations = server.received("firstActive").size();

        // SdkTestSupport.init returns null on success and the failure message otherwise, as the
        // second test also relies on.
        assertNull(SdkTestSupport.init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

        // The activation request and the advertising id can arrive in either order, so the wait
        // needs both before reading the request at index activations.
        SdkTestSupport.await(() -> server.received("firstActive").size() > activations && gaid[0] != null);
        Map<String, String> activation = server.received("firstActive").get(activations);
        assertEquals(gaid[0], activation.get("gaid"));
        assertEquals(String.valueOf(SdkTestSupport.GAME_ID), activation.get("gameId"));
    }

    @Test
    public void initWithTheServerDownFailsAfterTryingBothAddressModes() throws Exception {
        SdkServer.stop();
        try {
            String failure = SdkTestSupport.init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            assertNotNull(failure);
            assertEquals(BaseActivity.getStringByName(SdkTestSupport.app(), "network_init_fail"), failure);
            // useIp left true shows init switched from domain to IP addresses before it failed.
            assertTrue(UrlConfig.useIp);
        } finally {
            SdkServer.start();
        }
    }
}
