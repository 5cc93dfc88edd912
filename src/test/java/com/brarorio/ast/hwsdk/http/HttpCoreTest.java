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

    /** What a handler's callback heard: {"success"|"failure", code, message}. */
    private static final class Reply extends HttpCallBack {
        volatile Object[] heard;

        @Override
        public void onSuccess(int code, String message, Object data) {
            heard = new Object[]{"success", code, message};
        }

        @Override
        public void onFailure(int code, String message, Object data) {
            heard = new Object[]{"failure", code, message};
        }

        Object[] await() throws Exception {
            SdkTestSupport.await(() -> heard != null);
            return heard;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
        SdkTestSupport.init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Test
    public void signedFormCarriesValuesEncodedOnceAndTicketLast() throws Exception {
        String nickname = "Ann & Bob = 50% 王";
        Reply reply = new Reply();
        new DsfLoginHandler("fb-sign-test", nickname, "facebook", true, reply).post();

        assertEquals(SdkServer.NOT_BOUND, reply.await()[1]);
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
            Reply reply = new Reply();
            new QuickRegHandler(true, reply).post();
            assertEquals("failure", reply.await()[0]);
            assertEquals(SdkServer.BAD_TICKET, reply.heard[1]);
        } finally {
            SdkInfoConfig.server_md5_key = key;
        }
    }

    @Test
    public void repliesAreDispatchedByCodeAndHttpStatus() throws Exception {
        Reply time = new Reply();
        new QueryNowTimeHandler("100001", true, time).post();
        assertEquals("success", time.await()[0]);
        assertEquals(1, time.heard[1]);
        assertTrue(Long.parseLong((String) time.heard[2]) > 0);

        Reply refused = new Reply();
        new LoginWithTokenHandler("100001", "not-a-token", true, refused).post();
        assertEquals("failure", refused.await()[0]);
        assertEquals(SdkServer.BAD_TOKEN, refused.heard[1]);

        String debugUrl = UrlConfig.DEBUG_URL;
        UrlConfig.DEBUG_URL = debugUrl + "missing/";
        try {
            Reply notFound = new Reply();
            new QueryNowTimeHandler("100001", true, notFound).post();
            assertEquals("failure", notFound.await()[0]);
            assertEquals(4, notFound.heard[1]);
            assertEquals(CodeTransfer.getErrorMsg(4), notFound.heard[2]);
        } finally {
            UrlConfig.DEBUG_URL = debugUrl;
        }
    }
}
