/*
 * Runs one Google Play in-app purchase using the parameters that pay() stores, with a loading
 * dialog shown meanwhile. Once the billing client connects, a separate thread resubmits and
 * consumes any purchases the store still reports as owned. Meanwhile the main path queries the
 * product named in the parameters, formats its price, gets an order id from the game server
 * through CreateOrderHandler, and launches the billing flow tagged with the user id and that order
 * id. Play reports the result to onPurchasesUpdated. Successful purchases go through
 * handlePurchase and payGame: the receipt is saved to a local SQLite table and verified by
 * GooglePayHandler. It is then either deleted and consumed, or handed to PayGameTask. Failed steps
 * end in payFail, which notifies the platform's pay callback and finishes.
 */
package com.brarorio.ast.hwsdk.activity.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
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
import com.google.android.gms.common.GoogleApiAvailability;
import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.log.SdkLogHandler;
import com.brarorio.ast.hwsdk.http.handler.pay.CreateOrderHandler;
import com.brarorio.ast.hwsdk.http.handler.pay.GooglePayHandler;
import com.brarorio.ast.hwsdk.listener.PayCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.Order;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.task.PayGameTask;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    /**
     * Static so pay() can hand the parameters over before the activity exists. onCreate reads it
     * without a null check, so the activity must be started through pay().
     */
    private static Map<String, Object> payParam;
    private TextView tips;
    /**
     * Filled in the product-details callback and read later by the runnable that creates the
     * server order; money holds the price as text, for example "4.99".
     */
    private String currency_code;
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments"); // 不恢复保存的Fragment状态
        }
        super.onCreate(savedInstanceState);

        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        // Logs the start of the charge; a missing user is reported as the text "null", not
        // skipped.
        EventUtil.log("sdkCharge", userInfo == null ? "null" : userInfo.getUserId(), payParam.get("roleId"),
                payParam.get("serverId"), payParam.get("product_name"), payParam.get("gold"), payParam.get("extra"), "start");

        LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
        final View loadView = inflater.inflate(getResIdByName(this.getApplicationContext(), "layout", "ast_mob_sdk_dialogview"),
                null);
        final LinearLayout layout = loadView.findViewById(getResIdByName(this.getApplicationContext(), "id", "ast_mob_sdk_dialog_view"));
        ImageView imgView = loadView.findViewById(getResIdByName(this.getApplicationContext(), "id", "ast_mob_sdk_loading_img"));
        Animation loadAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(),
                getResIdByName(getApplicationContext(), "anim", "ast_mob_sdk_loading_animation"));
        imgView.startAnimation(loadAnimation);
        dialog = new Dialog(this,
                getResIdByName(this.getApplicationContext(), "style", "ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setCancelable(false);
        // LayoutParams sizes are in pixels, so the loading box is 500 px wide on every screen
        // density.
        dialog.addContentView(layout, new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        // setCanceledOnTouchOutside(true) also turns cancelable back on in Android's Dialog. An
        // outside tap or back press therefore cancels the dialog, and the listener below finishes
        // the activity.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        tips = layout.findViewById(getResIdByName(this.getApplicationContext(), "id", "ast_mob_sdk_loading_info"));
        tips.setText(getStringByName(this.getApplicationContext(), "please_wait"));

        // 1.检查Google Play服务是否可用
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Only codes that Google marks as user-resolvable take this branch. SUCCESS and codes the
        // user cannot resolve go on to the billing setup below.
        if (googleApiAvailability.isUserResolvableError(statusCode)) {
            googleApiAvailability.getErrorDialog(this, statusCode, 2404).show();
            Toast.makeText(this.getApplicationContext(), getStringByName(this.getApplicationContext(), "not_support_GP_pay"), Toast.LENGTH_SHORT)
                    .show();
            PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
            if (payCallbackListener != null) {
                payCallbackListener.payFail(payParam, getStringByName(this.getApplicationContext(), "not_support_GP_pay"));
            }
            finish();
        }

        // 2.检查GP版本是否支持我们的PRODUCT_DETAILS
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Any code other than OK goes to the else branch at the end, which fails the
                // payment with cannot_connect_GP_pay.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // 1.查询未完成订单
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Only one-time in-app products are queried, matching the product type
                            // used for the purchase itself.
                            QueryPurchasesParams query = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                                    .build();
                            billingClient.queryPurchasesAsync(query, new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                    // Both a null list and an empty one count as nothing to
                                    // recover.
                                    if (purchases == null || CollectionUtil.isEmpty(purchases)) {
                                        LogUtils.i(TAG, "processPurchases: with no purchases");
                                    } else {
                                        for (Purchase purchase : purchases) {
                                            String purchaseData = purchase.getOriginalJson();
                                            String dataSignature = purchase.getSignature();
                                            // finish is false so that recovering an old purchase
                                            // does not close the activity while the new purchase
                                            // is still running. The consume just below is
                                            // requested right away, whatever the server later
                                            // replies.
                                            payGame(purchaseData, dataSignature, false);
                                            billingClient.consumeAsync(
                                                    ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                                    new ConsumeResponseListener() {
                                                        @Override
                                                        public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                                            LogUtils.i(TAG, "comsume:" + billingResult.getDebugMessage() + "----" + outToken);
                                                        }
                                                    });
                                        }
                                    }
                                }
                            });
                        }
                    }).start();

                    // If this feature check does not return OK, the purchase stops with an update
                    // prompt. tips.post moves payFail onto the UI thread, which the Toast and
                    // finish() inside it need.
                    if (billingClient.isFeatureSupported("fff").getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "本地Google不支持支持PRODUCT_DETAILS");
                        tips.post(new Runnable() {
                            @Override
                            public void run() {
                                payFail("Please Update Google Play App.");
                            }
                        });
                    } else {
                        Log.i(TAG, "本地Google支持PRODUCT_DETAILS");
                        // 3.开始购买流程
                        // 3.1.从支付参数获取product_name
                        String product_name = (String) payParam.get("product_name");

                        // 3.2.向Google请求商品详细
                        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                        // The query holds exactly one product, so at most one result is expected
                        // back.
                        productList.add(
                                QueryProductDetailsParams.Product.newBuilder().setProductId(product_name).setProductType(BillingClient.ProductType.INAPP)
                                        .build());

                        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList)
                                .build();

                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                // A non-OK response and an OK response with no products are both
                                // reported as cannot_get_item.
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                                        || CollectionUtil.isEmpty(productDetailsList)) {
                                    tips.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            payFail(getStringByName(PayActivity.this.getApplicationContext(), "cannot_get_item"));
                                        }
                                    });
                                } else {
                                    // default get first ProductDetail
                                    ProductDetails productDetail = productDetailsList.get(0);
                                    // For INAPP products the price comes from the one-time offer.
                                    // Both the currency code and the price are stored in fields so
                                    // the posted runnable can read them.
                                    currency_code = productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                    long priceAmountMicros = productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                                    // 通过DF（DecimalFormat）对象的format()方法，将微元价格转换为元
                                    DecimalFormat df = new DecimalFormat("0.00");

                                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(); // 创建DecimalFormatSymbols对象，用于确保小数点使用正确的符号
                                    symbols.setDecimalSeparator('.'); // 使用英文版本中的小数点
                                    df.setDecimalFormatSymbols(symbols);

                                    // Converts micros to major units: 4990000 / 1E6 = 4.99 gives
                                    // "4.99", and 1000000 gives "1.00". With the separator fixed
                                    // to '.', devices whose locale uses a comma still send "4.99"
                                    // to the server.
                                    money = df.format(priceAmountMicros / 1E6); // 格式化String,保证结果为两位小数

                                    // Order creation is posted to the UI thread; the billing flow
                                    // is launched from its success callback only after the server
                                    // returns an order id.
                                    tips.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 4.服务端生成sdk orderId
                                            new CreateOrderHandler((String) payParam.get("yx"), (String) payParam.get("serverId"),
                                                    (String) payParam.get("roleId"), (String) payParam.get("product_name"), currency_code, money.trim(),
                                                    (String) payParam.get("gold"), (String) payParam.get("extra"), (String) payParam.get("oneTime"),
                                                    (String) payParam.get("country"), SdkInfoConfig.isDebugMode, new HttpCallBack() {
                                                @Override
                                                public void onSuccess(int statusCode, String describe, Object obj) {
                                                    // obj is expected to be an Order carrying the
                                                    // server-side order id for this purchase.
                                                    Order order = (Order) obj;
                                                    // 5.调用计费sdk
                                                    BillingResult launchResult = null;
                                                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(productDetail).build());

                                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                            .setProductDetailsParamsList(productDetailsParamsList).setObfuscatedAccountId(userInfo.getUserId()) // 用户ID
                                                            .setObfuscatedProfileId(order.getOrderId()) // 本次交易的订单号
                                                            .build();
                                                    // onDestroy sets billingClient to null. launchResult
                                                    // then stays null and is treated like a launch
                                                    // failure below.
                                                    if (billingClient != null) {
                                                        launchResult = billingClient.launchBillingFlow(PayActivity.this, billingFlowParams);
                                                    }
                                                    // 如果响应其他错误，状态码不为OK
                                                    if (launchResult == null || launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                                        // Only a failure to open the Play purchase screen is
                                                        // handled here; the purchase outcome itself comes
                                                        // through onPurchasesUpdated.
                                                        tips.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                payFail(getStringByName(PayActivity.this.getApplicationContext(),
                                                                        "cannot_connect_GP_pay"));
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int errorCode, String describe, Object obj) {
                                                    tips.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Passes the server's own failure text to the player
                                                            // and to the pay callback.
                                                            payFail(describe);
                                                        }
                                                    });
                                                }
                                            }).post();
                                        }
                                    });
                                    // 上报计费币种
                                    EventUtil.log("countryTypePay", currency_code, currency_code);
                                }
                            }
                        });
                    }
                } else {
                    // Billing setup failed, so nothing was queried and no order was created.
                    tips.post(new Runnable() {
                        @Override
                        public void run() {
                            payFail(getStringByName(PayActivity.this.getApplicationContext(), "cannot_connect_GP_pay"));
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The disconnection is only logged; the client is not reconnected, so later
                // billing calls in this activity depend on the original connection.
                LogUtils.e(TAG, "onBillingServiceDisconnected");
            }
        });

    }

    /**
     * Shows a Toast and finishes, so it must run on the UI thread; billing callbacks reach it
     * through tips.post.
     */
    private void payFail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
        if (payCallbackListener != null) {
            payCallbackListener.payFail(payParam, msg);
        }
        finish();
    }

    private void payGame(final String purchaseData, final String dataSignature, final boolean finish) {
        // A missing appsflyer_id is sent and stored as an empty string, never null.
        final String appsflyer_id = payParam.get("appsflyer_id") == null ? "" : payParam.get("appsflyer_id").toString();

        SQLiteDatabase db1 = null;
        try {
            // The receipt is written locally before the server is contacted, so a copy remains if
            // verification never completes. If opening or inserting throws, db1 stays null and the
            // later delete is skipped.
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this.getApplicationContext(), "sdk_google_pay.db", null);
            db1 = helper.getWritableDatabase();
            db1.execSQL("insert into sdk_google_pay(purchaseData,dataSignature, appsflyer_id) values(?,?,?)",
                    new Object[]{purchaseData, dataSignature, appsflyer_id});
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        final SQLiteDatabase db = db1;

        // A status of 1 counts as credited. Any other status, or a transport failure, starts
        // PayGameTask with the same receipt and keeps the local row.
        new GooglePayHandler(purchaseData, dataSignature, appsflyer_id, SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int statusCode, String describe, Object obj) {
                if (1 != statusCode) { // 中心充值失败
                    Log.i(TAG, "充值失败开始补单线程");
                    new PayGameTask(purchaseData, dataSignature, appsflyer_id, getPackageName()).start();
                } else {
                    try {
                        if (db != null) {
                            // Rows are matched by the full purchase JSON, so only the receipt just
                            // confirmed is removed.
                            db.execSQL("delete from sdk_google_pay where purchaseData=?", new Object[]{purchaseData});
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    Log.i(TAG, "充值成功");
                    Toast.makeText(PayActivity.this, getStringByName(PayActivity.this.getApplicationContext(), "pay_success"), Toast.LENGTH_SHORT)
                            .show();
                    try {
                        JSONObject object = new JSONObject(purchaseData);
                        LogUtils.i(TAG, "购买成功" + purchaseData);
                        if (billingClient != null) {
                            // The token comes from the purchase's original JSON, because only the
                            // raw strings are passed into payGame.
                            String outToken = object.getString("purchaseToken");
                            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(outToken).build(), new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                    LogUtils.i(TAG, "comsume:" + billingResult.getDebugMessage() + "----" + outToken);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
                EventUtil.log("sdkCharge", userInfo == null ? "null" : userInfo.getUserId(), payParam.get("roleId"), payParam.get("serverId"),
                        payParam.get("product_name"), payParam.get("gold"), payParam.get("extra"), "success");
                // finish is true only on the handlePurchase path, so an old purchase resubmitted
                // at startup never closes the activity.
                if (finish) {
                    finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe, Object obj) {
                // Unlike the non-1 status case, a transport failure shows the server's description
                // to the player before the retry task starts.
                Toast.makeText(PayActivity.this, describe, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "充值失败开始补单线程");
                new PayGameTask(purchaseData, dataSignature, appsflyer_id, getPackageName()).start();
                UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
                EventUtil.log("sdkCharge", userInfo == null ? "null" : userInfo.getUserId(), payParam.get("roleId"), payParam.get("serverId"),
                        payParam.get("product_name"), payParam.get("gold"), payParam.get("extra"), "fail");
                if (finish) {
                    finish();
                }
            }
        }).post();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // endConnection is called only when the client is ready; otherwise the field keeps its
            // value.
            if (billingClient != null && billingClient.isReady()) {
                billingClient.endConnection();
                billingClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pay(Map<String, Object> payParam, Context context) {
        // The parameters go into the static field instead of Intent extras, and onCreate reads
        // them from there; a later pay() call replaces them.
        PayActivity.payParam = payParam;
        Intent it = new Intent();
        it.setClass(context, PayActivity.class); // 启动的Activity
        context.startActivity(it);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtils.i(TAG, "onPurchasesUpdated");
        // Each purchase is handled separately. OK with a null or empty list falls to the last
        // branch and reports pay_fail with Play's debug message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !CollectionUtil.isEmpty(purchases)) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A user cancel is reported with its own pay_cancel text instead of the general
            // failure message.
            payFail(getStringByName(this.getApplicationContext(), "pay_cancel"));
        } else {
            payFail(getStringByName(this.getApplicationContext(), "pay_fail") + "：" + billingResult.getDebugMessage());
        }
    }

    private void handlePurchase(Purchase purchase) {
        // 交易成功，开始上传数据
        // 打点充值回调
        final String purchaseData = purchase.getOriginalJson();
        final String dataSignature = purchase.getSignature();

        String log = "pay onActivityResult#" + purchaseData + "#" + dataSignature;
        // Sends the raw receipt and signature to the server log. Its result has no effect on the
        // purchase flow.
        new SdkLogHandler(log, SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int statusCode, String describe, Object obj) {
                Log.i(TAG, "sdk日志上报成功");
            }
        }).post();
        PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
        if (payCallbackListener != null) {
            // The game is told about the success before the server has verified the purchase;
            // verification and any retry happen afterwards in payGame.
            payCallbackListener.paySuccess(payParam, purchaseData);
        }
        payGame(purchaseData, dataSignature, true);
    }
}
