/*
 * Thread that resends one stored failed purchase to the server through GooglePayHandler until it
 * is accepted or runs out of attempts. run() gives the thread a Looper and stays in its message
 * loop. payGame() waits 30 seconds before each post; the callback consumes the order on result
 * code 1 and otherwise retries through fail(). consume() deletes the matching row from the
 * sdk_google_pay table, then consumes the purchase token with a fresh BillingClient.
 */
package com.brarorio.ast.hwsdk.task;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.pay.GooglePayHandler;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayGameTask extends Thread {
	
	private String purchaseData ;
	private String dataSignature;
	private String appsflyer_id;
	private String packageName;
	private static final String TAG="PayGameTask";
	/**
	 * Attempt counter starting at 1. payGame() increments it before each post and stops once it
	 * passes 10, which allows nine posts, at count values 2 through 10.
	 */
	private int count = 1;
	
	private BillingClient billingClient;
	
	public PayGameTask(String purchaseData, String dataSignature, String appsflyer_id, String packageName) {
		super();
		this.dataSignature = dataSignature;
		this.purchaseData = purchaseData;
		this.appsflyer_id = appsflyer_id;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		// prepare() must come before anything on this thread creates a Handler; loop() then
		// processes the thread's queue and does not return until the looper is quit.
		Looper.prepare();
		payGame();
		Looper.loop();
	}

	private void payGame() {
		Log.i("PayGameTask", "充值失败开始补单线程");
		if(++count > 10){
			return;
		}
		try {
			// Every attempt, the first one included, waits 30 seconds on the calling thread before
			// posting; an interrupt is only printed, and the post still happens.
			Thread.sleep(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		HttpCallBack callBack = new HttpCallBack() {
			@Override
			public void onSuccess(int code, String msg, Object data) {
				// Only code 1 in a success response counts as accepted; any other code is retried
				// in the same way as a request failure.
				if(1 == code){
					consume();
				}else{
					fail();
				}
			}
			@Override
			public void onFailure(int code, String msg, Object data) {
				fail();
			}
		};
		new GooglePayHandler(purchaseData, dataSignature, appsflyer_id, SdkInfoConfig.isDebugMode, callBack).post();
		
	}
	
	private void fail(){
		LogUtils.i("充值失败", "充值失败重试");
		payGame();
		if(count ==2)
			consume();
	}

	/**
	 * Deletes the stored row first, matching on the exact purchase JSON, so FailOrderReTryTask
	 * will not replay it; database errors are logged and the consume still goes ahead.
	 */
	private void consume() {
		MySQLiteOpenHelper helper = null;
		try {
			helper = new MySQLiteOpenHelper(AstGamePlatform.getInstance().getmCtx(),"sdk_google_pay.db",null);
			SQLiteDatabase db = helper.getWritableDatabase();
			if(db != null){
				db.execSQL("delete from sdk_google_pay where purchaseData=?", new Object[]{purchaseData});
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			try {
				if(helper != null) {
					helper.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		billingClient = BillingClient.newBuilder(AstGamePlatform.getInstance().getmCtx())
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
						LogUtils.i(TAG, "onPurchasesUpdated");
					}
				}).enablePendingPurchases().build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				int responseCode = billingResult.getResponseCode();
				// 谷歌服务验证
				if (responseCode == BillingClient.BillingResponseCode.OK) {
					try {
						// The token comes from the stored JSON's purchaseToken field; if parsing
						// fails, the stack trace is printed and nothing is consumed, although the
						// row has already been deleted.
						JSONObject obj = new JSONObject(purchaseData);
						String token = obj.getString("purchaseToken");
						billingClient.consumeAsync(
								ConsumeParams.newBuilder().setPurchaseToken(token).build(),
								new ConsumeResponseListener() {
									@Override
									public void onConsumeResponse(BillingResult result, String purchaseToken) {
										LogUtils.i(TAG, "comsume:" + result.getDebugMessage() + "----" + purchaseToken);
										// The connection is closed only after the consume response
										// arrives.
										billingClient.endConnection();
									}
								}
						);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onBillingServiceDisconnected() {

			}
		});
	}
}
