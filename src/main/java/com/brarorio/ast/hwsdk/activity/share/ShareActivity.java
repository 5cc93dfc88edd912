/*
 * Shows a Facebook share dialog over a full-screen loading dialog, sharing either one link or a
 * set of photos. A caller uses one of the static shareActivity methods, which store the content in
 * static fields and start this activity; onCreate then reads those fields. A non-empty url selects
 * a link share built on the main thread. Otherwise a worker thread downloads each image URL, adds
 * the given bitmaps, and posts the dialog back to the UI thread. Each outcome reports to
 * ShareManage.shareListener (success, or failure code 1 for cancel and 2 for error) and finishes
 * the activity, and onActivityResult forwards results to callbackManager so those callbacks fire.
 */
package com.brarorio.ast.hwsdk.activity.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.manager.ShareManage;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.StringUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class ShareActivity extends BaseActivity {
    /**
     * Created in onCreate before either branch registers a callback; onActivityResult relies on it
     * being set by then.
     */
    CallbackManager callbackManager;
    /**
     * The static fields carry content from the static starters to the next instance, so only one
     * pending share is held at a time and each call overwrites the last.
     */
    private static List<String> urls;
    private static List<Bitmap> bitmaps;
    private static String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the support library's saved fragment state before super.onCreate means no
        // fragments are restored when the activity is recreated.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);

        // 点击加载等待提示
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                getResIdByName(getApplicationContext(), "layout", "ast_mob_sdk_dialogview"),
                null);
        // The content view is taken out of the inflated layout, and the dialog is later built
        // around it.
        LinearLayout dialogView = (LinearLayout) view
                .findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_dialog_view"));
        ImageView loadingImg = (ImageView) view.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_loading_img"));
        Animation loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), getResIdByName(getApplicationContext(), "anim", "ast_mob_sdk_loading_animation"));
        // The spinner animation is started before the dialog is shown so it is already running
        // when the dialog appears.
        loadingImg.startAnimation(loadingAnimation);
        dialog = new Dialog(this, getResIdByName(getApplicationContext(), "style", "ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setCancelable(false);
        // The loading box has a fixed width of 500 pixels and the height of its content.
        dialog.addContentView(dialogView, new LinearLayout.LayoutParams(
                500, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        // 关闭加载进度条
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {

                finish();
            }
        });

        TextView progress_text = (TextView) dialogView.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_loading_info"));
        progress_text.setText(getStringByName(getApplicationContext(),"please_wait"));
        callbackManager = CallbackManager.Factory.create();

        // The link overload sets url, and the list overload clears it, so this test decides which
        // kind of share runs.
        if (!StringUtil.isEmpty(url)) {
            try{
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url))
                        .build();
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if(ShareManage.shareListener !=null){
                            ShareManage.shareListener.shareSuccess();
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        if(ShareManage.shareListener !=null) {
                            ShareManage.shareListener.shareFail(1);
                        }
                        finish();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        LogUtils.e(TAG, e.getMessage(), e);
                        if(ShareManage.shareListener !=null) {
                            ShareManage.shareListener.shareFail(2);
                        }
                        finish();
                    }
                });
                // AUTOMATIC lets the Facebook SDK choose how the dialog is presented.
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            }catch (Exception e){
                LogUtils.i("ShareManage", e.getMessage(), e);
            }
        } else {
            // Downloading the images is network I/O, which Android refuses on the main thread, so
            // the media share is prepared on a new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();
                        //URL获取图片
                        if (urls != null) {
                            for (String string : urls) {
                                // This local url shadows the static field of the same name inside
                                // the loop.
                                URL url = new URL(string);
                                // Try-with-resources closes each stream after decoding. A
                                // malformed URL or a failed download throws out of the whole loop,
                                // so the share ends in the catch below with code 2.
                                try (InputStream stream = url.openStream()) {
                                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                                    SharePhoto photo = new SharePhoto.Builder()
                                            .setBitmap(bitmap)
                                            .build();
                                    builder.addMedium(photo);
                                }
                            }
                        }
                        //bitmap加入
                        if (bitmaps != null) {
                            SharePhoto photo;
                            for (Bitmap bitmap : bitmaps) {
                                photo = new SharePhoto.Builder()
                                        .setBitmap(bitmap)
                                        .build();
                                builder.addMedium(photo);
                            }
                        }
                        final ShareMediaContent content = builder.build();
                        // The dialog is a screen of its own, so it is shown from the main thread;
                        // only the picture downloads above run on this worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareDialog shareDialog = new ShareDialog(ShareActivity.this);
                                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {
                                        if(ShareManage.shareListener !=null){
                                            ShareManage.shareListener.shareSuccess();
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void onCancel() {
                                        if(ShareManage.shareListener !=null) {
                                            ShareManage.shareListener.shareFail(1);
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void onError(FacebookException e) {
                                        LogUtils.e(TAG, e.getMessage(), e);
                                        // Only the media path shows a short toast, using the
                                        // string resource named "fb_not_install", before it
                                        // reports the error.
                                        Toast.makeText(getApplicationContext(),getStringByName(getApplicationContext(),"fb_not_install"),Toast.LENGTH_SHORT).show();
                                        if(ShareManage.shareListener !=null) {
                                            ShareManage.shareListener.shareFail(2);
                                        }
                                        finish();
                                    }
                                });
                                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                            }
                        });

                    } catch (Exception e) {
                        // Any exception from the download or build steps is logged. The failure is
                        // then reported on the UI thread, where finish() must run.
                        LogUtils.i("ShareManage", e.getMessage(), e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(ShareManage.shareListener !=null) {
                                    ShareManage.shareListener.shareFail(2);
                                }
                                finish();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Starts a photo share: url is cleared so onCreate takes the media path. Both lists are held
     * statically, not copied, until the next call.
     */
    public static void shareActivity(Context context, List<String> urls, List<Bitmap> bitmaps) {
        ShareActivity.url = null;
        ShareActivity.urls = urls;
        ShareActivity.bitmaps = bitmaps;
        Intent intent = new Intent(context, ShareActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an
        // Activity, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts a link share. Lists stored by an earlier photo call stay set but are ignored while
     * url is non-empty. A null or empty url falls through to the media path using those old lists.
     */
    public static void shareActivity(Context context, String url) {
        ShareActivity.url = url;
        Intent intent = new Intent(context, ShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook share dialog returns through this result, and the callbacks registered in
        // onCreate only run when it is passed to callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
