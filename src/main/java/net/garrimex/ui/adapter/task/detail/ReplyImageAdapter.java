/*
 * Binds image reply rows, those with message type 2: rows still sending get a reset placeholder,
 * and all other rows load the image and open a preview on tap.
 */
package net.garrimex.ui.adapter.task.detail;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.task.ReplyMessage;
import net.garrimex.ui.widget.GarriMexLoadingImageView;
import net.garrimex.utils.ResResolver;

public class ReplyImageAdapter extends BaseReplyAdapter {

    public ReplyImageAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_task_reply_image");
    }

    @Override
    public boolean isForViewType(ReplyMessage item, int position) {
        return item.getMsgType() == 2;
    }

    @Override
    public void convert(ViewHolder holder, final ReplyMessage message, int position) {
        super.convert(holder, message, position);

        // This repeats the base retry binding without a null check, so the image layout must
        // contain the retry view.
        View retry = holder.getView(getViewId("garrimex_iv_msg_retry"));
        retry.setVisibility(message.getMsgStatus() == 3 ? View.VISIBLE : View.GONE);
        retry.setOnClickListener(getRetryHandler(position, message));

        // While sending, the image is only reset and loadUpImageView is skipped, so no load or
        // preview click is set up until the status changes and the row is bound again.
        if (message.getMsgStatus() == 2) {
            GarriMexLoadingImageView uploadingImageView = (GarriMexLoadingImageView) holder.getView(getViewId("garrimex_iv_holder"));
            uploadingImageView.resetStatus();
            return;
        }

        loadUpImageView(holder, message);
    }

}
