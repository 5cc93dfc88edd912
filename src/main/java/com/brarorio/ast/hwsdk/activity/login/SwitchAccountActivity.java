/*
 * Shows a cancelable full-height dialog where the player picks another way to sign in: quick
 * start, Facebook, Google or a saved guest account. onCreate fills a header from the platform's
 * current user. It labels that user User when they have at least one linked third-party entry and
 * Guest otherwise, and shows the Facebook or Google icon and nickname for each linked entry of
 * that type. Each choice hands off to the AstGamePlatform singleton or to AgainLoginActivity and
 * then finishes this activity, so the dialog lasts for one decision only.
 */
package com.brarorio.ast.hwsdk.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

public class SwitchAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // This has to happen before super.onCreate, because the key is read there; once
            // removed, the support fragment manager restores no fragments when the activity is
            // recreated.
            savedInstanceState.remove("android:support:fragments"); // 不恢复保存的Fragment状态
        }
        super.onCreate(savedInstanceState);
        dialog = new Dialog(this, getResIdByName(this, "style", "ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setContentView(getResIdByName(this, "layout", "ast_mob_sdk_switch_account"));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        if (userInfo != null) {
            // isBind is true when the user has at least one linked entry. For user id 42 with one
            // entry the header reads "last login:User42", and with none it reads "last
            // login:Guest42".
            boolean isBind = !CollectionUtil.isEmpty(userInfo.getDsfInfos());
            String username = (isBind ? "last login:User" : "last login:Guest") + userInfo.getUserId();
            TextView view = dialog.findViewById(getResIdByName(this, "id", "last_login_user"));
            view.setText(username);
            view.setVisibility(View.VISIBLE);
            if (isBind) {
                // Only entries whose type is exactly "facebook" or "google" reveal UI; other types
                // are skipped. getType() must be non-null, or the equals call throws.
                for (DsfInfo info : userInfo.getDsfInfos()) {
                    if (info.getType().equals("facebook")) {
                        dialog.findViewById(getResIdByName(this, "id", "facebook_bind_icon")).setVisibility(View.VISIBLE);
                        TextView viewFaceBookNickname = dialog.findViewById(getResIdByName(this, "id", "facebook_nickname"));
                        viewFaceBookNickname.setVisibility(View.VISIBLE);
                        viewFaceBookNickname.setText(info.getNickname());
                    } else if (info.getType().equals("google")) {
                        dialog.findViewById(getResIdByName(this, "id", "google_bind_icon")).setVisibility(View.VISIBLE);
                        TextView viewGoogleNickname = dialog.findViewById(getResIdByName(this, "id", "google_nickname"));
                        viewGoogleNickname.setVisibility(View.VISIBLE);
                        viewGoogleNickname.setText(info.getNickname());
                    }
                }
            }
        }

        dialog.show();

        // Back press and outside tap both cancel the dialog. Here that becomes a simulated click
        // on the back icon, so cancelling runs the same close() path as tapping the icon.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.findViewById(getResIdByName(SwitchAccountActivity.this, "id", "ast_back_icon")).callOnClick();
            }
        });

        // Hides the guest link when no guest accounts are saved. guest() still checks the list
        // again at click time.
        if (CollectionUtil.isEmpty(GameUtils.getGuests(this))) {
            dialog.findViewById(getResIdByName(this, "id", "guest")).setVisibility(View.GONE);
        }

        TextView tvGuest = dialog.findViewById(getResIdByName(this, "id", "guest"));
        TextPaint tp = tvGuest.getPaint();
        // setFlags replaces the paint's whole flag set, so the guest text draws underlined with
        // every other paint flag cleared.
        tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        dialog.findViewById(getResIdByName(this, "id", "guest")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guest(v);
            }
        });
        dialog.findViewById(getResIdByName(this, "id", "ast_back_icon")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(v);
            }
        });
        dialog.findViewById(getResIdByName(this, "id", "quick_start")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(v);
            }
        });
        dialog.findViewById(getResIdByName(this, "id", "facebook_layout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fbLogin(v);
            }
        });
        dialog.findViewById(getResIdByName(this, "id", "google_layout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLogin(v);
            }
        });

    }

    public void close(View v) {
        // Finishes without calling any login, so the caller gets no new session from this path.
        finish();
    }

    public void login(View v) {
        // The platform call gets this activity and runs before finish(), so the login is started
        // while the activity still exists.
        AstGamePlatform.getInstance().login(this);
        finish();
    }

    public void fbLogin(View v) {
        // Passes the application context, not this activity, because the activity finishes on the
        // next line.
        AstGamePlatform.getInstance().facebookLogin(this.getApplicationContext(), null);
        finish();
    }

    public void googleLogin(View v) {
        AstGamePlatform.getInstance().googleLogin(this.getApplicationContext(), null);
        finish();
    }

    public void guest(View v) {
        // Reads the saved guests again instead of trusting the earlier visibility check; an empty
        // list makes the click do nothing.
        List<GameAccount> guests = GameUtils.getGuests(this);
        if (CollectionUtils.isEmpty(guests)) {
            return;
        }
        Intent intent = new Intent(this, AgainLoginActivity.class);
        // NEW_TASK lets AgainLoginActivity start on its own task, separate from this one, which
        // finishes right away.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The cast requires getGuests to return an ArrayList whose elements are Parcelable; any
        // other list type throws ClassCastException here.
        intent.putParcelableArrayListExtra("accounts", (ArrayList<? extends Parcelable>) guests);
        // autoLogin false makes AgainLoginActivity show the accounts instead of signing one in by
        // itself.
        intent.putExtra("autoLogin", false);
        startActivity(intent);
        finish();
    }
}
