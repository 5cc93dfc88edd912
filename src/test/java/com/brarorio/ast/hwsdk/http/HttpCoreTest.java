package com.brarorio.ast.hwsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.brarorio.ast.hwsdk.SdkTestSupport;
import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.handler.QueryNowTimeHandler;
import com.brarorio.ast.hwsdk.http.handler.login.DsfLoginHandler;
import com.brarorio.ast.hwsdk.http.handler.login.LoginWithTokenHandler;
import com.brarorio.ast.hwsdk.http.handler.login.QuickRegHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class HttpCoreTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
        SdkTestSupport.init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Test
    public void signedFormCarriesValuesEncodedOnceAndTicketLast() throws Exception {
        String nickname = "Ann & Bob = 50% 王";
        SdkTestSupport.Reply reply = new SdkTestSupport.Reply();
        new DsfLoginHandler("fb-sign-test", nickname, "facebook", true, reply).post();

        assertEquals(SdkServer.NOT_BOUND, reply.await().code);
        List<Map<String, String>> received = server.received("dsfLogin");
        Map<String, String> form = received.get(received.size() - 1);
        assertEquals(nickname, form.get("nickname"));
        List<String> keys = new ArrayList<>(form.keySet());
        assertEquals("ticket", keys.get(keys.size() - 1));
    }

    @Test
    public void ticketSignedWithAnotherKeyIsRefused() throws Exception {
        String key = SdkInfoConfig.server_md5_key;
        SdkInfoConfig.server_md5_key = "not-the-server-key";
        try {
            SdkTestSupport.Reply reply = new SdkTestSupport.Reply();
            new QuickRegHandler(true, reply).post();
            assertEquals(false, reply.await().success);
            assertEquals(SdkServer.BAD_TICKET, reply.code);
        } finally {
            SdkInfoConfig.server_md5_key = key;
        }
    }

    @Test
    public void repliesAreDispatchedByCodeAndHttpStatus() throws Exception {
        SdkTestSupport.Reply time = new SdkTestSupport.Reply();
        new QueryNowTimeHandler("100001", true, time).post();
        assertEquals(true, time.await().success);
        assertEquals(1, time.code);
        assertTrue(Long.parseLong(time.message) > 0);

        SdkTestSupport.Reply refused = new SdkTestSupport.Reply();
        new LoginWithTokenHandler("100001", "not-a-token", true, refused).post();
        assertEquals(false, refused.await().success);
        assertEquals(SdkServer.BAD_TOKEN, refused.code);

        String debugUrl = UrlConfig.DEBUG_URL;
        UrlConfig.DEBUG_URL = debugUrl + "missing/";
        try {
            SdkTestSupport.Reply notFound = new SdkTestSupport.Reply();
            new QueryNowTimeHandler("100001", true, notFound).post();
            assertEquals(false, notFound.await().success);
            assertEquals(4, notFound.code);
            assertEquals(CodeTransfer.getErrorMsg(4), notFound.message);
        } finally {
            UrlConfig.DEBUG_URL = debugUrl;
        }
    }
}
