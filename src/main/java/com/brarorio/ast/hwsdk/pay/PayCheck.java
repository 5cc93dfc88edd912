/*
 * checkOrder can be called from any thread: the one-time task start is guarded by a lock on the
 * class, and the billing query is posted to the main looper. query connects a fresh BillingClient,
 * lists INAPP purchases and passes qualifying ones to report, whose server callback decides
 * between cleanup and retry.
 */
package com.brarorio.ast.hwsdk.pay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.pay.GooglePayHandler;
import com.brarorio.ast.hwsdk.task.FailOrderReTryTask;
import com.brarorio.ast.hwsdk.task.GooglePayCheckTask;
import com.brarorio.ast.hwsdk.task.PayGameTask;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;
import com.brarorio.ast.hwsdk.util.StringUtil;

import java.util.List;
import java.util.Timer;

/**
 * 检查 Google 未消耗的 SDK 订单（带 ObfuscatedProfileId 的购买），重新上报，成功后消耗；失败交给
 * PayGameTask 重试。第一次检查时还会补发本地保存的订单，并定时再检查三次。
 */
public class PayCheck {
    private static final String TAG = "PayCheck";
    /**
     * Five minutes in milliseconds (5 × 60 × 1000 = 300000); the timer waits this long before its
     * first run and between runs.
     */
    private static final long CHECK_PERIOD = 5 * 60 * 1000;
    /**
     * Guarded by the class lock in checkOrder; stays true for the life of the process.
     */
    private static boolean started;

    public static void checkOrder(final Context context) {
        // The lock makes the check and set of started atomic when checkOrder runs on the caller's
        // thread and the timer thread at once.
        synchronized (PayCheck.class) {
            // Only the first check starts them; the timer's own checks come back here and must not
            // schedule another timer.
            if (!started) {
                started = true;
                new FailOrderReTryTask(context).start();
                // A daemon timer does not keep the process alive.
                new Timer("GooglePayCheckTask", true).schedule(new GooglePayCheckTask(context), CHECK_PERIOD, CHECK_PERIOD);
            }
        }
        // Billing and the HTTP handlers need a Looper; the timer thread has none.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                query(context);
            }
        });
    }

    private static void query(final Context context) {
        // Each check builds its own BillingClient; the update listener only logs.
        final BillingClient billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        LogUtils.i(TAG, "onPurchasesUpdated");
                    }
                }).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // If billing setup fails the check ends silently; the next timer run tries again.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // Only one-time in-app products are queried; subscriptions are not checked.
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                // A null list ends the pass with nothing reported.
                                if (purchases == null) {
                                    return;
                                }
                                for (Purchase purchase : purchases) {
                                    // 预注册奖励没有 ObfuscatedProfileId，由 PreRegisterCheck 处理
                                    if (purchase.getAccountIdentifiers() != null
                                            && !StringUtil.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                                        report(context, billingClient, purchase);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.e(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Sends the purchase's original JSON and signature as Play returned them.
     */
    private static void report(final Context context, final BillingClient billingClient, final Purchase purchase) {
        final String purchaseData = purchase.getOriginalJson();
        final String dataSignature = purchase.getSignature();
        // A missing AppsFlyer id is sent as an empty string.
        final String appsflyerId = SdkInfoConfig.appsflyer_id == null ? "" : SdkInfoConfig.appsflyer_id;
        new GooglePayHandler(purchaseData, dataSignature, appsflyerId, SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                try {
                    // Deletes the locally saved row whose purchaseData equals this purchase's
                    // original JSON; a database error is only logged and consumption still goes
                    // ahead.
                    SQLiteDatabase db = new MySQLiteOpenHelper(context, "sdk_google_pay.db", null).getWritableDatabase();
                    db.execSQL("delete from sdk_google_pay where purchaseData=?", new Object[]{purchaseData});
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                // Consuming happens only after the server accepted the purchase; until then Play
                // keeps returning it from queryPurchasesAsync, so the next check reports it again.
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                LogUtils.i(TAG, "comsume:" + billingResult.getDebugMessage() + "----" + purchaseToken);
                            }
                        });
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                LogUtils.i(TAG, "补单失败，开始重试:" + code);
                // Passes the same purchase data, signature and id, plus the package name, to
                // PayGameTask; the purchase itself is left unconsumed.
                new PayGameTask(purchaseData, dataSignature, appsflyerId, context.getPackageName()).start();
            }
        }).post();
    }
}
