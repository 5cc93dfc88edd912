/*
 * Shows one task, picked by the task_code argument: its status steps, creation time and rich-text
 * content, the reply thread, a reply button and a rating prompt. initEventAndData styles the views
 * and asks the presenter for the task, and refreshTaskContent fills them in from the result.
 * Replies come from TaskReplyComposer into onUserReply, which adds or updates rows in the reply
 * adapter and passes messages with status 1 to the presenter; an attachment row is matched by
 * timestamp when its upload ends. Ratings and helpful/unhelpful feedback reach the presenter
 * through onClick and onEvaluated, keyed by the same taskCode.
 */
package net.garrimex.ui.task.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.ui.BaseFragment;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.permission.GarriMexPermissions;
import net.garrimex.data.attachment.AttachmentPicker;
import net.garrimex.data.event.SearchViewVisibilityChangeEvent;
import net.garrimex.data.event.UpdateTitleEvent;
import net.garrimex.data.logic.TaskDetailPresenter;
import net.garrimex.data.model.task.ReplyMessage;
import net.garrimex.data.model.task.TaskDetailEntity;
import net.garrimex.ui.adapter.task.detail.TaskReplyListAdapter;
import net.garrimex.ui.adapter.task.widget.EvaluateTicketView;
import net.garrimex.ui.task.helper.EvaluateTicketHelper;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.ui.widget.StepView;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.DebounceHelper;
import net.garrimex.utils.FastClickValidator;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.RichTextSlicer;
import net.garrimex.utils.Styles;
import net.garrimex.utils.UploadFileHelper;

