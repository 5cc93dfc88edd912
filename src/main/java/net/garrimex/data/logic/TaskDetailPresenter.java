/*
 * Turns the detail screen's actions into helpdesk requests and feeds replies back to the
 * TaskDetailFragment on the main thread. Only loading the ticket and rating call the view back;
 * replies and helpful votes are sent without waiting for an answer. Each callback first checks
 * that the fragment is still added, so a reply arriving after the screen is gone is ignored.
 */
package net.garrimex.data.logic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.garrimex.data.model.task.ReplyMessage;
import net.garrimex.data.model.task.TaskDetailEntity;
import net.garrimex.ui.task.detail.TaskDetailFragment;

/**
 * A ticket's content and replies, and what the player sends about it: replies, a rating and
 * helpful votes.
 */
public class TaskDetailPresenter {
    private final TaskDetailFragment view;

    public TaskDetailPresenter(TaskDetailFragment view) {
        this.view = view;
    }

    /**
     * Arguments alternate key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException. LinkedHashMap keeps the order, so form("code", "A1",
     * "content", "hi") is encoded as code=A1&content=hi.
     */
    private static Map<String, String> form(String... pairs) {
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return form;
    }

    public void requestTaskContent(String taskCode) {
        HelpdeskClient.request("GET", "ticket", form("code", taskCode), null, new HelpdeskClient.Callback() {
            @Override
            public void onReply(JSONObject reply) {
                // A reply without a ticket object is treated like a failure and leaves the screen
                // as it is.
                if (reply == null || reply.optJSONObject("ticket") == null || !view.isAdded()) {
                    return;
                }
                List<ReplyMessage> replies = new ArrayList<>();
                JSONArray array = reply.optJSONArray("replies");
                // A missing replies array yields an empty list instead of skipping the refresh.
                for (int i = 0; array != null && i < array.length(); i++) {
                    replies.add(new ReplyMessage(array.optJSONObject(i)));
                }
                view.refreshTaskContent(new TaskDetailEntity(reply.optJSONObject("ticket")), replies);
            }
        });
    }

    public void onUserReply(String taskCode, String content, String replyFormat) {
        HelpdeskClient.request("POST", "reply", form("code", taskCode, "content", content, "format", replyFormat), null, null);
    }

    public void onUserEvaluate(String taskCode, int rating, String resolving, String feedback) {
        HelpdeskClient.request("POST", "rate", form("code", taskCode, "rating", String.valueOf(rating), "resolving", resolving,
                "feedback", feedback), null, new HelpdeskClient.Callback() {
            @Override
            public void onReply(JSONObject reply) {
                // The rating is marked as sent only when the server answered with JSON.
                if (reply != null && view.isAdded()) {
                    view.updateRatingStatus(true);
                }
            }
        });
    }

    public void onUserFeedback(String taskCode, boolean isHelpful, int count) {
        HelpdeskClient.request("POST", "feedback", form("code", taskCode, "helpful", String.valueOf(isHelpful),
                "count", String.valueOf(count)), null, null);
    }

    /** The player's rating as a row of the reply list. */
    public ReplyMessage buildEvaluationMessage(int rating, String feedback, long timeMillis) {
        // Reply type 3 and message type 5 make it the player's side and an evaluation, by
        // ReplyMessage's types; the status keeps its default of 1, sent.
        ReplyMessage message = new ReplyMessage();
        message.setReplyType(3);
        message.setMsgType(5);
        message.setStar(rating);
        message.setContent(feedback);
        message.setTimeStamp(timeMillis);
        return message;
    }
}
