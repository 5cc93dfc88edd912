/*
 * Finds unconsumed one-time Google Play purchases on the device and reports each one to the game
 * server as a pre-registration gift claim. check() saves the caller's context and parameter map in
 * static fields and connects a BillingClient. Once setup reports OK, it queries in-app purchases
 * from a new thread and hands each purchase to sendPreRegGift(). sendPreRegGift() looks up the
 * product price through either the product-details or the SKU-details API, then sends a
 * PreRegisterHandler request on the main thread. The purchase is consumed when the server answers
 * success or failure code 13006; otherwise it stays unconsumed, so a later check() finds it again.
 */
package com.brarorio.ast.hwsdk.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.pay.PreRegisterHandler;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.StringUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so the class is used without instances and holds one set of context, client
 * and parameters at a time; a later check() replaces them, and callbacks still pending read
 * whatever values are current.
 */
public class PreRegisterCheck {
    private static Context mContext;
    /**
     * Built in check(); sendPreRegGift() uses it for the feature check, the detail queries and
     * consumption, so check() must have run before sendPreRegGift() is called directly.
     */
    private static BillingClient billingClient;
    private static String TAG = "PreRegisterCheck";
    /**
     * Map from the last check(); the send step casts its serverId, roleId, extra and yx entries to
     * String, so those values must be String or null or the cast throws.
     */
    private static Map<String, Object> payParam;

