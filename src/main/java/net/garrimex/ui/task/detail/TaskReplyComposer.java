/*
 * Shows the reply input as a full-width dialog that opens from the bottom, and turns what the user
 * enters into ReplyMessage objects for its OnUserReplyListener. Text is passed on once. An
 * attachment is passed on twice: first with status 2 when it is chosen, and again with status 1 or
 * 3 when its upload ends, both times with the same timestamp so the listener can match them. The
 * dialog is dismissed after either kind of input, and dismissing it recycles the shared permission
 * helper.
 */
package net.garrimex.ui.task.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.ui.dialog.AlertDialog;
import net.garrimex.core.util.permission.GarriMexPermissions;
import net.garrimex.data.model.task.ReplyMessage;
import net.garrimex.ui.task.widget.ReplyInputView;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.UploadFileHelper;

public class TaskReplyComposer implements DialogInterface.OnDismissListener, ReplyInputView.OnUserInputListener {
    /**
     * Replaced on each showReplyComposer call; the send methods dismiss only the latest dialog.
     */
    private AlertDialog dialog;
    private OnUserReplyListener onUserReplyListener;

    public void setOnUserReplyListener(OnUserReplyListener listener) {
        this.onUserReplyListener = listener;
    }

    public void showReplyComposer(TaskDetailFragment fragment, Context context) {
        ReplyInputView replyInputView = new ReplyInputView(context);
        replyInputView.setHostFragment(fragment);
        replyInputView.setOnUserInputListener(this);
        dialog = new AlertDialog.Builder(context)
                .setContentView(replyInputView)
                .fromBottom(true)
                .setCancelableOntheOutside(true)
                .fullWidth()
                .create();
        View llInput = dialog.findViewById(ResResolver.getViewId("garrimex_ll_input"));
        llInput.setBackgroundColor(Styles.getColorWithAlpha(CustomConfig.CommonSetting.upperBackgroundColor, 1.0));
        Window dialogWindow = dialog.getWindow();
        // Clearing these two flags lets the dialog window take focus and the soft keyboard, and
        // the soft input mode asks for the keyboard to be shown when the dialog opens.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        GarriMexPermissions.getInstance().recycle();
    }

    @Override
    public void onUserSend(String content) {
        // Empty text or a missing listener sends nothing, but the dialog is still dismissed.
        if (this.onUserReplyListener != null && !TextUtils.isEmpty(content)) {
            ReplyMessage replyMessage = new ReplyMessage();
            replyMessage.setReplyType(3);
            replyMessage.setTimeStamp(System.currentTimeMillis());
            replyMessage.setContent(content);
            onUserReplyListener.onUserReply(replyMessage);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onUserConfirmAttachment(final int msgType, final File file) {
        final ReplyMessage fileMsg = new ReplyMessage();
        fileMsg.setReplyType(3);
        fileMsg.setMsgStatus(2);
        // The timestamp is the key the listener uses to find this row again when the upload ends;
        // until then the content is the local file path.
        fileMsg.setTimeStamp(System.currentTimeMillis());
        fileMsg.setContent(file.getPath());
        fileMsg.setMsgType(msgType);
        fileMsg.setFileInfo(file.getName(), file.length());
        onUserReplyListener.onUserReply(fileMsg);
        UploadFileHelper.INSTANCE.setOnUploadFileListener(new UploadFileHelper.OnUploadFileListener() {
            @Override
            public void onFileUploaded(String url) {
                // An empty or null URL counts as failure: status 3 keeps the local path, and
                // status 1 replaces it with the URL.
                boolean isSuccess = !TextUtils.isEmpty(url);
                fileMsg.setMsgStatus(isSuccess ? 1 : 3);
                fileMsg.setContent(isSuccess ? url : fileMsg.getContent());
                fileMsg.setMsgType(msgType);
                if (onUserReplyListener != null) {
                    onUserReplyListener.onUserReply(fileMsg);
                }
            }
        }).performUpload(file);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnUserReplyListener {
        void onUserReply(ReplyMessage replyMessage);
    }
}
