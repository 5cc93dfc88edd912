/*
 * Backs a list of account-name strings whose rows talk to the owner through a Handler. Tapping a
 * row's text sends message 1 with the row index under "selIndex". Tapping its delete image opens a
 * confirmation dialog, and only the button labelled with the delete-yes string sends message 2
 * with the index under "delIndex". Rows are recycled through a ViewHolder stored in the view's
 * tag.
 */
package com.brarorio.ast.hwsdk.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarorio.ast.hwsdk.activity.BaseActivity;

import java.util.ArrayList;

public class OptionsAdapter extends BaseAdapter{
    private Activity activity;
    /**
     * The empty list is replaced by the constructor's list, which is kept by reference.
     */
    private ArrayList<String> list = new ArrayList<>();
    private Handler handler;

    public OptionsAdapter(Activity activity, Handler handler, ArrayList<String> list){
        this.activity = activity;
        this.list = list;
        this.handler = handler;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when items before a row are removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view already carries its ViewHolder in its tag, so views are looked up only
        // when a row is first inflated.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(BaseActivity.getResIdByName(activity, "layout", "ast_mob_sdk_option_item"), null);
            holder = new ViewHolder();
            /* 得到各个控件的对象 */
            holder.textView = (TextView) view.findViewById(BaseActivity.getResIdByName(activity, "id", "item_text"));
            holder.imageView = (ImageView) view.findViewById(BaseActivity.getResIdByName(activity, "id", "delImage"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.textView.setText(list.get(position));

        // Listeners are set again on every getView so that a recycled row sends its current
        // position, not the one it was first built for.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg=new Message();
                msg.what=1;
                Bundle data=new Bundle();
                data.putInt("selIndex",position);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Message msg=new Message();
                final Bundle data=new Bundle();

                AlertDialog.Builder builder = new AlertDialog.Builder(viewGroup.getContext(), -1);
                builder.setTitle(BaseActivity.getResIdByName(activity, "string", "ast_mob_sdk_switch_delete_account"));
                // The negative button carries the "yes" label and performs the deletion, filling
                // in the message prepared when the image was tapped.
                builder.setNegativeButton(BaseActivity.getResIdByName(activity, "string", "ast_mob_sdk_switch_delete_yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 确定操作
                        data.putInt("delIndex", position);
                        msg.setData(data);
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                });
                // The "no" button has an empty handler; the dialog closes on its own and no
                // message is sent.
                builder.setPositiveButton(BaseActivity.getResIdByName(activity, "string", "ast_mob_sdk_switch_delete_no"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();
            }
        });

        return view;
    }
}
