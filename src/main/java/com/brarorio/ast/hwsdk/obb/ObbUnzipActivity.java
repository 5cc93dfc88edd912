/*
 * Runs the expansion-file step of SDK init on a full-screen progress dialog. onCreate builds the
 * dialog and calls unZip, which checks that the obb file at UnzipThread.getObbFilePath can be
 * opened and read. If it can and AstObbConfig.useUnzip is set, an UnzipThread runs on a new thread
 * and reports through a listener that posts messages to the handler, so views change only on the
 * main thread. Otherwise init succeeds at once. A missing file or a failed unzip asks the user to
 * download; agreeing checks write permission, then starts AstObbDownloadActivity for a result, and
 * a successful download loops back into unZip. Each path that finishes the screen first reports
 * initSuccess or initFail to the platform's init listener when one is set.
 */
package com.brarorio.ast.hwsdk.obb;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.config.AstObbConfig;
import com.brarorio.ast.hwsdk.listener.UnzipProgressListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.SDCardHelper;
import com.brarorio.ast.hwsdk.view.AstDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ObbUnzipActivity extends BaseActivity {


    /**
     * The what codes that the listener in unZip puts on messages for the handler.
     */
    private static final int UPDATE_PROGRESS_WHAT = 1;
    private static final int UNZIP_SUCCESS_WHAT = 2;
    private static final int UNZIP_FAIL_WHAT = 3;
    /**
     * Used both for requestPermissions and for the app settings screen opened from the permission
     * dialog, so either kind of return leads back to verifyStoragePermissions.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int DOWNLOAD_REQUEST_CODE = 2;
    private AstDialog toDownloadDialog;
    private AstDialog requestPermissionDialog;

    private UnzipThread unzipThread;
    private Dialog backDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here but shown only in unZip, once extraction actually starts.
        dialog = new Dialog(this, getResIdByName(this, "style", "ast_mob_sdk_loading_FullHeightDialog"));
        // Without cancel, the back key reaches the key listener below, which routes it to
        // onBackPressed for a confirmation.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(getResIdByName(this, "layout", "ast_mob_sdk_obbdownload"));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press opens one confirmation even though the
                // key also delivers a down event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });
        progressView = dialog.findViewById(getResIdByName(this, "id", "progressView"));
        // Drawable levels run from 0 to 10000; the handler sets progress times 100, so 100 percent
        // fills the bar and 0 leaves it empty.
        progressView.setImageLevel(10000);
        progressView.getDrawable().setLevel(0);
        infoView = dialog.findViewById(getResIdByName(this, "id", "info"));
        // Hidden because the percentage is appended to the info text instead.
        dialog.findViewById(getResIdByName(this, "id", "percent")).setVisibility(View.INVISIBLE);

        infoView.setText("Unpacking...");

        // Every creation starts from the file check, including after a download.
        unZip();
    }


    private TextView infoView;
    private ImageView progressView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings screen rechecks the permission, which either asks again or
        // goes on to the download.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            verifyStoragePermissions();
        } else if (requestCode == DOWNLOAD_REQUEST_CODE) {
            // These are the result codes this screen expects back from AstObbDownloadActivity. Any
            // other result, such as the download screen closing without one, ends init as
            // cancelled.
            switch (resultCode) {
                case AstObbDownloadActivity.SUCCESS_RESULT_CODE:
                    //下载完成，继续解压流程
                    unZip();
                    break;
                case AstObbDownloadActivity.CANCEL_RESULT_CODE:
                default:
                    //下载过程中取消了，后面不需要继续执行了
                    if (AstGamePlatform.getInstance().getInitCallbackListener() != null) {
                        AstGamePlatform.getInstance().getInitCallbackListener().initFail(getStringByName(getApplicationContext(), "download_canceled"));
                    }
                    finish();
                    break;
                case AstObbDownloadActivity.ERROR_RESULT_CODE:
                    //下载失败，后面不需要继续执行了
                    if (AstGamePlatform.getInstance().getInitCallbackListener() != null) {
                        // For an error, data is read without a null check, so the download screen
                        // must set an Intent carrying "info".
                        AstGamePlatform.getInstance().getInitCallbackListener().initFail("download failed:" + data.getStringExtra("info"));
                    }
                    finish();
                    break;
            }
        }

    }

    /**
     * Created during construction on the main thread, so it handles the worker's messages on the
     * main looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS_WHAT:
                    if (infoView != null) {
                        // msg.obj is an Integer percent; for 42 the text reads "Unpacking...42%"
                        // and the image level becomes 4200.
                        infoView.setText("Unpacking..." + msg.obj + "%");
                    }
                    if (progressView != null) {
                        progressView.setImageLevel((Integer) msg.obj * 100);
                    }
                    break;
                case UNZIP_SUCCESS_WHAT:
                    unzipSuccess();

                    break;
                case UNZIP_FAIL_WHAT:
                    // A failed unzip offers a download, just as an unreadable file does; the info
                    // string in msg.obj is not used here.
                    showToDownloadDeclare();
                    break;

            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean isGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isGranted = false;
                // A denial for which the system gives no rationale sends the user to app settings
                // through a dialog. A denial that can still be asked again ends init as failed
                // right away.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    //用户拒绝了权限，提示引导框，引导用户开启权限
                    requestPermissionDialog = new AstDialog(this);
                    requestPermissionDialog.setInfo(getStringByName(getApplicationContext(), "request_write_info"));
                    requestPermissionDialog.setNegative(getStringByName(getApplicationContext(), "cancel_authorize"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventUtil.log("unzipObb", AstObbConfig.obbVersionCode, "permissionNotGet");
                            if (AstGamePlatform.getInstance().getInitCallbackListener() != null) {
                                AstGamePlatform.getInstance().getInitCallbackListener().initFail(getStringByName(getApplicationContext(), "fail_request_write_permission"));
                            }
                            requestPermissionDialog.dismiss();
                            finish();
                        }
                    });
                    requestPermissionDialog.setPositive(getStringByName(getApplicationContext(), "to_authorize"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissionDialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                            intent.setData(uri);
                            // The user comes back through onActivityResult with
                            // PERMISSION_REQUEST_CODE, which calls verifyStoragePermissions again.
                            startActivityForResult(intent, PERMISSION_REQUEST_CODE);
                        }
                    });
                    requestPermissionDialog.show();
                } else {
                    EventUtil.log("unzipObb", AstObbConfig.obbVersionCode, "permissionNotGet");
                    if (AstGamePlatform.getInstance().getInitCallbackListener() != null) {
                        AstGamePlatform.getInstance().getInitCallbackListener().initFail(getStringByName(getApplicationContext(), "fail_request_write_permission"));
                    }
                    finish();
                }
                // The loop stops at the first denied permission, so at most one dialog or one
                // failure results.
                break;
            }
        }
        // Reached as granted only when no entry in grantResults was denied.
        if (isGranted) {
            EventUtil.log("unzipObb", AstObbConfig.obbVersionCode, "permissionGet");
            LogUtils.i(TAG, "权限获取成功");
            toDownload();
        }
    }

    /**
     * 检查并申请读写权限
     */
    private void verifyStoragePermissions() {
        // Check if we have write permission
        try {
            // Only WRITE_EXTERNAL_STORAGE decides whether to ask, though the request covers every
            // permission in SDCardHelper.PERMISSIONS_STORAGE.
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        this,
                        SDCardHelper.PERMISSIONS_STORAGE,
                        PERMISSION_REQUEST_CODE
                );
            } else {
                //获取完整的写权限，继续下载
                EventUtil.log("unzipObb", AstObbConfig.obbVersionCode, "permissionGet");
                LogUtils.i(TAG, "权限获取成功");
                toDownload();
            }
        } catch (Exception e) {
            Log.e(TAG, "request permission error:", e);
            EventUtil.errorLog("requestPermissionException", e);
            if (AstGamePlatform.getInstance().getInitCallbackListener() != null) {
                AstGamePlatform.getInstance().getInitCallbackListener().initFail("request permission error:" + e.getMessage());

            }
            finish();
        }

    }

    /**
     * The outcome of the download comes back in onActivityResult under DOWNLOAD_REQUEST_CODE.
     */
    private void toDownload() {
        Intent intent = new Intent();
        intent.setClass(this, AstObbDownloadActivity.class);
        startActivityForResult(intent, DOWNLOAD_REQUEST_CODE);
    }


    /**
     * Reached both when unZip cannot read the obb file and when UnzipThread reports failure.
     */
    private void showToDownloadDeclare() {
        toDownloadDialog = new AstDialog(this);
        toDownloadDialog.setInfo(getStringByName(getApplicationContext(), "request_to_download"));
        toDownloadDialog.setNegative(getStringByName(getApplicationContext(), "declare_no"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.log("downloadObb", "refuse");
                if (AstGamePlatform.getInstance().getInitCallbackListener() != null) {
                    AstGamePlatform.getInstance().getInitCallbackListener().initFail(getStringByName(getApplicationContext(), "download_refused"));
                }
                toDownloadDialog.dismiss();
                finish();
            }
        });
        toDownloadDialog.setPositive(getStringByName(getApplicationContext(), "declare_yes"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDownloadDialog.dismiss();
                // Agreeing goes through the permission check before any download starts.
                verifyStoragePermissions();
            }
        });
        toDownloadDialog.show();
    }

    /**
     * The dialogs are dismissed here so they do not outlive the window.
     */
    @Override
    protected void onDestroy() {
        if (requestPermissionDialog != null) {
            requestPermissionDialog.dismiss();
            requestPermissionDialog = null;
        }
        if (toDownloadDialog != null) {
            toDownloadDialog.dismiss();
            toDownloadDialog = null;
        }
        if (backDialog != null) {
            backDialog.dismiss();
            backDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Public and reentrant: onCreate and a successful download both call it, and each call repeats
     * the file check.
     */
    public void unZip() {
        boolean zipExist;

        File obbFile = new File(UnzipThread.getObbFilePath(this));
        BufferedReader reader = null;
        try {
            // The file counts as present only if it opens and one character can be read. Any
            // IOException, whether from a missing file or from no read access, counts as absent.
            // An empty file reads -1 without an exception, so it counts as present.
            reader = new BufferedReader(new FileReader(obbFile));
            reader.read();

            zipExist = true;
        } catch (FileNotFoundException e) {
            zipExist = false;
        } catch (IOException e) {
            zipExist = false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (zipExist) {
            LogUtils.i(TAG, "useUnzip:" + AstObbConfig.useUnzip);
            // When unzipping is off, a readable obb file is enough and init succeeds without
            // extraction.
            if (AstObbConfig.useUnzip) {
                dialog.show();
                // These callbacks run on the worker thread, so each one posts a Message to the
                // handler instead of touching views.
                UnzipProgressListener unzipProgressListener = new UnzipProgressListener() {
                    @Override
                    public void success() {
                        Message message = new Message();
                        message.what = UNZIP_SUCCESS_WHAT;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void fail(String info) {
                        Message message = new Message();
                        message.what = UNZIP_FAIL_WHAT;
                        message.obj = info;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void progress(int progress) {
                        Message message = new Message();
                        message.what = UPDATE_PROGRESS_WHAT;
                        message.obj = progress;
                        handler.sendMessage(message);
                    }
                };

                // Kept in a field so that the back confirmation can stop it.
                unzipThread = new UnzipThread(unzipProgressListener, this);
                new Thread(unzipThread).start();
            } else {
                EventUtil.log("unzipObb", AstObbConfig.obbVersionCode, "not need");
                //不需要进行解压，直接调用成功回调
                if (AstGamePlatform.getInstance().getInitCallbackListener() != null) {
                    AstGamePlatform.getInstance().getInitCallbackListener().initSuccess();
                }
                finish();
            }
        } else {
            showToDownloadDeclare();
        }

    }


    private void unzipSuccess() {
        // Marks this obb path as extracted in private preferences. commit writes synchronously, so
        // the mark is stored before initSuccess runs. The path includes obbVersionCode, so each
        // version gets its own key.
        SharedPreferences.Editor mEdit = getSharedPreferences("remember_unziped_obb", Context.MODE_PRIVATE).edit();
        mEdit.putString(UnzipThread.getObbFilePath(getApplicationContext()), "yes");
        mEdit.commit();
        if (AstGamePlatform.getInstance().getInitCallbackListener() != null) {
            AstGamePlatform.getInstance().getInitCallbackListener().initSuccess();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // A new dialog is built on every back press; the field holds the latest one so that
        // onDestroy can dismiss it.
        backDialog = new Dialog(this, getResIdByName(this, "style", "ast_mob_sdk_loading_FullHeightDialog"));
        backDialog.setContentView(getResIdByName(this, "layout", "ast_mob_sdk_cancel_download_declare"));
        backDialog.setCanceledOnTouchOutside(false);
        backDialog.setCancelable(false);
        TextView title = backDialog.findViewById(getResIdByName(this, "id", "title"));
        title.setText(getStringByName(this, "unzip_title"));
        TextView notice = backDialog.findViewById(getResIdByName(this, "id", "notice"));
        notice.setText(getStringByName(this, "cancel_unzip_declare"));
        // Declining only closes the confirmation; any running extraction goes on.
        backDialog.findViewById(getResIdByName(this, "id", "negative")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
            }
        });
        backDialog.findViewById(getResIdByName(this, "id", "positive")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // unzipThread is non-null only when an unzip has started; in any other state
                // there is nothing to stop.
                if (unzipThread != null) {
                    // Stops the worker after its current buffer. The worker then logs a cancel and
                    // calls no listener method, so the initFail below is the only result reported.
                    unzipThread.setStatus(false);
                }
                if (AstGamePlatform.getInstance().getInitCallbackListener() != null) {
                    AstGamePlatform.getInstance().getInitCallbackListener().initFail(getStringByName(getApplicationContext(), "unzip_canceled"));
                }
                backDialog.dismiss();
                finish();
            }
        });

        backDialog.show();



    }

    /**
     * Can be called from outside an activity: the given context only names the class, and the
     * platform's stored context starts it.
     */
    public static void toUnzip(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ObbUnzipActivity.class);
        // NEW_TASK lets the start succeed when that stored context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AstGamePlatform.getInstance().getmCtx().startActivity(intent);
    }



}
