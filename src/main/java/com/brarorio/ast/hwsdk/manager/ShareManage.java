package com.brarorio.ast.hwsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.activity.share.ShareActivity;
import com.brarorio.ast.hwsdk.listener.CommonListener;
import com.brarorio.ast.hwsdk.listener.ShareListener;
import com.brarorio.ast.hwsdk.util.StringUtil;

import java.util.List;

public class ShareManage {
    /**
     * Static and overwritten by each accepted share call, so only the most recent request's
     * listener is held; rejected calls leave it unchanged.
     */
    public static ShareListener shareListener;
    public static CommonListener commonListener;


    /**
     * bitMap数组分享到Facebook，最多分享6张
     *
     * @param context    上下文
     * @param bitMaps    分享的bitMap数组
     * @param shareListener 分享的监听
     */
    public static void shareBitMapToFacebook(Context context, List<Bitmap> bitMaps, ShareListener shareListener) {
        // Null and empty lists both count as empty; on rejection only a toast is shown and the
        // listener passed in is never called.
        if (bitMaps == null || bitMaps.size() == 0) {
            Toast.makeText(context, getToastMsg("share_content_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        //一次无法一次性分享6张以上的图片
        if (bitMaps.size() > 6) {
            Toast.makeText(context, getToastMsg("share_pic_too_many"), Toast.LENGTH_SHORT).show();
            return;
        }
        ShareManage.shareListener = shareListener;
        // Passes null for file paths so ShareActivity receives bitmaps only.
        ShareActivity.shareActivity(context, null, bitMaps);
    }

    /**
     * 本地图片数组分享 最多分享6张
     *
     * @param context    上下文
     * @param filePaths     本地图片url路径
     * @param shareListener 分享的监听
     */
    public static void sharePicToFacebook(Context context, List<String> filePaths, ShareListener shareListener) {
        if (filePaths == null || filePaths.size() == 0) {
            Toast.makeText(context, getToastMsg("share_content_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (filePaths.size() > 6) {
            Toast.makeText(context, getToastMsg("share_pic_too_many"), Toast.LENGTH_SHORT).show();
            return;
        }
        ShareManage.shareListener = shareListener;
        // Null bitmaps here, the mirror of the bitmap-only method.
        ShareActivity.shareActivity(context, filePaths, null);
    }

    /**
     * 本地图片和bitMap图片混合分享
     *
     * @param context    上下文
     * @param filePaths     本地图片url路径
     * @param bitmaps       本地图片bitMap
     * @param shareListener 分享的监听
     */
    public static void sharePicToFacebook(Context context, List<String> filePaths, List<Bitmap> bitmaps, ShareListener shareListener) {

        // Both lists null or empty counts as empty.
        if ((filePaths == null || filePaths.size() == 0) && (bitmaps == null || bitmaps.size() == 0)) {
            Toast.makeText(context, getToastMsg("share_content_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Each list is capped on its own first and then together. For example, 4 paths plus 3
        // bitmaps is 7 and is rejected, while 6 paths with null bitmaps passes, because the sum
        // check needs both lists to be non-null.
        if (filePaths != null && filePaths.size() > 6) {
            Toast.makeText(context, getToastMsg("share_pic_too_many"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (bitmaps != null && bitmaps.size() > 6) {
            Toast.makeText(context, getToastMsg("share_pic_too_many"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (filePaths != null && bitmaps != null && filePaths.size() + bitmaps.size() > 6) {
            Toast.makeText(context, getToastMsg("share_pic_too_many"), Toast.LENGTH_SHORT).show();
            return;
        }
        ShareManage.shareListener = shareListener;
        // Either list may be null or empty when it reaches ShareActivity, as long as the other
        // holds at least one image.
        ShareActivity.shareActivity(context, filePaths, bitmaps);
    }

    /**
     * 分享到Facebook url 链接
     *
     * @param context    上下文
     * @param link          url 链接
     * @param shareListener 分享的监听
     */
    public static void shareLinkToFacebook(Context context, String link, ShareListener shareListener) {
        // Only emptiness is checked; the link's format is not validated before ShareActivity
        // starts.
        if (StringUtil.isEmpty(link)) {
            Toast.makeText(context, getToastMsg("share_content_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        ShareManage.shareListener = shareListener;
        ShareActivity.shareActivity(context, link);
    }

    //跳转到应用商店的应用详情页
    public static void market(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // An empty package name returns silently, without the toast the failure path shows.
            if (StringUtil.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The new-task flag lets the store app open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any exception, such as no installed app handling the market scheme, becomes a fixed
            // toast instead of propagating to the caller.
            Toast.makeText(activity.getApplicationContext(), "暂时无法跳转应用商店", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up message text by resource name through BaseActivity with the platform context, not
     * the caller's context.
     */
    private static String getToastMsg(String value) {
        return BaseActivity.getStringByName(AstGamePlatform.getInstance().getmCtx(), value);
    }
}
