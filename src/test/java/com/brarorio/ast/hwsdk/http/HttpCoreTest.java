/*
 * Exercises the HTTP handlers directly against the SdkServer, with no screens: how requests are
 * signed and encoded, and how replies are sorted into success and error codes. Each handler gets
 * an SdkTestSupport.Reply and is sent with post(). reply.await() waits for the callback and
 * returns the same Reply, whose success, code and message are then read. Tests that point
 * UrlConfig.DEBUG_URL or SdkInfoConfig.server_md5_key elsewhere restore them in finally, because
 * both are static and every later request reads them.
 */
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
import com.brarorio.ast.hwsdk.http.handler.pay.CreateOrderHandler;
import com.brarorio.ast.hwsdk.http.handler.pay.GooglePayHandler;
import com.brarorio.ast.hwsdk.http.handler.pay.PreRegisterHandler;
import com.brarorio.ast.hwsdk.http.handler.regist.RegHandler;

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
        // Every test posts handlers only after a fresh SDK has been set up and initialised in
        // portrait.
        SdkTestSupport.init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Test
    public void signedFormCarriesValuesEncodedOnceAndTicketLast() throws Exception {
        String nickname = "Ann & Bob = 50% 王";
        SdkTestSupport.Reply reply = new SdkTestSupport.Reply();
        new DsfLoginHandler("fb-sign-test", nickname, "facebook", true, reply).post();

        // NOT_BOUND rather than BAD_TICKET shows that the server accepted the signature and only
        // failed to find the account.
        assertEquals(SdkServer.NOT_BOUND, reply.await().code);
        List<Map<String, String>> received = server.received("dsfLogin");
        // received lists the forms for that endpoint in arrival order, so the last one is this
        // request.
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
            SdkTestSupport.Reply registration = new SdkTestSupport.Reply();
            new RegHandler("ann", "123456", true, registration).post();
            assertEquals(SdkServer.BAD_TICKET, registration.await().code);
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

            // Port 1 on localhost is assumed to have no listener, so this checks that a connection
            // failure also reports code 4.
            UrlConfig.DEBUG_URL = "http://localhost:1/";
            SdkTestSupport.Reply unreachable = new SdkTestSupport.Reply();
            new QueryNowTimeHandler("100001", true, unreachable).post();
            assertEquals(false, unreachable.await().success);
            assertEquals(4, unreachable.code);
        } finally {
            UrlConfig.DEBUG_URL = debugUrl;
        }
    }

    @Test
    public void aReplyThatIsNotJsonIsReportedAsCodeMinusTwo() throws Exception {
        // A guest login happens first, so the pay and order handlers run with a current user in
        // place.
        SdkTestSupport.loginAsNewGuest(new SdkTestSupport.Events());
        String debugUrl = UrlConfig.DEBUG_URL;
        UrlConfig.DEBUG_URL = debugUrl + "page/";
        try {
            List<SdkTestSupport.Reply> replies = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                replies.add(new SdkTestSupport.Reply());
            }
            // All five are posted before any is awaited, so the replies may complete in any order.
            new GooglePayHandler("{}", "signature", null, true, replies.get(0)).post();
            new CreateOrderHandler("yx", "s1", "r1", "gold_100", "USD", "0.99", "100", "", "0", "US", true, replies.get(1)).post();
            new PreRegisterHandler("s1", "r1", "0.99", "", "USD", "gold_100", "yx", "{}", "signature", true, replies.get(2)).post();
            new RegHandler("ann", "123456", true, replies.get(3)).post();
            new QuickRegHandler(true, replies.get(4)).post();
            for (SdkTestSupport.Reply reply : replies) {
                assertEquals(false, reply.await().success);
                assertEquals(-2, reply.code);
                assertEquals(CodeTransfer.getErrorMsg(-2), reply.message);
            }
        } finally {
            UrlConfig.DEBUG_URL = debugUrl;
        }
    }
}