    /**
     * Needs a context and the map of server parameters. It returns at once on a user-resolvable
     * Play services error; otherwise it does all its work asynchronously and reports nothing back
     * to the caller.
     */
    public static void check(Context context, Map<String, Object> payParam) {
        mContext = context;
        PreRegisterCheck.payParam = payParam;
        // 谷歌服务验证
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Only a user-resolvable status stops here; a success code passes, and so does an error
        // the user cannot resolve, leaving the outcome to the billing setup result below.
        if (googleApiAvailability.isUserResolvableError(resultCode)) {
            return;
        }

        // The client is built from the platform's stored context, not from the context argument;
        // the purchases-updated listener only logs, since this flow reads existing purchases
        // instead of starting new ones.
        billingClient = BillingClient.newBuilder(AstGamePlatform.getInstance().getmCtx())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        LogUtils.i(TAG, "onPurchasesUpdated");
                    }
                }).enablePendingPurchases().build();
        // All further work runs in the setup callback; a response other than OK ends the check
        // silently, and a disconnect is ignored with no reconnection attempt.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // 谷歌服务验证
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only an OK setup reaches here; the purchase query is started from a fresh
                    // thread, and its results arrive in the listener below.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            billingClient.queryPurchasesAsync(
                                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                                    new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                            // Each returned purchase is handled on its own, and a
                                            // null or empty list only logs. Only INAPP purchases
                                            // are requested, so subscriptions never reach
                                            // sendPreRegGift().
                                            if (list != null && !CollectionUtil.isEmpty(list)) {
                                                for (Purchase purchase : list) {
                                                    sendPreRegGift(purchase);

                                                }
                                            } else {
                                                LogUtils.i(TAG, "processPurchases: with no purchases");
                                            }
                                        }
                                    });
                        }
                    }).start();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    public static void sendPreRegGift(final Purchase purchase) {

        // 带有 ObfuscatedProfileId 的订单不处理
        if (purchase.getAccountIdentifiers() != null && !StringUtil.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
            return;
        }
        // The raw purchase JSON and its signature are captured now and sent unchanged to the
        // server by either branch below.
        final String purchaseData = purchase.getOriginalJson();
        final String signature = purchase.getSignature();
        // Chooses the lookup API. When the feature check with the string as written returns OK,
        // product details are queried; any other response falls back to SKU details. Both branches
        // then format the price and send the same request.
        if (billingClient.isFeatureSupported("fff").getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "本地Google支持PRODUCT_DETAILS");
            List<String> skuIds = purchase.getProducts();
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            // Adds one INAPP product entry per product id in the purchase, so a purchase that
            // lists several ids yields several entries.
            for (String sku : skuIds) {
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
            }
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            int responseCode = billingResult.getResponseCode();
                            // An error code or an empty list drops this purchase without sending
                            // or consuming it. Only the first returned detail is used, even when
                            // the purchase named several products.
                            if (responseCode == BillingClient.BillingResponseCode.OK
                                    && !CollectionUtil.isEmpty(productDetailsList)) {
                                final ProductDetails productDetail = productDetailsList.get(0);

                                // The one-time offer supplies the currency code and the price in
                                // micros, that is, millionths of the currency unit.
                                final String currency_code = productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                long micros = productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                                // Formats to two decimals with '.' forced as the separator,
                                // because default symbols follow the device locale and could give
                                // ','. For example, 4990000 micros / 1000000.0 = 4.99 gives
                                // "4.99", and 1234567 micros gives 1.234567, rounded to "1.23".
                                DecimalFormat df = new DecimalFormat("0.00");
                                DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                                dfs.setDecimalSeparator('.');
                                df.setDecimalFormatSymbols(dfs);
                                final String money = df.format(micros / 1000000.0);

                                Looper mainLooper = Looper.getMainLooper();


                                // The request is built and posted on the main thread through its
                                // looper, not on the billing callback thread that delivered the
                                // details.
                                new Handler(mainLooper).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Argument order: server id, role id, formatted price,
                                        // extra, currency, product id, yx, purchase JSON,
                                        // signature, debug flag, callback. The map entries are
                                        // read when this runnable runs, so they come from the most
                                        // recent check().
                                        new PreRegisterHandler(
                                                (String) payParam.get("serverId"),
                                                (String) payParam.get("roleId"),
                                                money,
                                                (String) payParam.get("extra"),
                                                currency_code,
                                                productDetail.getProductId(),
                                                (String) payParam.get("yx"),
                                                purchaseData,
                                                signature,
                                                SdkInfoConfig.isDebugMode,
                                                new HttpCallBack() {
                                                    @Override
                                                    public void onSuccess(int code, String msg, Object data) {
                                                        // Server success consumes the purchase by its token,
                                                        // which drops it from later INAPP purchase queries
                                                        // so the gift is not claimed again; the consume
                                                        // result is only logged.
                                                        billingClient.consumeAsync(
                                                                ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                                                new ConsumeResponseListener() {
                                                                    @Override
                                                                    public void onConsumeResponse(BillingResult result, String purchaseToken) {
                                                                        LogUtils.i(TAG, "comsume:" + result.getDebugMessage() + "----" + purchaseToken);
                                                                    }
                                                                }
                                                        );
                                                    }

                                                    @Override
                                                    public void onFailure(int code, String msg, Object data) {
                                                        // Failure code 13006 also consumes the purchase; any
                                                        // other failure code leaves it unconsumed, so a
                                                        // later check() sends it again. Every failure code
                                                        // is logged.
                                                        if (code == 13006) {
                                                            billingClient.consumeAsync(
                                                                    ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                                                    new ConsumeResponseListener() {
                                                                        @Override
                                                                        public void onConsumeResponse(BillingResult result, String purchaseToken) {
                                                                            LogUtils.i(TAG, "comsume:" + result.getDebugMessage() + "----" + purchaseToken);
                                                                        }
                                                                    }
                                                            );
                                                        }
                                                        LogUtils.i(TAG, "send pre-reg gift code:" + code);
                                                    }
                                                }).post();
                                    }
                                });
                            }
                        }
                    });
        } else {
            // 本地不支持，使用sku查询
            Log.i(TAG, "本地Google不支持支持PRODUCT_DETAILS");
            // This fallback mirrors the branch above using the SKU API: the same skip on error or
            // empty results, first-entry choice, two-decimal price, main-thread send and consume
            // rules.
            ArrayList<String> skuIds = purchase.getSkus();
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuIds).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            int responseCode = billingResult.getResponseCode();
                            if (responseCode == BillingClient.BillingResponseCode.OK
                                    && !CollectionUtil.isEmpty(skuDetailsList)) {
                                // The first SKU detail supplies the currency, the price in micros
                                // and the SKU string that is sent as the product id.
                                final SkuDetails skuDetails = skuDetailsList.get(0);
                                final String currency_code = skuDetails.getPriceCurrencyCode();
                                long micros = skuDetails.getPriceAmountMicros();
                                DecimalFormat df = new DecimalFormat("0.00");
                                DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                                dfs.setDecimalSeparator('.');
                                df.setDecimalFormatSymbols(dfs);
                                final String money = df.format(micros / 1000000.0);

                                Looper mainLooper = Looper.getMainLooper();


                                new Handler(mainLooper).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same argument layout as the product-details branch, with
                                        // the SKU string in the product-id position.
                                        new PreRegisterHandler(
                                                (String) payParam.get("serverId"),
                                                (String) payParam.get("roleId"),
                                                money,
                                                (String) payParam.get("extra"),
                                                currency_code,
                                                skuDetails.getSku(),
                                                (String) payParam.get("yx"),
                                                purchaseData,
                                                signature,
                                                SdkInfoConfig.isDebugMode,
                                                new HttpCallBack() {
                                                    @Override
                                                    public void onSuccess(int code, String msg, Object data) {
                                                        billingClient.consumeAsync(
                                                                ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                                                new ConsumeResponseListener() {
                                                                    @Override
                                                                    public void onConsumeResponse(BillingResult result, String purchaseToken) {
                                                                        LogUtils.i(TAG, "comsume:" + result.getDebugMessage() + "----" + purchaseToken);
                                                                    }
                                                                }
                                                        );
                                                    }

                                                    @Override
                                                    public void onFailure(int code, String msg, Object data) {
                                                        // Same rule as above: code 13006 consumes the
                                                        // purchase, and every other code is only logged.
                                                        if (code == 13006) {
                                                            billingClient.consumeAsync(
                                                                    ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                                                    new ConsumeResponseListener() {
                                                                        @Override
                                                                        public void onConsumeResponse(BillingResult result, String purchaseToken) {
                                                                            LogUtils.i(TAG, "comsume:" + result.getDebugMessage() + "----" + purchaseToken);
                                                                        }
                                                                    }
                                                            );
                                                        }
                                                        LogUtils.i(TAG, "send pre-reg gift code:" + code);
                                                    }
                                                }).post();
                                    }
                                });
                            }
                        }
                    });
        }
    }
}
