/*
 * Shows the OBB download screen and reports the outcome to the caller through a result code.
 * onCreate asks the marshaller whether a download is needed: if not, it returns success at once;
 * if so, it builds a progress dialog and a client stub. onResume connects the stub after a delay,
 * and onServiceConnected then registers it with the service proxy. After that, state and progress
 * callbacks drive the dialog and the shared downloading flag. A back press opens a confirmation
 * dialog, and onDestroy disconnects the stub and asks the service to pause.
 */
package com.brarorio.ast.hwsdk.obb;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.obb.downloader.DownloadProgressInfo;
import com.brarorio.ast.hwsdk.obb.downloader.DownloaderClientMarshaller;
import com.brarorio.ast.hwsdk.obb.downloader.DownloaderServiceMarshaller;
import com.brarorio.ast.hwsdk.obb.downloader.Helpers;
import com.brarorio.ast.hwsdk.obb.downloader.IDownloaderClient;
import com.brarorio.ast.hwsdk.obb.downloader.IDownloaderService;
import com.brarorio.ast.hwsdk.obb.downloader.IStub;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.ToastUtil;

import java.text.DecimalFormat;

/**
 * <p> obb下载的activity </p>
 */

public class AstObbDownloadActivity extends BaseActivity implements IDownloaderClient {

    /**
     * The result codes are 30 when the files are already present or the download reaches state 5,
     * 31 when the user confirms the cancel dialog, and 32 on a NameNotFoundException or a failure
     * state; failures also carry the message in the "info" extra.
     */
    public final static int SUCCESS_RESULT_CODE = 30;                                   // 下载成功
    public final static int CANCEL_RESULT_CODE = 31;                                       // 取消下载
    public final static int ERROR_RESULT_CODE = 32;                                        // 下载异常出错
    private IDownloaderService mRemoteService;

    /**
     * Decides whether a tap on the pause button requests pause or continue; it starts true to
     * match the initial pause icon and is rewritten by onDownloadStateChanged.
     */
    private boolean downloading = true;                                                      // 正在下载
    /**
     * Set only when a download is needed, so onResume and onDestroy skip it when onCreate finished
     * early.
     */
    private IStub mDownloaderClientStub;

    private ImageView progressView;
    private TextView percentView;
    private TextView currentSizeView;
    private TextView infoView;
    private TextView allSizeView;
    private ImageView pauseView;