public class TaskDetailFragment extends BaseFragment<TaskDetailPresenter> implements
        View.OnClickListener,
        TaskReplyListAdapter.OnReplyEventListener,
        TaskReplyComposer.OnUserReplyListener,
        EvaluateTicketView.OnGarriMexEvaluateViewListener {

    /**
     * Read from the arguments in getBundleBeforeDataPrepared; it is an empty string when the key
     * is absent, and it is passed to every presenter call.
     */
    private String taskCode;
    private StepView stepView;
    private RecyclerView rvReplyList;
    private TaskReplyListAdapter replyListAdapter;
    /**
     * Created once in initEventAndData and reused for each reply dialog.
     */
    private TaskReplyComposer replyComposer;
    private GarriMexButton btnReply;
    private EvaluateTicketView evaluateView;
    private LinearLayout llEvaluate;
    private TextView tvTaskTime;
    private LinearLayout llTaskContent;

    public static TaskDetailFragment newInstance(Bundle args) {
        TaskDetailFragment fragment = new TaskDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleBeforeDataPrepared(Bundle bundle) {
        EventBus.getDefault().post(new SearchViewVisibilityChangeEvent(false));
        taskCode = bundle.getString("task_code", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(
                new UpdateTitleEvent(1, null, ResResolver.getString("garrimex_my_task")));
    }

    @Override
    protected void initEventAndData(View root) {
        replyComposer = new TaskReplyComposer();
        RelativeLayout headerView = get("garrimex_rl_status");
        TextView headerTitle = get("garrimex_tv_status_title");
        stepView = get("garrimex_step_view");
        evaluateView = get("garrimex_v_evaluate");
        evaluateView.setOnGarriMexEvaluateViewListener(this);
        RelativeLayout replyListLayout = get("garrimex_rl_reply");
        TextView replyListTitle = get("garrimex_tv_reply_title");
        rvReplyList = get("garrimex_rv_reply");
        btnReply = get("garrimex_btn_reply");
        RelativeLayout taskLayout = get("garrimex_rl_task");
        TextView taskTitleView = get("garrimex_tv_task_title");
        tvTaskTime = get("garrimex_tv_task_time");
        llTaskContent = get("garrimex_ll_task_content");

        // The header, reply and task sections share one background built from the configured upper
        // color and alpha.
        int backColorWithAlpha = Styles.getColorWithAlpha(CustomConfig.CommonSetting.upperBackgroundColor,
                CustomConfig.CommonSetting.upperBackgroundAlpha);
        headerView.setBackground(Styles.getDrawable(backColorWithAlpha, 0));
        replyListLayout.setBackground(Styles.getDrawable(backColorWithAlpha, 0));
        taskLayout.setBackground(Styles.getDrawable(backColorWithAlpha, 0));

        int textColor = Color.parseColor(CustomConfig.CommonSetting.textColor);
        Styles.reRenderTextView(headerTitle, ResResolver.getString("garrimex_task_status"), textColor);
        Styles.reRenderTextView(replyListTitle, ResResolver.getString("garrimex_reply_content"), textColor);
        Styles.reRenderTextView(taskTitleView, ResResolver.getString("garrimex_task_content"), textColor);

        // Vertical scrolling is switched off for the reply list, and reverse layout places the
        // first adapter item at the bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setReverseLayout(true);
        rvReplyList.setLayoutManager(layoutManager);
        replyListAdapter = new TaskReplyListAdapter(getContext(), this);
        replyListAdapter.setOnReplyEventListener(this);
        rvReplyList.setAdapter(replyListAdapter);

        btnReply.useSmallSize().setText(ResResolver.getString("garrimex_reply"));
        btnReply.setOnClickListener(this);

        llEvaluate = get("garrimex_ll_rate");
        llEvaluate.setBackgroundColor(Styles.getColorWithAlpha(CustomConfig.CommonSetting.upperBackgroundColor,
                CustomConfig.CommonSetting.upperBackgroundAlpha));
        TextView tvEvaluate = get("garrimex_tv_invite_rate");
        Styles.reRenderTextView(tvEvaluate, CustomConfig.InitSetting.csInviteEvaluate);
        final AppCompatButton btnRate = get("garrimex_btn_go_rate");
        btnRate.setText(ResResolver.getString("garrimex_rate_button"));
        int interactElementTextColor = Color.parseColor(CustomConfig.CommonSetting.interactElementTextColor);
        btnRate.setBackground(Styles.getDrawable(interactElementTextColor, 8));
        btnRate.setOnClickListener(this);

        // The task is requested only after every view that refreshTaskContent writes to has been
        // found.
        mPresenter.requestTaskContent(taskCode);
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_task_detail");
    }

    public void refreshTaskContent(TaskDetailEntity taskDetailEntity, List<ReplyMessage> replyMessages) {
        stepView.update(taskDetailEntity.getStayTime(), taskDetailEntity.getStatusList(), taskDetailEntity.getStatus(),
                CustomConfig.CommonSetting.interactElementTextColor);
        // The reply button is hidden once the step view reports the task as finished.
        btnReply.setVisibility(stepView.isFinished() ? View.GONE : View.VISIBLE);

        evaluateView.setVisibility(taskDetailEntity.isShowFeedback() ? View.VISIBLE : View.GONE);
        evaluateView.setupView(taskDetailEntity.isViolationSla(), taskDetailEntity.getBadFeedbackNum(),
                taskDetailEntity.getGoodFeedbackNum());
        replyListAdapter.update(replyMessages);

        Styles.reRenderTextView(tvTaskTime, DateFormatUtil.dateFormat(taskDetailEntity.getCreateTime(), null));
        llTaskContent.addView(RichTextSlicer.getRichTextView(getContext(), this, taskDetailEntity.getContent()));
        // The rating prompt is updated only for finished tasks; for other tasks llEvaluate keeps
        // whatever visibility it already has.
        if (taskDetailEntity.isTaskFinished()) {
            updateRatingStatus(taskDetailEntity.isEvaluate());
        }
    }

    @Override
    public void onRetrySendingMessage(int position, ReplyMessage msg) {
        // A message with status 2 is removed from the row it holds now, which may differ from the
        // position it was bound at; onUserReply then adds it again.
        if (msg.getMsgStatus() == 2) {
            replyListAdapter.remove(replyListAdapter.getDataList().indexOf(msg));
        }
        this.onUserReply(msg);
    }

    @Override
    public void onClick(View v) {
        // Only the reply button is guarded by FastClickValidator, with 0.5 as its argument; the
        // composer's listener is set right after the dialog is shown, before any input can be
        // sent.
        if (FastClickValidator.validate(0.5F) && v.getId() == ResResolver.getViewId("garrimex_btn_reply")) {
            replyComposer.showReplyComposer(this, getContext());
            replyComposer.setOnUserReplyListener(this);
        }
        if (v.getId() == ResResolver.getViewId("garrimex_btn_go_rate")) {
            // Confirming a rating adds an evaluation message, stamped with the current time, to
            // the thread at once, and then reports the rating, resolving and feedback to the
            // presenter.
            EvaluateTicketHelper.getInstance().showRateSupport(getContext(), new EvaluateTicketHelper.OnConfirmEvaluateListener() {
                @Override
                public boolean onConfirmEvaluate(int rating, String resolving, String feedback) {
                    ReplyMessage evaluationMsg = mPresenter.buildEvaluationMessage(rating, feedback, System.currentTimeMillis());
                    replyListAdapter.update(evaluationMsg);
                    mPresenter.onUserEvaluate(taskCode, rating, resolving, feedback);
                    return true;
                }
            });
        }
    }

    @Override
    public void onUserReply(ReplyMessage replyMsg) {
        // Attachment messages (types 2, 3, 4) are added while sending and updated in place afterwards
        if (replyMsg.getMsgType() != 2
                && replyMsg.getMsgType() != 3
                && replyMsg.getMsgType() != 4) {
            replyListAdapter.update(replyMsg);
        } else if (replyMsg.getMsgStatus() != 2) {
            // Searches from the newest end for the row with the same timestamp. For example, an
            // upload started at time T that returns a URL marks the T row 1, and a failed one
            // marks it 3; only the first match is changed.
            int size = replyListAdapter.getDataList().size() - 1;
            for (int i = size; i >= 0; i--) {
                ReplyMessage oldMsg = replyListAdapter.getDataList().get(i);
                if (oldMsg.getTimeStamp() == replyMsg.getTimeStamp()) {
                    // Status 1 stays 1, and any other value becomes 3.
                    oldMsg.setMsgStatus(replyMsg.getMsgStatus() == 1 ? 1 : 3);
                    replyListAdapter.notifyItemChanged(i);
                    break;
                }
            }
        } else {
            // Status 2 is an attachment's first appearance while its upload runs, so it is added
            // as a new row.
            replyListAdapter.update(replyMsg);
        }
        // Only messages with status 1 reach the presenter, so pending (2) and failed (3)
        // attachments are not sent; a finished upload is sent with its URL as the content.
        if (replyMsg.getMsgStatus() == 1) {
            mPresenter.onUserReply(taskCode, replyMsg.getContent(), replyMsg.getReplyFormat());
        }
    }

    /**
     * Called from refreshTaskContent for finished tasks: the prompt is hidden once the task has
     * been evaluated and shown otherwise.
     */
    public void updateRatingStatus(boolean isEvaluate) {
        llEvaluate.setVisibility(isEvaluate ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the upload listener that TaskReplyComposer registers, so an upload that finishes
        // later no longer routes a message into this fragment.
        UploadFileHelper.INSTANCE.setOnUploadFileListener(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int grantResults[]) {
        // Results go to the shared permission helper; requestCode is not passed on.
        GarriMexPermissions.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results go to the shared AttachmentPicker after the base class has handled them.
        AttachmentPicker.INSTANCE.onAttachmentRequestResult(requestCode, resultCode, data);
    }

    @Override
    public void onEvaluated(final boolean isHelpful, final int count) {
        // The feedback call is handed to DebounceHelper with 500 as its interval; isHelpful and
        // count are final so the Runnable can capture them.
        DebounceHelper.INSTANCE.debounce(new Runnable() {
            @Override
            public void run() {
                mPresenter.onUserFeedback(taskCode, isHelpful, count);
            }
        }, 500);
    }
}
