/*
 * Binds video replies, message type 3. After the base binding, a message still being sent only
 * gets its placeholder view reset; any other status loads the image view through the base class.
 */
package net.garrimex.ui.adapter.task.detail;

import android.content.Context;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.task.ReplyMessage;
import net.garrimex.ui.widget.GarriMexLoadingImageView;
import net.garrimex.utils.ResResolver;

/**
 * Delegate for video messages (type 3), shown by a frame of the video.
 */
public class ReplyVideoAdapter extends BaseReplyAdapter {

    public ReplyVideoAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_task_reply_video");
    }

    @Override
    public boolean isForViewType(ReplyMessage item, int position) {
        return item.getMsgType() == 3;
    }

    @Override
    public void convert(ViewHolder holder, ReplyMessage message, int position) {
        super.convert(holder, message, position);
        // Status 2 means the message is still sending; the holder is reset and no load is started
        // for it.
        if (message.getMsgStatus() == 2) {
            ((GarriMexLoadingImageView) holder.getView(getViewId("garrimex_iv_holder"))).resetStatus();
            return;
        }
        loadUpImageView(holder, message);
    }
}