    private Dialog backDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent launchIntent = new Intent(this, AstObbDownloadActivity.class);
            // The PendingIntent built from this intent is handed to the marshaller so this
            // activity can be reopened; CLEAR_TOP brings back an existing instance instead of
            // stacking a new one.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // 返回0表示无需下载
            if (DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                    PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT),
                    AstObbDownloadService.class) != 0) {

                LogUtils.i(TAG, "start download");
                EventUtil.log("downloadObb", "start");
                dialog = new Dialog(this, getResIdByName(this, "style", "ast_mob_sdk_loading_FullHeightDialog"));
                // The dialog cannot be cancelled, so the key listener below forwards the back key
                // to onBackPressed on ACTION_UP only, so one press opens one confirmation dialog.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(getResIdByName(this, "layout", "ast_mob_sdk_obbdownload"));
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int index, KeyEvent keyEvent) {
                        if (index == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            onBackPressed();
                            return true;
                        }
                        return false;
                    }
                });
                dialog.show();
                progressView = (ImageView) dialog.findViewById(getResIdByName(this, "id", "progressView"));
                // The image level is set to the maximum and the drawable level to 0, so the bar
                // starts empty and onDownloadProgress fills it on the same 0 to 10000 scale.
                progressView.setImageLevel(10000);
                progressView.getDrawable().setLevel(0);
                currentSizeView = (TextView) dialog.findViewById(getResIdByName(this, "id", "currentSize"));
                percentView = (TextView) dialog.findViewById(getResIdByName(this, "id", "percent"));
                // Hidden until the first progress callback makes it visible.
                percentView.setVisibility(View.INVISIBLE);
                allSizeView = (TextView) dialog.findViewById(getResIdByName(this, "id", "allSize"));
                infoView = (TextView) dialog.findViewById(getResIdByName(this, "id", "info"));
                pauseView = (ImageView) dialog.findViewById(getResIdByName(this, "id", "pause"));
                pauseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mRemoteService stays null until onServiceConnected runs, so taps made
                        // before the connection do nothing.
                        if (downloading) {
                            if (mRemoteService != null) {
                                mRemoteService.requestPauseDownload();
                            }
                        } else {
                            if (mRemoteService != null) {
                                mRemoteService.requestContinueDownload();
                            }
                        }
                    }
                });
                pauseView.setBackground(getResources().getDrawable(
                        getResIdByName(this, "drawable", "ast_mob_sdk_download_pause")));
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, AstObbDownloadService.class);

            } else {
                LogUtils.i(TAG, "already download");
                EventUtil.log("downloadObb", "alreadyDownload");
                // No dialog or stub is created on this path.
                setResult(SUCCESS_RESULT_CODE);
                finish();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "download error:", e);
            EventUtil.errorLog("downloadObbException", e);
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            Intent result = new Intent();
            result.putExtra("info", e.getMessage());
            setResult(ERROR_RESULT_CODE, result);
            finish();
        }
    }

    @Override
    public void onResume() {
        // 延时连接下载服务
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (mDownloaderClientStub != null) {
                            mDownloaderClientStub.connect(AstObbDownloadActivity.this);
                        }
                    }
                }, 1000);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The stub is disconnected first, and then the service proxy, if one was obtained, is
        // asked to pause, so the download does not go on for a screen that is gone.
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(this);
        }

        if (mRemoteService != null) {
            mRemoteService.requestPauseDownload();
        }

        if (backDialog != null) {
            backDialog.dismiss();
            backDialog = null;
        }
        super.onDestroy();
    }

    /**
     * 服务连接成功
     */
    @Override
    public void onServiceConnected(Messenger m) {
        // Without a stub there is no messenger to register, so the proxy is never created and the
        // screen gets no callbacks.
        if (null == mDownloaderClientStub) {
            Toast.makeText(getApplicationContext(), "mDownloaderClientStub为null", Toast.LENGTH_SHORT).show();
            return;
        }
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Registering the stub's messenger lets the service send its state and progress updates
        // back to this activity.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
        // 设置下载标志
        mRemoteService.setDownloadFlags(1);
    }

    /**
     * 下载到的状态回调
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        // infoView is null when onCreate took the already-downloaded path, so the text is set only
        // when the dialog exists.
        String message = getString(Helpers.getDownloaderStringResourceIDFromState(newState));
        LogUtils.i(TAG, message);
        if(infoView != null){
            infoView.setText(message);
        }

        // State 5 ends the screen with success. Several other states switch the button to the
        // continue icon and clear downloading, so the next tap requests continue. States 15, 16,
        // 18 and 19 end the screen with the error code. Any state not listed sets downloading back
        // to true with the pause icon.
        if(newState == 5){
            ToastUtil.showToast(this, message);
            EventUtil.log("downloadObb", "finish");
            setResult(SUCCESS_RESULT_CODE);
            finish();
        }else if(newState == 7){
            downloading = false;
            pauseView.setBackground(getResources().getDrawable(
                    getResIdByName(this, "drawable", "ast_mob_sdk_download_continue")));
        }else if(newState == 6
                || newState == 8
                || newState == 9
                || newState == 10
                || newState == 11
                || newState == 12
                || newState == 13) {
            downloading = false;
            pauseView.setBackground(getResources().getDrawable(
                    getResIdByName(this, "drawable", "ast_mob_sdk_download_continue")));

        }else if(newState == 15
                  || newState == 16
                  || newState == 18
                  || newState == 19) {
            EventUtil.log("downloadObb", "fail", message);
            ToastUtil.showToast(this, message);
            Intent result = new Intent();
            result.putExtra("info", message);
            setResult(ERROR_RESULT_CODE, result);
            finish();

        }else if(newState == 17
                  || newState == 14){
            downloading = false;
            pauseView.setBackground(getResources().getDrawable(
                    getResIdByName(this, "drawable", "ast_mob_sdk_download_continue")));

        } else {
            downloading = true;
            pauseView.setBackground(getResources().getDrawable(
                    getResIdByName(this, "drawable", "ast_mob_sdk_download_pause")));
        }
    }

    /**
     * 下载进度回调
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        percentView.setVisibility(View.VISIBLE);

        // 下载的进度
        String currentSize = getProperSize(progress.mOverallProgress);
        currentSizeView.setText(currentSize);

        // 总的大小
        String allSize = getProperSize(progress.mOverallTotal);
        allSizeView.setText(allSize);

        // The product is computed as a long before the division, so large sizes do not overflow;
        // for example, 52428800 of 209715200 bytes gives 524288000000 / 209715200 = 2500, a
        // quarter of the bar.
        int level = (int) (progress.mOverallProgress * 10000 / progress.mOverallTotal);
        progressView.getDrawable().setLevel(level);
    }

    /**
     * ONE_GB is 1073741824 and still fits in an int.
     */
    private static final int ONE_GB = 1024 * 1024 * 1024;
    private static final int ONE_MB = 1024 * 1024;
    private static final int ONE_KB = 1024;
    /**
     * The pattern always prints two decimals, so 1.5 becomes "1.50".
     */
    private static final DecimalFormat df = new DecimalFormat("#.00");

    private String getProperSize(long size) {
        float f_size = size;
        // The comparisons are strict, so exactly 1024 bytes falls through to "1024.00B". For
        // example, 1572864 bytes is over ONE_MB and gives 1572864 / 1048576 = 1.5, printed as
        // "1.50MB".
        if (f_size > ONE_GB) {
            return df.format(f_size / ONE_GB) + "GB";
        }
        if (f_size > ONE_MB) {
            return df.format(f_size / ONE_MB) + "MB";
        }
        if (f_size > ONE_KB) {
            return df.format(f_size / ONE_KB) + "KB";
        }
        return df.format(size) + "B";
    }


    @Override
    public void onBackPressed() {
        // Each back press builds a new confirmation dialog and stores it in backDialog, so
        // onDestroy can dismiss it if it is still open.
        backDialog = new Dialog(this, getResIdByName(this, "style", "ast_mob_sdk_loading_FullHeightDialog"));
        backDialog.setContentView(getResIdByName(this, "layout", "ast_mob_sdk_cancel_download_declare"));
        backDialog.setCanceledOnTouchOutside(false);
        backDialog.setCancelable(false);
        backDialog.findViewById(getResIdByName(this, "id", "negative"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The negative button only closes the dialog, and the download goes on.
                        backDialog.dismiss();
                    }
                });
        backDialog.findViewById(getResIdByName(this, "id", "positive"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventUtil.log("downloadObb", "cancel");
                        // The result is set before finish so the caller receives the cancel code;
                        // onDestroy then asks the service to pause.
                        setResult(CANCEL_RESULT_CODE);
                        backDialog.dismiss();
                        finish();
                    }
                });
        backDialog.show();
    }
}
