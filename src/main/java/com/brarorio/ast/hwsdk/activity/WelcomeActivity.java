/*
 * Shows a cancelable welcome dialog near the top of the screen. It displays the current user's id
 * and the nickname of each bound Facebook, Google or LINE account. User data comes from the
 * UserInfo held by AstGamePlatform. The activity finishes when the dialog is cancelled or when the
 * timer started in onStart fires after 1500 ms. BaseActivity.onDestroy then dismisses the dialog.
 */
package com.brarorio.ast.hwsdk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.CollectionUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎界面，展示登录用户信息
 *
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new Dialog(WelcomeActivity.this, getResIdByName(this,RES_STYLE, "ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setContentView(getResIdByName(this,RES_LAYOUT, "ast_mob_sdk_welcome"));
        // Back or a touch outside cancels the dialog, and the cancel listener set after show turns
        // that into finishing the activity.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP);
        // With TOP gravity, y is an offset in raw pixels from the top edge and is not scaled by
        // density.
        lp.y = 100;//设置Dialog距离顶部的距离
        dialogWindow.setAttributes(lp);

        // 设置用户信息
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        // With no UserInfo the dialog still shows, carrying whatever text the layout defines.
        if (userInfo != null) {
            boolean isBind = !CollectionUtil.isEmpty(userInfo.getDsfInfos());
            // A user with at least one third-party account entry gets the user prefix, otherwise
            // the guest prefix. The text reads prefix, then user id, then the welcome suffix, all
            // from string resources.
            String stringKey = isBind ? "ast_mob_sdk_usercenter_user" : "ast_mob_sdk_usercenter_guest";
            String displayText = getStringByName(this,stringKey) + userInfo.getUserId() + getStringByName(this,"ast_mob_sdk_usercenter_welcome");
            TextView textView = (TextView)dialog.findViewById(getResIdByName(this,RES_ID, "username"));
            textView.setText(displayText);

            if (isBind) {
                List<DsfInfo> dsfInfos = userInfo.getDsfInfos();
                // Types match case-sensitively and any other type is ignored. If two entries share
                // a type, the later nickname overwrites the earlier one in the same view.
                for (DsfInfo dsfInfo : dsfInfos) {
                    if (dsfInfo.getType().equals("facebook")) {
                        dialog.findViewById(getResIdByName(this,RES_ID, "fb_layout")).setVisibility(View.VISIBLE);
                        textView = (TextView)dialog.findViewById(getResIdByName(this,RES_ID, "fb_name"));
                        textView.setText(dsfInfo.getNickname());
                    } else if (dsfInfo.getType().equals("google")) {
                        dialog.findViewById(getResIdByName(this,RES_ID, "gg_layout")).setVisibility(View.VISIBLE);
                        textView = (TextView)dialog.findViewById(getResIdByName(this,RES_ID, "gg_name"));
                        textView.setText(dsfInfo.getNickname());
                    } else if (dsfInfo.getType().equals("line")) {
                        dialog.findViewById(getResIdByName(this,RES_ID, "line_layout")).setVisibility(View.VISIBLE);
                        textView = (TextView)dialog.findViewById(getResIdByName(this,RES_ID, "line_name"));
                        textView.setText(dsfInfo.getNickname());
                    }
                }
            }
        }
        dialog.show();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new timer starts on every onStart, so returning to the activity schedules finish
        // again; 1500 ms is the display time. Each timer ends its thread once it has fired.
        final Timer timer = new Timer();
        // java.util.Timer runs this task on its own background thread, not on the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
                timer.cancel();
            }
        }, 1500);
    }
}
