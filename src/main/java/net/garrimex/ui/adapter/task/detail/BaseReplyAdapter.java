/*
 * Binds the common parts of reply rows in a task's reply list, and each subclass claims rows by
 * message type and binds its own views after calling convert here. convert sets the sender
 * portrait, the formatted time and the retry button. The retry handler resends a failed message by
 * uploading the file named in its content and reports each state change to the
 * OnReplyEventListener. Retry clicks do nothing until setOnReplyEventListener has been called.
 */
package net.garrimex.ui.adapter.task.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.task.ReplyMessage;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.widget.GarriMexLoadingImageView;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.UploadFileHelper;

public class BaseReplyAdapter implements ItemViewDelegate<ReplyMessage> {
    protected Context mContext;
    protected Fragment mFragment;
    /**
     * Null until setOnReplyEventListener is called; while null, the retry click handler returns
     * without changing the message.
     */
    protected TaskReplyListAdapter.OnReplyEventListener mEventListener;

    public BaseReplyAdapter(Context context, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    public void setOnReplyEventListener(TaskReplyListAdapter.OnReplyEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public int getItemViewLayoutId() {
        // Zero here and false below mean the base class matches no rows; each subclass overrides
        // both with its own layout name and message type.
        return 0;
    }

    @Override
    public boolean isForViewType(ReplyMessage item, int position) {
        return false;
    }

    @Override
    public void convert(ViewHolder holder, ReplyMessage message, int position) {
        // The portrait image and its fallback drawable name switch on the same reply-type check,
        // so type 2 gets the manual-support portrait and every other type gets the user portrait.
        ImageView profileIV = (ImageView) holder.getView(getViewId("garrimex_iv_portrait"));

        // reply type 2 is a reply from a human agent
        Styles.loadIcon(profileIV, message.getReplyType() == 2 ?
                CustomConfig.CustomerService.csManualSupportPortrait : CustomConfig.CustomerService.csUserPortrait,
                true, message.getReplyType() == 2 ? "garrimex_svg_portrait_admin" : "garrimex_svg_portrait_user");

        TextView updateTimeTV = (TextView) holder.getView(getViewId("garrimex_tv_time"));
        // The time is drawn at 30% of the configured text color, at size 12.
        Styles.reRenderTextView(updateTimeTV, DateFormatUtil.dateFormat(message.getTimeStamp(), null), Styles.getColorWithAlpha(CustomConfig.CommonSetting.textColor, 0.3), true, 12);

        View retry = holder.getView(getViewId("garrimex_iv_msg_retry"));
        // The null check lets layouts without a retry view still bind. The button shows only for
        // status 3, which the retry flow below also sets when an upload comes back empty.
        if (retry != null) {
            retry.setVisibility(message.getMsgStatus() == 3 ? View.VISIBLE : View.GONE);
            retry.setOnClickListener(getRetryHandler(position, message));
        }
    }

    /**
     * Position and message are captured when the view is bound. If the list shifts before the
     * click, the position is the old one, so the listener finds the row by the message.
     */
    protected View.OnClickListener getRetryHandler(final int position, final ReplyMessage message) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener != null) {
                    // The fresh timestamp and status 2 are set and reported before the upload
                    // starts, so the row can show the message as sending at once.
                    message.setTimeStamp(System.currentTimeMillis());
                    message.setMsgStatus(2);
                    mEventListener.onRetrySendingMessage(position, message);
                    // The listener is registered on the shared UploadFileHelper.INSTANCE, and the
                    // upload reads the message content as a local file path.
                    UploadFileHelper.INSTANCE.setOnUploadFileListener(new UploadFileHelper.OnUploadFileListener() {
                        @Override
                        public void onFileUploaded(String url) {
                            // A null or empty URL counts as failure: content keeps the local path
                            // and status becomes 3, which shows retry again. Otherwise content
                            // becomes the returned URL and status 1, so the event listener is
                            // called twice per retry.
                            boolean success = !TextUtils.isEmpty(url);
                            message.setContent(success ? url : message.getContent());
                            message.setMsgStatus(success ? 1 : 3);
                            mEventListener.onRetrySendingMessage(position, message);
                        }
                    }).performUpload(new File(message.getContent()));
                }
            }
        };
    }

    protected void loadUpImageView(ViewHolder holder, final ReplyMessage message) {
        final GarriMexLoadingImageView imageView = (GarriMexLoadingImageView) holder.getView(getViewId("garrimex_iv_holder"));
        imageView.loadIntoImageView(mContext, message);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the image is still loading are ignored; after that the preview opens
                // with the message content as its source.
                if (imageView.isLoading()) {
                    return;
                }
                PreviewActivity.startAct(mFragment, PreviewInfo.get(message.getContent()));
            }
        });
    }

    protected int getViewId(String resIdName) {
        return ResResolver.getViewId(resIdName);
    }

    @Override
    public void onDataSourceUpdated(List<ReplyMessage> dataSource) {

    }
}
