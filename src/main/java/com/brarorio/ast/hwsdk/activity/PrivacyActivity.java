/*
 * Shows a privacy agreement in a non-cancelable dialog sized to a share of the screen. Its WebView
 * loads a bundled HTML page or, if none exists, a URL fetched by PrivacyUrlHandler. The two
 * buttons report to the PrivacyListener held by AstGamePlatform. Accepting also stores a
 * per-locale flag in shared preferences and then finishes the activity. Other code can read or
 * clear that flag through the static isAccepted and removeAccept.
 */
package com.brarorio.ast.hwsdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.PrivacyUrlHandler;
import com.brarorio.ast.hwsdk.listener.PrivacyListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.util.SharedPrefUtil;
import com.brarorio.ast.hwsdk.util.StringUtil;
import com.brarorio.ast.hwsdk.util.ToastUtil;

import java.io.IOException;
import java.util.Locale;

/**
 * 隐私协议
 *
 */
public class PrivacyActivity extends BaseActivity{

    LinearLayout linearLayout;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String from = intent.getStringExtra("from");

        // Neither a back press nor a touch outside closes the dialog, so the two buttons are the
        // only way out.
        dialog = new Dialog(PrivacyActivity.this, getResIdByName(this,RES_STYLE, "ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setContentView(getResIdByName(this,RES_LAYOUT, "ast_mob_sdk_privacy"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        linearLayout = (LinearLayout)dialog.findViewById(getResIdByName(getApplicationContext(), RES_ID,"privacy_layout_list"));

        // Landscape uses 70% of the width and 75% of the height; portrait uses 90% and 60%. On a
        // 1080 x 1920 portrait screen the list layout becomes 972 x 1152 px.
        double widthRatio = 0;
        double heightRatio = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthRatio = 0.7;
            heightRatio = 0.75;
        } else {
            widthRatio = 0.9;
            heightRatio = 0.6;
        }
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        layoutParams.width = (int)(screenWidth * widthRatio);
        layoutParams.height = (int)(screenHeight * heightRatio);
        linearLayout.setLayoutParams(layoutParams);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int)(screenWidth * widthRatio);
        // The window is 44 dp taller than the list layout. At density 3.0 that adds 132 px, giving
        // a 972 x 1284 px window in the portrait example.
        lp.height = (int)(screenHeight * heightRatio) + PrivacyActivity.dip2px(PrivacyActivity.this, 44) ;
        dialog.getWindow().setAttributes(lp);

        webView = new WebView(PrivacyActivity.this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());

        // 1、查找本地的隐私协议文件
        boolean isFound = false;
        // If the asset listing fails, files stays null. That counts as not found and falls through
        // to the server request.
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("privacy");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (files != null && files.length > 0) {
            for (int i=0; i<files.length; i++) {
                if(files[i].equals("ysxy.html")){
                    isFound = true;
                    break;
                }
            }
        }

        // 找到本地化的隐私协议访问
        if (isFound) {
            webView.loadUrl("file:///android_asset/privacy/ysxy.html");
        } else {
            // 2、找不到本地文件，从服务器拉取
            PrivacyUrlHandler privacyUrlHandler = new PrivacyUrlHandler(SdkInfoConfig.isDebugMode, new HttpCallBack() {
                @Override
                public void onSuccess(int code, String msg, Object responseObject) {
                    // The response object is expected to be the agreement URL as a String. It
                    // loads into the same WebView already added to the dialog.
                    String privacyUrl = (String)responseObject;
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setDefaultTextEncodingName("UTF-8");
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.loadUrl(privacyUrl);
                }
                // Without the agreement there is nothing to accept, so only declining stays.
                @Override
                public void onFailure(int code, String msg, Object t) {
                    if (dialog != null) {
                        ToastUtil.showToast(PrivacyActivity.this, msg);
                        dialog.findViewById(getResIdByName(PrivacyActivity.this, RES_ID, "positive")).setEnabled(false);
                    }
                }
            });
            privacyUrlHandler.post();
        }


        // The WebView is attached whether its page comes from assets or is still being fetched, so
        // a later response fills the visible view.
        linearLayout.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Declining only notifies the listener. This handler stores nothing and does not finish
        // the activity, so the dialog stays open.
        dialog.findViewById(getResIdByName(PrivacyActivity.this, RES_ID, "negative")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyListener privacyListener = AstGamePlatform.getInstance().getPrivacyListener();
                if (privacyListener != null) {
                    privacyListener.cancel();
                }
            }
        });

        dialog.findViewById(getResIdByName(PrivacyActivity.this, RES_ID, "positive")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the listener hears of success. finish then leads to
                // onDestroy, which releases the WebView and dismisses the dialog.
                accept(PrivacyActivity.this, getLang());
                PrivacyListener privacyListener = AstGamePlatform.getInstance().getPrivacyListener();
                if (privacyListener != null) {
                    privacyListener.success();
                }
                PrivacyActivity.this.finish();
            }
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // WebView.destroy is meant for a view that has already been detached, so the view is
        // removed from the layout first. super.onDestroy then dismisses the dialog.
        linearLayout.removeView(webView);
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10 dp at density
     * 1.75 is 17.5 + 0.5 = 18.0, which gives 18.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }

    public static final String SHARE_PREF_KEY = "ast_privacy";

    /**
     * Any value that StringUtil.isEmpty does not flag counts as accepted. The key is the prefix
     * plus the locale, so ast_privacy with zh_CN gives ast_privacyzh_CN.
     */
    public static boolean isAccepted(Context context, String lang) {
        String value = SharedPrefUtil.getCommonStr(context, SHARE_PREF_KEY + lang);
        return !(StringUtil.isEmpty(value));
    }

    public void accept(Context context, String lang) {
        SharedPrefUtil.putToCommonPrefs(context, SHARE_PREF_KEY + lang, "privacy");
    }

    /**
     * Overwrites the flag with an empty string instead of removing the key.
     */
    public static void removeAccept(Context context, String lang) {
        SharedPrefUtil.putToCommonPrefs(context, SHARE_PREF_KEY + lang, "");
    }

    /**
     * Joins language and country with an underscore, as in en_US. A locale without a country gives
     * en_, so each distinct locale is tracked separately.
     */
    public static String getLang() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        return lang + "_" + country;
    }
}
