/*
 * Asks the user to confirm before starting a brand-new account through the platform's newAccount
 * call, and finishes the activity when that succeeds. The confirmation depends on the current
 * user: a guest (no dsfInfos) must type a phrase into a warning dialog, a user with entries gets a
 * plain confirm dialog, and with no user the new account starts at once. In portrait a close
 * button also finishes the activity.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.ToastUtil;
import com.brarorio.ast.hwsdk.view.AstDialog;

public class NewGameFragment extends BaseFragment implements View.OnClickListener{
	public final static String LAYOUT_ID = "newgame_layout";
	
	private RelativeLayout continueButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String layout_id = "ast_mob_sdk_newgame_portrait";
		if (SdkInfoConfig.orientationType != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			layout_id = "ast_mob_sdk_newgame_landscape";
		}
		View view = inflater.inflate(getResIdByName(this.getActivity(), "layout", layout_id), container,false);
		// Only the portrait layout has its close button wired.
		if (SdkInfoConfig.orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			View close = view.findViewById(getResIdByName(getActivity(), "id", "close_layout"));
			close.setOnClickListener(this);
		}
		continueButton = (RelativeLayout) view.findViewById(getResIdByName(getActivity(), "id", "continue_layout"));
		continueButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(final View view) {
		// close_layout is resolved by name on each click, while continueButton is compared by its
		// stored id.
		if (view.getId() == getResIdByName(getActivity(), "id", "close_layout")) {
			getActivity().finish();
		}else if (view.getId() == continueButton.getId()) {
			AstGamePlatform mPlatform = AstGamePlatform.getInstance();
			// Guest case: a current user with no dsfInfos entries must type the confirmation
			// phrase.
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
						// Exact match ignoring case: the phrase in any letter case passes, while
						// any extra or missing character shows the hint toast and keeps the dialog
						// open.
						if (dialog.getHintInput().equalsIgnoreCase(need_input)) {
							dialog.dismiss();
							newPlayer(view);
						} else {
							ToastUtil.showToast(getActivity(), getStringByName(getActivity(), "ast_mob_sdk_changeuser_guest_alert_hint"));
						}
					}
				});
				dialog.setInfo(getStringByName(getActivity(), "ast_mob_sdk_changeuser_guest_alert_info"));
				dialog.setHint(getStringByName(getActivity(), "ast_mob_sdk_changeuser_guest_alert_hint"));
				dialog.show();
			} else {
				// A user with dsfInfos entries gets a tip dialog that needs only a confirm tap,
				// with no typed input.
				if (mPlatform.getUserInfo() != null) {
					final AstDialog dialog = new AstDialog(getActivity());
					dialog.setTitle(getStringByName(getActivity(), "ast_mob_sdk_common_alert_title_tip"));
					dialog.setNegative(getStringByName(getActivity(), "ast_mob_sdk_changeuser_guest_alert_cancel"), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setPositive(getStringByName(getActivity(), "ast_mob_sdk_changeuser_guest_alert_confirm"), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							newPlayer(view);
						}
					});
					dialog.setInfo(getStringByName(getActivity(), "ast_mob_sdk_changeuser_notguest_alert_info"));
					dialog.show();
				} else {
					// With no current user there is nothing to lose, so the new account starts
					// without a dialog.
					newPlayer(view);
				}
			}
		}
	}

	/**
	 * Hands account creation to the platform. This listener only finishes the activity on success
	 * and ignores failure, leaving the fragment on screen.
	 */
	private void newPlayer(final View view) {
		AstGamePlatform mPlatform = AstGamePlatform.getInstance();
		mPlatform.newAccount(getActivity(), new LoginCallbackListener() {
			
			@Override
			public void loginSuccess(int accountType, UserInfo userInfo) {
				getActivity().finish();
			}
			
			@Override
			public void loginFail(int errorCode, String msg) {
				
			}
		});
	}

}
