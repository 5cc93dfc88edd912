/*
 * Asks Google Play Billing for the details of in-app products and reports the outcome to the
 * goods-info listener held by AstGamePlatform. getGoodsInfo first checks whether Play services are
 * available. It then builds a fresh BillingClient and connects. Once setup succeeds, it queries
 * through the product-details API, or through the older SKU-details API where that feature is
 * unsupported. Each path ends by calling the listener's fail, success or successNew and then
 * closing the connection. The client is kept in the singleton's field so the asynchronous
 * callbacks can reach it to query and to disconnect.
 */
package com.brarorio.ast.hwsdk.manager;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.listener.GoodsInfoListener;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsManage {
    private static final String TAG = "GoodsManage";

    /**
     * Replaced by a new client on every getGoodsInfo call that passes the availability check, and
     * read again inside the callbacks to query and to end the connection.
     */
    private BillingClient billingClient;

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static GoodsManage instance = new GoodsManage();

    public static GoodsManage getInstance() {
        return instance;
    }

    private GoodsManage() {
    }


    /**
     * gp内购-Google获取商品详情
     *
     * @param goodsIdList 商品id集合
     */
    public void getGoodsInfo(ArrayList<String> goodsIdList) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Uses the platform context for the Play services check; the result code feeds the
        // resolvable-error test below.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(AstGamePlatform.getInstance().getmCtx());
        //不支持GP Google play不可用/没安装/不是最新版本
        if (apiAvailability.isUserResolvableError(resultCode)) {
            // The listener may be unset, in which case the failure is dropped and only the early
            // return happens.
            if (AstGamePlatform.getInstance().getGoodsInfoListener() != null) {
                AstGamePlatform.getInstance().getGoodsInfoListener().fail(BaseActivity.getStringByName(AstGamePlatform.getInstance().getmCtx(), "not_support_GP_pay"));
            }
            return;
        }
        // Purchase updates are only logged here, because this method only reads product details
        // and starts no purchase.
        billingClient = BillingClient.newBuilder(AstGamePlatform.getInstance().getmCtx())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        LogUtils.i(TAG, "onPurchasesUpdated");
                    }
                }).enablePendingPurchases()
                .build();
        //开启连接
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any setup response other than OK goes to the else branch, which reports a
                // connection failure and closes the client.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //判断是否支持了PRODUCT_DETAILS
                    if (billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "本地Google支持PRODUCT_DETAILS");
                        //拼接商品id
                        List<QueryProductDetailsParams.Product> items = new ArrayList<>();
                        // Each id becomes an in-app product entry, kept in the same order as the
                        // input list.
                        for (String itemId : goodsIdList) {
                            QueryProductDetailsParams.Product item = QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(itemId)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build();
                            items.add(item);
                        }

                        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                                .setProductList(items)
                                .build();

                        // Results arrive asynchronously, and the listener is looked up again at
                        // that point, so the listener registered at answer time is the one
                        // notified.
                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult queryResult, List<ProductDetails> list) {
                                GoodsInfoListener goodsInfoListener = AstGamePlatform.getInstance().getGoodsInfoListener();
                                if (goodsInfoListener != null) {
                                    // An empty result list counts as failure and passes on the
                                    // billing debug message, even when the response code itself
                                    // was OK.
                                    if (CollectionUtil.isEmpty(list)) {
                                        goodsInfoListener.fail(queryResult.getDebugMessage());
                                    } else {
                                        // successNew carries ProductDetails objects, while the
                                        // fallback branch calls success with SkuDetails, so
                                        // listeners must handle both shapes.
                                        goodsInfoListener.successNew(list);
                                    }
                                }
                                // The connection is closed after every query answer; exceptions
                                // from endConnection are only printed so the callback still
                                // completes.
                                try {
                                    billingClient.endConnection();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Log.i(TAG, "本地Google不支持支持PRODUCT_DETAILS");
                        // Fallback for Play installs without product-details support: the same ids
                        // go straight into an in-app SKU query.
                        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                        skuDetailsParams
                                .setSkusList(goodsIdList)
                                .setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult queryResult, List<SkuDetails> list) {
                                GoodsInfoListener goodsInfoListener = AstGamePlatform.getInstance().getGoodsInfoListener();
                                if (goodsInfoListener != null) {
                                    if (CollectionUtil.isEmpty(list)) {
                                        goodsInfoListener.fail(queryResult.getDebugMessage());
                                    } else {
                                        goodsInfoListener.success(list);
                                    }
                                }
                                try {
                                    billingClient.endConnection();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    // Setup failed, so the listener gets a localized message looked up by name
                    // rather than the billing debug text.
                    GoodsInfoListener goodsInfoListener = AstGamePlatform.getInstance().getGoodsInfoListener();
                    if (goodsInfoListener != null) {
                        goodsInfoListener.fail(BaseActivity.getStringByName(AstGamePlatform.getInstance().getmCtx(), "cannot_connect_GP_pay"));
                    }
                    try {
                        billingClient.endConnection();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Disconnection is ignored: no reconnect is attempted and the listener is not told.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
