/*
 * Checks the Google Play billing paths of AstGamePlatform against StandInPlayStore and the
 * SdkServer. pay creates an order, opens PayActivity and ends in paySuccess or payFail. Completed
 * purchases are reported, consumed and removed from the local sdk_google_pay table, while refused
 * reports leave a row for the PayGameTask retry thread. Init recovers unconsumed purchases,
 * pre-registration rewards are reported and consumed, and prices come from the store catalogue.
 * setUp initialises once, drops the screens init started, adds gold_100 to the store and records
 * every pay callback in payHeard. Tests that init again first reset PayCheck's started flag.
 */
package com.brarorio.ast.hwsdk;

import static com.brarorio.ast.hwsdk.SdkTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.StandInPlayStore;
import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.activity.pay.PayActivity;
import com.brarorio.ast.hwsdk.http.handler.pay.CreateOrderHandler;
import com.brarorio.ast.hwsdk.http.handler.pay.PreRegisterHandler;
import com.brarorio.ast.hwsdk.listener.GoodsInfoListener;
import com.brarorio.ast.hwsdk.listener.PayCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pay.PayCheck;
import com.brarorio.ast.hwsdk.pojo.Order;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.task.PayGameTask;
import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private SdkServer server;
    private AstGamePlatform platform;
    private final List<String> payHeard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
        platform = AstGamePlatform.getInstance();
        SdkTestSupport.init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SdkTestSupport.forgetStartedScreens();
        // 4990000 micros is 4.99 USD, which is the money value the createOrder request is expected
        // to carry.
        StandInPlayStore.addProduct("gold_100", "USD", 4990000);
        platform.setPayCallbackListener(new PayCallbackListener() {
            @Override
            public void paySuccess(Map<String, Object> orderMap, String purchase) {
                // Only the product name is kept, which is enough to tell which order succeeded.
                payHeard.add("paySuccess:" + orderMap.get("product_name"));
            }

            @Override
            public void payFail(Map<String, Object> orderMap, String errorMsg) {
                payHeard.add("payFail:" + errorMsg);
            }
        });
    }

    /**
     * Builds the order map handed to pay, with fixed role, server and country values.
     */
    private static Map<String, Object> order(String product) {
        Map<String, Object> order = new HashMap<>();
        order.put("roleId", "r1");
        order.put("serverId", "s1");
        order.put("product_name", product);
        order.put("gold", "100");
        order.put("extra", "x");
        order.put("yx", "yx");
        order.put("oneTime", "0");
        order.put("country", "US");
        return order;
    }

    /** Pays from a game screen, as the game does, and opens the pay screen it starts. */
    private PayActivity pay(String product) throws Exception {
        // pay is called from an ordinary started Activity, as a game screen would call it.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        platform.pay(game, order(product));
        return SdkTestSupport.openNext(PayActivity.class);
    }

    private static int savedRows() {
        // Counts the rows in sdk_google_pay, where purchases stay until the server accepts their
        // report.
        SQLiteDatabase db = new MySQLiteOpenHelper(app(), "sdk_google_pay.db", null).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("select count(*) from sdk_google_pay", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static Order createOrder(String product) throws Exception {
        SdkTestSupport.Reply reply = new SdkTestSupport.Reply();
        // CreateOrderHandler posts to the server and hands the resulting Order to reply, and await
        // blocks until it answers.
        new CreateOrderHandler("yx", "s1", "r1", product, "USD", "4.99", "100", "", "0", "US", true, reply).post();
        return (Order) reply.await().data;
    }

    private static boolean retryTaskRunning() {
        // Looks for a live PayGameTask among all JVM threads, since the retry task runs as a
        // Thread subclass.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof PayGameTask && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    private static void recoverAtNextInit() throws Exception {
        // Reflection clears PayCheck's static started flag so that the next init runs its purchase
        // recovery again.
        Field started = PayCheck.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, false);
    }

    @Test
    public void payIsRefusedWhenNobodyIsLoggedIn() throws Exception {
        platform.pay(Robolectric.buildActivity(Activity.class).setup().get(), order("gold_100"));
        // With no user logged in, pay only shows the login_first toast and opens nothing.
        assertEquals(BaseActivity.getStringByName(app(), "login_first"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void payCreatesAnOrderAndTheUnpaidStoreEndsItCancelled() throws Exception {
        UserInfo user = SdkTestSupport.loginAsNewGuest(new SdkTestSupport.Events());
        PayActivity screen = pay("gold_100");
        // Unless completeNextPurchase was called, StandInPlayStore leaves the purchase unpaid, and
        // the SDK reports it as pay_cancel.
        SdkTestSupport.await(() -> !payHeard.isEmpty());
        assertEquals(Arrays.asList("payFail:" + BaseActivity.getStringByName(app(), "pay_cancel")), payHeard);
        // The last createOrder request carries the user id, the catalogue price as 4.99 and the
        // product id.
        Map<String, String> created = server.received("createOrder").get(server.received("createOrder").size() - 1);
        assertEquals(user.getUserId(), created.get("userId"));
        assertEquals("4.99", created.get("money"));
        assertEquals("gold_100", created.get("item"));
        assertTrue(screen.isFinishing());
        assertTrue(StandInPlayStore.getOwnedPurchases().isEmpty());
    }

    @Test
    public void payForAProductOutsideTheCatalogueFails() throws Exception {
        SdkTestSupport.loginAsNewGuest(new SdkTestSupport.Events());
        pay("no_such_item");
        SdkTestSupport.await(() -> !payHeard.isEmpty());
        assertEquals("payFail:" + BaseActivity.getStringByName(app(), "cannot_get_item"), payHeard.get(0));
    }

    @Test
    public void aCompletedPurchaseIsCreditedConsumedAndForgotten() throws Exception {
        UserInfo user = SdkTestSupport.loginAsNewGuest(new SdkTestSupport.Events());
        // The next purchase completes, so the SDK reports it, consumes it and deletes its saved
        // row.
        StandInPlayStore.completeNextPurchase();
        PayActivity screen = pay("gold_100");
        SdkTestSupport.await(() -> screen.isFinishing() && StandInPlayStore.getOwnedPurchases().isEmpty());
        assertEquals(Arrays.asList("paySuccess:gold_100"), payHeard);
        JSONObject purchase = new JSONObject(server.received("googlePay").get(server.received("googlePay").size() - 1).get("purchaseData"));
        assertEquals(user.getUserId(), purchase.getString("obfuscatedAccountId"));
        assertEquals(0, savedRows());
        assertEquals(BaseActivity.getStringByName(app(), "pay_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedReportKeepsTheSavedRowForTheRetryTask() throws Exception {
        UserInfo user = SdkTestSupport.loginAsNewGuest(new SdkTestSupport.Events());
        // This owned purchase names an order the server never created, so its report is refused.
        StandInPlayStore.grantPurchase(app().getPackageName(), "gold_100", user.getUserId(), "not-an-order");
        int reports = server.received("googlePay").size();
        pay("gold_100");
        // The test waits for both the googlePay report and the pay callback before checking the
        // retry state.
        SdkTestSupport.await(() -> server.received("googlePay").size() > reports && !payHeard.isEmpty());
        SdkTestSupport.await(PayJobsTest::retryTaskRunning);
        // The row stays in sdk_google_pay for PayGameTask to send again.
        assertEquals(1, savedRows());
    }

    @Test
    public void unconsumedOrdersFoundAtInitAreReportedAndConsumedOnceAccepted() throws Exception {
        UserInfo user = SdkTestSupport.loginAsNewGuest(new SdkTestSupport.Events());
        Order order = createOrder("gold_100");
        // There are three owned purchases: one tied to a real order, one to an unknown order, and
        // one with neither account nor order.
        Purchase paid = StandInPlayStore.grantPurchase(app().getPackageName(), "gold_100", user.getUserId(), order.getOrderId());
        Purchase unknown = StandInPlayStore.grantPurchase(app().getPackageName(), "gold_100", user.getUserId(), "not-an-order");
        Purchase reward = StandInPlayStore.grantPurchase(app().getPackageName(), "gold_100", null, null);
        recoverAtNextInit();

        SdkTestSupport.init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Only the purchase with a real order is accepted and consumed, which leaves two owned.
        SdkTestSupport.await(() -> StandInPlayStore.getOwnedPurchases().size() == 2);
        List<String> left = new ArrayList<>();
        for (Purchase purchase : StandInPlayStore.getOwnedPurchases()) {
            left.add(purchase.getPurchaseToken());
        }
        assertTrue(left.containsAll(Arrays.asList(unknown.getPurchaseToken(), reward.getPurchaseToken())));
        assertTrue(!left.contains(paid.getPurchaseToken()));
        // The refused purchase leaves work for the retry thread.
        SdkTestSupport.await(PayJobsTest::retryTaskRunning);
    }

    @Test
    public void savedRowsAreReportedAgainByTheRetryTask() throws Exception {
        UserInfo user = SdkTestSupport.loginAsNewGuest(new SdkTestSupport.Events());
        Order order = createOrder("gold_100");
        // A row in the form the SDK stores, with the user id as account id and the created order
        // id as profile id, signed by StandInPlayStore so that its report can be accepted.
        String json = new JSONObject().put("orderId", "GPA.saved").put("productId", "gold_100").put("purchaseToken", "saved-token")
                .put("obfuscatedAccountId", user.getUserId()).put("obfuscatedProfileId", order.getOrderId()).toString();
        new MySQLiteOpenHelper(app(), "sdk_google_pay.db", null).getWritableDatabase().execSQL(
                "insert into sdk_google_pay(purchaseData,dataSignature, appsflyer_id) values(?,?,?)",
                new Object[]{json, StandInPlayStore.sign(json), ""});
        recoverAtNextInit();

        SdkTestSupport.init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // PayGameTask waits 30 seconds before its first report.
        SdkTestSupport.await(45000, () -> savedRows() == 0);
        // The resent purchaseData matches the saved JSON exactly.
        assertEquals(json, server.received("googlePay").get(server.received("googlePay").size() - 1).get("purchaseData"));
    }

    @Test
    public void preRegistrationRewardsAreReportedAtTheirOwnPricesAndConsumedAlsoWhenAlreadyRewarded() throws Exception {
        UserInfo user = SdkTestSupport.loginAsNewGuest(new SdkTestSupport.Events());
        // 120000000 micros is 120 JPY, expected in the report as 120.00.
        StandInPlayStore.addProduct("gems_120", "JPY", 120000000);
        StandInPlayStore.grantPurchase(app().getPackageName(), "gems_120", null, null);
        Purchase rewarded = StandInPlayStore.grantPurchase(app().getPackageName(), "gold_100", null, null);
        SdkTestSupport.Reply reward = new SdkTestSupport.Reply();
        // Reporting gold_100 through PreRegisterHandler first marks that reward as already given,
        // yet preReg is still expected to consume it.
        new PreRegisterHandler("s1", "r1", "4.99", "x", "USD", "gold_100", "yx", rewarded.getOriginalJson(), rewarded.getSignature(),
                true, reward).post();
        assertEquals(true, reward.await().success);
        int reports = server.received("googlePreReg").size();

        platform.preReg(app(), order("gold_100"));
        SdkTestSupport.await(() -> StandInPlayStore.getOwnedPurchases().isEmpty());
        // One googlePreReg request is sent for each owned reward, so two in all.
        assertEquals(reports + 2, server.received("googlePreReg").size());
        assertEquals(user.getUserId(), server.received("googlePreReg").get(reports).get("userId"));
        Map<String, String> prices = new HashMap<>();
        // Keying by item makes the check independent of the order the two requests arrive in.
        for (Map<String, String> request : server.received("googlePreReg").subList(reports, reports + 2)) {
            prices.put(request.get("item"), request.get("money") + " " + request.get("currencyCode"));
        }
        assertEquals("120.00 JPY", prices.get("gems_120"));
        assertEquals("4.99 USD", prices.get("gold_100"));
    }

    @Test
    public void productPricesComeFromTheCatalogue() throws Exception {
        final List<String> heard = new ArrayList<>();
        platform.setGoodsInfoListener(new GoodsInfoListener() {
            @Override
            public void success(List<SkuDetails> detailsList) {
                heard.add("sku");
            }

            @Override
            public void successNew(List<ProductDetails> productDetails) {
                for (ProductDetails details : productDetails) {
                    heard.add(details.getProductId() + " " + details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode()
                            + " " + details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                }
            }

            @Override
            public void fail(String error) {
                heard.add("fail");
            }
        });
        // no_such_item is not in the catalogue, so only gold_100 comes back through successNew,
        // and neither success nor fail is heard.
        platform.getGoodsPrice(new ArrayList<>(Arrays.asList("gold_100", "no_such_item")));
        SdkTestSupport.await(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("gold_100 USD 4990000"), heard);

        heard.clear();
        // A list holding only unknown products ends in fail.
        platform.getGoodsPrice(new ArrayList<>(Arrays.asList("no_such_item")));
        SdkTestSupport.await(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("fail"), heard);
    }
}
