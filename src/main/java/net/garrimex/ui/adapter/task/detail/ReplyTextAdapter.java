/*
 * Draws text replies. It claims every message type outside 2 to 5, so the default text type 1 and
 * any unknown type land here. After the base binding, it fills the content view in the configured
 * text color.
 */
package net.garrimex.ui.adapter.task.detail;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.task.ReplyMessage;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * Delegate for text messages, from the agent or the player.
 */
public class ReplyTextAdapter extends BaseReplyAdapter {

    public ReplyTextAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_task_reply_text");
    }

    @Override
    public boolean isForViewType(ReplyMessage item, int position) {
        // TaskReplyListAdapter asks this delegate last, so it serves as the fallback for these
        // types.
        return item.getMsgType() < 2 || item.getMsgType() > 5;
    }

    @Override
    public void convert(ViewHolder holder, ReplyMessage message, int position) {
        super.convert(holder, message, position);
        Styles.reRenderTextView((TextView) holder.getView(getViewId("garrimex_tv_content")), message.getContent(),
                Styles.getColor(CustomConfig.CommonSetting.textColor));
    }
}
