/*
 * Binds rating reply rows, those with message type 5: after the shared portrait, time and retry
 * binding, it shows the message's star count on the rating bar and its content as the evaluation
 * text.
 */
package net.garrimex.ui.adapter.task.detail;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.task.ReplyMessage;
import net.garrimex.ui.widget.GarriMexRatingBar;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class ReplyEvaluationAdapter extends BaseReplyAdapter {

    public ReplyEvaluationAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_task_reply_evaluation");
    }

    @Override
    public boolean isForViewType(ReplyMessage item, int position) {
        return item.getMsgType() == 5;
    }

    @Override
    public void convert(ViewHolder holder, ReplyMessage message, int position) {
        // Shared binding runs first, so these rows also get the portrait, time and retry handling.
        super.convert(holder, message, position);
        GarriMexRatingBar ratingBar = (GarriMexRatingBar) holder.getView(getViewId("garrimex_rating_bar"));
        ratingBar.setCurrGrade(message.getStar());
        TextView evaluationTV = (TextView) holder.getView(getViewId("garrimex_tv_evaluation"));
        Styles.reRenderTextView(evaluationTV, message.getContent());
    }
}
