/*
 * Reply bar that adds send, permission and attachment-type handling to BottomManualInputView and
 * reports results to an OnUserInputListener. Tapping send passes the trimmed text out and clears
 * the box. An attachment request asks for permission under code 1002, and a grant launches the
 * shared AttachmentPicker from the host fragment with this view as its listener. Picked paths
 * become message types by extension and upload settings.
 */
package net.garrimex.ui.task.widget;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.File;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.permission.IPermissionCallback;
import net.garrimex.core.util.permission.Permission;
import net.garrimex.core.util.permission.RequestAlertHelper;
import net.garrimex.data.attachment.AttachmentPicker;
import net.garrimex.data.attachment.IAttachmentPickerListener;
import net.garrimex.ui.cs.bottom.BottomManualInputView;
import net.garrimex.utils.RegexUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class ReplyInputView extends BottomManualInputView implements IAttachmentPickerListener {

    private OnUserInputListener listener;
    /**
     * Handed to AttachmentPicker as its host on each grant.
     */
    private Fragment            hostFragment;

    public void setHostFragment(Fragment fragment) {
        hostFragment = fragment;
    }

    public void setOnUserInputListener(OnUserInputListener listener) {
        this.listener = listener;
    }

    @Override
    public Fragment getHostFragment() {
        return hostFragment;
    }

    public ReplyInputView(Context context) {
        super(context);
        // The inherited tools row may be null; only then is the tint skipped.
        if (vToolsLayout != null) {
            vToolsLayout.setBackgroundColor(Styles.getColorWithAlpha(CustomConfig.CommonSetting.upperBackgroundColor, CustomConfig.CommonSetting.upperBackgroundAlpha));
        }
        setPadding(0, 0, 0, Styles.dpToPx(context, 10));
    }

    @Override
    public void onClick(View v) {
        // super runs first, so the base view sees every click before the send check.
        super.onClick(v);
        if (v.getId() == ResResolver.getViewId("garrimex_btn_send")) {
            // Trimmed, so whitespace-only input reaches the listener as an empty string; nothing
            // checks for emptiness here.
            String msg = etInput.getText().toString().trim();
            if (listener != null) {
                listener.onUserSend(msg);
            }
            // Cleared even when no listener is set.
            etInput.setText("");
        }
    }

    @Override
    protected void requestPermission(int msgType) {
        // 1002 matches the @Permission annotation on onPermissionResult, which carries msgType
        // back.
        requestPermission(1002, msgType);
    }

    @SuppressWarnings("unused")
    @Permission(requestCode = 1002)
    private void onPermissionResult(Permission.Result result, IPermissionCallback callback, int msgType) {
        switch (result) {
            case GRANTED:
            // NONE is handled like GRANTED and opens the picker.
            case NONE:
                AttachmentPicker.INSTANCE.setPickerHost(hostFragment).setAttachmentPickerListener(this).launchPicker(msgType);
                break;
            case DENIED:
            case RATIONAL:
            case GO_SETTING:
                // Every refusal outcome goes to the same alert helper along with the callback.
                RequestAlertHelper.showPermissionDeniedAlert(getContext(), result, callback);
                break;
        }
    }

    @Override
    protected int getMsgTypeByPath(String path) {
        // analyse the attachment type: 2 image, 3 video, 4 file, -1 unsupported
        int msgType = -1;
        // Example: photo.HEIC with image upload on passes this case-insensitive match but not the
        // narrower one, so it becomes 4 even if file upload is off.
        if (CustomConfig.UploadLimit.isImageEnableUploading && RegexUtil.isMatch(path, "(?i).+\\.(png|jpg|jpeg|gif|heic|bmp)$")) {
            msgType = RegexUtil.isMatch(path, "(?i).+\\.(png|jpg|jpeg|gif)$") ? 2 : 4;
        } else if (CustomConfig.UploadLimit.isVideoEnableUploading && RegexUtil.isMatch(path, "(?i).+\\.(mp4|avi|3gp|mov|mpeg|mpg|m4v|webm|mkv|rmvb|mov|wmv|flv)$")) {
            // clip.mov is a video here but outside the 3 subset, so it is sent as 4.
            msgType = RegexUtil.isMatch(path, "(?i).+\\.(mp4|3gp|mkv|webm)$") ? 3 : 4;
        } else if (CustomConfig.UploadLimit.isFileEnableUploading && isSupportedFileType(path)) {
            // other file type
            msgType = 4;
        }
        return msgType;
    }

    @Override
    protected void onMessageTypeConfirmed(int msgType, File file) {
        // A null file or missing listener drops the attachment silently.
        if (file != null && listener != null) {
            listener.onUserConfirmAttachment(msgType, file);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public interface OnUserInputListener {
        void onUserSend(String text);

        void onUserConfirmAttachment(int msgType, File file);
    }

}
