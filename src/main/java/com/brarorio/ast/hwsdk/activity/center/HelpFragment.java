/*
 * Shows a help page in a WebView using the URL that HelpUrlHandler returns, and handles the page's
 * buttons. Back swaps a new UserCenterFragment into fl_content, and close, present in portrait
 * only, finishes the activity. In landscape an extra button signs in through OtherBtnLoginHandler
 * with the current user's id and token; a guest user (no dsfInfos) must first type a confirmation
 * phrase into a warning dialog. A successful switch to a different account saves it, replaces the
 * platform user, notifies the logout and login listeners, opens WelcomeActivity and finishes.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brarorio.ast.hwsdk.activity.WelcomeActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.HelpUrlHandler;
import com.brarorio.ast.hwsdk.http.handler.login.OtherBtnLoginHandler;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.LogoutCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.SharedPrefUtil;
import com.brarorio.ast.hwsdk.util.ToastUtil;
import com.brarorio.ast.hwsdk.view.AstDialog;

public class HelpFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Set only in landscape and left null in portrait, so onClick checks it for null before
	 * comparing ids.
	 */
	private RelativeLayout otherButton;
	private RelativeLayout backButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String layout_id = "ast_mob_sdk_help_portrait";
		if (SdkInfoConfig.orientationType != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			layout_id = "ast_mob_sdk_help_landscape";
		}
		View view = inflater.inflate(getResIdByName(this.getActivity(), "layout", layout_id), container,false);
		if (SdkInfoConfig.orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// The close button is wired only in portrait; the landscape layout gets the other
			// button instead.
			View close = view.findViewById(getResIdByName(getActivity(), "id", "close_layout"));
			close.setOnClickListener(this);
		}else {
			otherButton = (RelativeLayout) view.findViewById(getResIdByName(getActivity(), "id", "other_btn_login_layout"));
			otherButton.setOnClickListener(this);
		}
		// backButton is wired in both layouts, so onClick can compare against it without a null
		// check.
		backButton = (RelativeLayout) view.findViewById(getResIdByName(getActivity(), "id", "back_layout"));
		backButton.setOnClickListener(this);

		final WebView webView = (WebView)view.findViewById(getResIdByName(getActivity(),"id", "help_view"));
		// The page loads asynchronously: the WebView stays empty until onSuccess runs, and on
		// failure it stays empty with no message.
		HelpUrlHandler handler = new HelpUrlHandler(SdkInfoConfig.isDebugMode, new HttpCallBack() {
			@Override
			public void onSuccess(int resultCode, String msg, Object obj) {
				String url = (String) obj;
				WebSettings webSettings = webView.getSettings();
				// JavaScript is enabled and may open windows automatically; a plain
				// WebChromeClient is attached before the URL loads.
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDefaultTextEncodingName("UTF-8");
				webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				webView.setWebChromeClient(new WebChromeClient());
				webView.loadUrl(url);
			}

			@Override
			public void onFailure(int errorCode, String msg, Object obj) {
			}
		});
		handler.post();
		return view;
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == backButton.getId()) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// Swaps a fresh UserCenterFragment into fl_content rather than popping a back stack.
			transaction.replace(getResIdByName(getActivity(), "id", "fl_content"), new UserCenterFragment());
			transaction.commit();
		} else if (otherButton != null && view.getId() == otherButton.getId()) {
			final AstGamePlatform mPlatform = AstGamePlatform.getInstance();
			// A current user with no dsfInfos entries gets the warning dialog; a user with
			// entries, or no user at all, goes straight to change.
			if (mPlatform.getUserInfo() != null && CollectionUtil.isEmpty(mPlatform.getUserInfo().getDsfInfos())) {
				final AstDialog dialog = new AstDialog(getActivity());
				dialog.setTitle(getStringByName(getActivity(), "ast_mob_sdk_common_alert_title_warn"));
				dialog.setNegative(getStringByName(getActivity(), "ast_mob_sdk_changeuser_guest_alert_cancel"), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setPositive(getStringByName(getActivity(), "ast_mob_sdk_changeuser_guest_alert_confirm"), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String need_input = getStringByName(getActivity(), "ast_mob_sdk_changeuser_guest_alert_need_input");
						// The typed text must match the localized phrase exactly, ignoring case:
						// typing it in lowercase passes, while adding a trailing space fails and
						// shows the hint toast.
						if (dialog.getHintInput().equalsIgnoreCase(need_input)) {
							dialog.dismiss();
							change(view);
						} else {
							ToastUtil.showToast(getActivity(), getStringByName(getActivity(), "ast_mob_sdk_changeuser_guest_alert_hint"));
						}
					}
				});
				dialog.setInfo(getStringByName(getActivity(), "ast_mob_sdk_changeuser_guest_alert_info"));
				dialog.setHint(getStringByName(getActivity(), "ast_mob_sdk_changeuser_guest_alert_hint"));
				dialog.show();
			} else {
				change(view);
			}
		}else if (view.getId() == getResIdByName(getActivity(), "id", "close_layout")) {//关闭。。。。。。
			getActivity().finish();
		}
	}

	/**
	 * Runs the other-button sign-in. It re-checks that the view is otherButton, so any other view
	 * does nothing, and it relies on otherButton being non-null, which onClick ensures before
	 * calling.
	 */
	private void change(View view) {
		AstGamePlatform mPlatform = AstGamePlatform.getInstance();
		UserInfo userInfo = mPlatform.getUserInfo();
		if (view.getId() == otherButton.getId()) {
            // With no current user there is no id or token to send, so only a toast is shown.
            if(userInfo != null) {
                OtherBtnLoginHandler otherBtnLoginHandler = new OtherBtnLoginHandler(userInfo.getUserId(), userInfo.getToken(), SdkInfoConfig.isDebugMode, new HttpCallBack() {
                    @Override
                    public void onSuccess(int resultCode, String msg, Object obj) {
                        UserInfo newUserInfo = (UserInfo) obj;
                        UserInfo oldUserInfo = AstGamePlatform.getInstance().getUserInfo();
                        EventUtil.log("thirdLoginSDK",newUserInfo.getUserId(), "facebook", newUserInfo.getUserId(), "success");
                        // The old user is read when the response arrives. If the returned user id
                        // matches it, nothing changes: the logged_in message is shown and the
                        // activity closes without saving or notifying.
                        if (oldUserInfo != null && oldUserInfo.getUserId().equals(newUserInfo.getUserId())) {
                            Toast toast = Toast.makeText(getActivity(), getStringByName(getActivity().getApplicationContext(), "logged_in"), Toast.LENGTH_SHORT);
                            toast.show();
                            getActivity().finish();
                            return;
                        }

                        // Accounts from this path are always saved as type 1.
                        GameAccount newAcc = new GameAccount(1, newUserInfo.getUserId(), newUserInfo.getUsername(), "", newUserInfo.getToken());

                        GameUtils.saveAccountInfo(getActivity(), newAcc);
                        AstGamePlatform.getInstance().setUserInfo(newUserInfo);
                        LogoutCallbackListener mLogoutCallBack = AstGamePlatform.getInstance().getLogoutCallbackListener();
                        // Logout of the old user is reported before login of the new one.
                        if (mLogoutCallBack != null && oldUserInfo != null) {
                            mLogoutCallBack.logoutSuccess();
                        }
                        LoginCallbackListener mLoginCallback = AstGamePlatform.getInstance().getLoginCallbackListener();
                        if (mLoginCallback != null) {
                            mLoginCallback.loginSuccess(resultCode, newUserInfo);
                        }
                        SharedPrefUtil.putToCommonPrefs(getActivity().getApplicationContext(),"autoLogin", "");

                        // Fragment.startActivity goes through the host activity, so unlike the
                        // guest flow no NEW_TASK flag is set.
                        startActivity(new Intent(getActivity().getApplicationContext(), WelcomeActivity.class));
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg, Object obj) {
                        // Failure only shows the server message; the help page stays open.
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
                otherBtnLoginHandler.post();
            }else {
                Toast.makeText(this.getActivity(),"No other information.",Toast.LENGTH_SHORT).show();
            }
		} 
	}

}
