/*
 * Fills a RecyclerView with invited-friend rows, each showing a nickname, a background that
 * reflects whether the friend is selected, an optional role level and name, and an avatar. Views
 * and drawables are found through BaseActivity.getResIdByName. Avatars load through BitmapUtil on
 * a shared thread pool, and each load is tagged so that a recycled row shows only its newest
 * image. Row clicks go to the listener set with setOnItemClickListener.
 */
package com.brarorio.ast.hwsdk.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.pojo.InviteFriend;
import com.brarorio.ast.hwsdk.util.BitmapUtil;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.StringUtil;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class InviteFriendAdapter extends RecyclerView.Adapter<InviteFriendAdapter.ViewHolder>{
    private final static String TAG = "InviteFriendAdapter";
    /**
     * One pool shared by every adapter instance, so up to four avatars load concurrently.
     */
    private static final Executor executor = Executors.newFixedThreadPool(4);
    /**
     * The friend list is stored as given, not copied, so the caller's later changes to it show up
     * in getItemCount and binding.
     */
    private Activity activity;
    private List<InviteFriend> friends;
    private OnItemClickListener onItemClickListener;

    public InviteFriendAdapter(Activity activity, List<InviteFriend> friends){
        this.activity = activity;
        this.friends = friends;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Passing the parent with attach false applies the parent's layout params while leaving
        // RecyclerView to attach the row itself.
        View view = LayoutInflater.from(activity).inflate(BaseActivity.getResIdByName(activity, "layout", "ast_mob_sdk_invite_friend_item"), parent, false);
        final ViewHolder holder = new ViewHolder(view, activity);
        holder.friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so setOnItemClickListener must be
                // called before any row can be clicked.
                onItemClickListener.onItemClick(parent, holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        InviteFriend friend = friends.get(position);
        holder.nameView.setText(friend.getNickname());
        if(friend.isSelected()){
            holder.friendLayout.setBackgroundResource(BaseActivity.getResIdByName(activity, "drawable", "ast_mob_sdk_invite_friend_selected"));
        } else {
            holder.friendLayout.setBackgroundResource(BaseActivity.getResIdByName(activity, "drawable", "ast_mob_sdk_invite_friend"));
        }
        // Role details are shown only for friends with a player id. INVISIBLE keeps the space, so
        // rows with and without a role stay the same height.
        if(!StringUtil.isEmpty(friend.getPlayerId())){
            holder.levelView.setText(""+friend.getLevel());
            holder.roleView.setText(friend.getRoleName());
            holder.roleLayout.setVisibility(View.VISIBLE);
        } else {
            holder.roleLayout.setVisibility(View.INVISIBLE);
        }

        // A new task is started on each bind; the avatar view is tagged with the latest one, so an
        // earlier, slower load for a recycled holder is dropped.
        AsyncTask<String, Void, Bitmap> asyncTask = new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                try {
                    super.onPostExecute(bitmap);
                    // Only the task currently tagged on this avatar view may set the image. A
                    // slower earlier load for a recycled holder finds a different tag and is
                    // dropped.
                    if (holder.avatarView.getTag() == this) {
                        holder.avatarView.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "setImageBitmap", e);
                }
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                // params[0] is the avatar and params[1] is the dsf id, in the order they are
                // passed to executeOnExecutor below.
                return BitmapUtil.getInstance().loadImageFromCache(params[0], params[1]);
            }
        };
        // The tag is set before the task starts, so the check in onPostExecute sees this task as
        // the latest.
        holder.avatarView.setTag(asyncTask);
        // Using the shared pool instead of AsyncTask's default serial executor lets several
        // avatars download at once.
        asyncTask.executeOnExecutor(executor, friend.getAvatar(), friend.getDsfId());
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from InviteFriend.hashCode, so two friends with equal hashes get the same id.
        return friends.get(position).hashCode();
    }

    /**
     * Looks up each row's views by resource name once, when the row is created, so binding does
     * not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView avatarView;
        TextView levelView;
        TextView roleView;
        Activity holderActivity;
        public LinearLayout friendLayout;
        RelativeLayout roleLayout;
        View itemView;

        public ViewHolder(View itemView, Activity holderActivity) {
            super(itemView);
            this.itemView = itemView;
            this.holderActivity = holderActivity;
            this.nameView = (TextView) itemView.findViewById(BaseActivity.getResIdByName(holderActivity, "id", "name_view"));
            this.avatarView = (ImageView) itemView.findViewById(BaseActivity.getResIdByName(this.holderActivity, "id", "avatar_view"));
            this.friendLayout = (LinearLayout) itemView.findViewById(BaseActivity.getResIdByName(holderActivity, "id", "friend_layout"));
            this.roleLayout = (RelativeLayout) itemView.findViewById(BaseActivity.getResIdByName(this.holderActivity, "id", "role_layout"));
            this.levelView = (TextView) itemView.findViewById(BaseActivity.getResIdByName(holderActivity, "id", "role_level"));
            this.roleView = (TextView) itemView.findViewById(BaseActivity.getResIdByName(holderActivity, "id", "role_name"));
        }
    }

    /**
     * Implemented by the caller, which gets the RecyclerView and the clicked holder and can read
     * the holder's position from it.
     */
    public interface OnItemClickListener {

        void onItemClick(ViewGroup parent, ViewHolder holder);
    }
}
