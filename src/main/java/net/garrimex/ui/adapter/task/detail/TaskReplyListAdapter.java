/*
 * Keeps the reply rows in one list and routes each to the first delegate whose isForViewType
 * accepts it. That delegate's index doubles as the view type, picks the layout to inflate and
 * binds the row. A listener set here reaches every delegate, and a full update also passes the new
 * list to each delegate.
 */
package net.garrimex.ui.adapter.task.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.task.ReplyMessage;

/**
 * A ticket's replies, oldest first, each drawn by the delegate for its message type.
 */
public class TaskReplyListAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final List<ReplyMessage> dataList = new ArrayList<>();
    private final List<BaseReplyAdapter> delegates;

    public TaskReplyListAdapter(Context context, Fragment fragment) {
        // Order matters: the first match wins, and the text delegate comes last as the fallback
        // for types outside 2 to 5.
        delegates = Arrays.asList(new ReplyImageAdapter(context, fragment), new ReplyVideoAdapter(context, fragment),
                new ReplyFileAdapter(context, fragment), new ReplyEvaluationAdapter(context, fragment),
                new ReplyTextAdapter(context, fragment));
    }

    public void setOnReplyEventListener(OnReplyEventListener listener) {
        for (BaseReplyAdapter delegate : delegates) {
            delegate.setOnReplyEventListener(listener);
        }
    }

    public void update(List<ReplyMessage> messages) {
        dataList.clear();
        dataList.addAll(messages);
        for (BaseReplyAdapter delegate : delegates) {
            delegate.onDataSourceUpdated(dataList);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends one message at the end and notifies only that insert; the delegates'
     * onDataSourceUpdated is not called here.
     */
    public void update(ReplyMessage message) {
        dataList.add(message);
        notifyItemInserted(dataList.size() - 1);
    }

    public void remove(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    public List<ReplyMessage> getDataList() {
        return dataList;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(dataList.get(position), position)) {
                return i;
            }
        }
        // A message that no delegate accepts stops the list with an exception instead of showing a
        // wrong row.
        throw new IllegalStateException("no row for message type " + dataList.get(position).getMsgType());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(delegates.get(viewType).getItemViewLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder's view type is the delegate index from getItemViewType, so the delegate that
        // chose the layout also binds it.
        delegates.get(holder.getItemViewType()).convert(holder, dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public interface OnReplyEventListener {
        void onRetrySendingMessage(int position, ReplyMessage msg);
    }
}
