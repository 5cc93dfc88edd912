/*
 * Lets the user switch to another account through facebook, google, guest or line sign-in buttons.
 * onCreateView inflates a portrait or landscape layout, makes this fragment the click listener and
 * hides the line button when no channel id is set. onClick either closes the host activity or
 * sends a sign-in click through change(). Before that, a signed-in user with no third-party
 * bindings must confirm by typing a required phrase. A successful sign-in finishes the host
 * activity, provided the fragment is still attached.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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

public class ChangeUserFragment extends BaseFragment implements View.OnClickListener {

    public static final String LAYOUT_ID = "changeuser_layout";
    private RelativeLayout facebookButton;
    private RelativeLayout googleButton;
    private RelativeLayout guestButton;
    private RelativeLayout lineButton;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any orientationType other than portrait falls back to the landscape layout.
        String layout = SdkInfoConfig.orientationType== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT?"ast_mob_sdk_changeuser_portrait":"ast_mob_sdk_changeuser_landscape";
        View view = inflater.inflate(getResIdByName(getActivity(),RES_LAYOUT, layout), container,false);
        // Only the portrait layout gets a close listener, so in landscape close_layout is never
        // wired here.
        if(SdkInfoConfig.orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            view.findViewById(getResIdByName(getActivity(), RES_ID,"close_layout")).setOnClickListener(this);
        }
        facebookButton = (RelativeLayout) view.findViewById(getResIdByName(getActivity(), RES_ID,"facebook_layout"));
        facebookButton.setOnClickListener(this);
        googleButton = (RelativeLayout) view.findViewById(getResIdByName(getActivity(), RES_ID, "google_layout"));
        googleButton.setOnClickListener(this);
        guestButton = (RelativeLayout) view.findViewById(getResIdByName(getActivity(), RES_ID, "guest_layout"));
        guestButton.setOnClickListener(this);
        lineButton = (RelativeLayout) view.findViewById(getResIdByName(getActivity(), RES_ID, "line_layout"));
        lineButton.setOnClickListener(this);

        // A null or empty channel id removes the line button with GONE, so change() is never
        // reached for line in that case.
        if(SdkInfoConfig.LINE_CHANNEL_ID == null || "".equals(SdkInfoConfig.LINE_CHANNEL_ID)){
            lineButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(final View v) {
        // Ids are resolved by name on each click, and a click on close_layout just finishes the
        // activity.
        if(v.getId() == getResIdByName(getActivity(), RES_ID, "close_layout")){
            getActivity().finish();
        }else{
            final AstGamePlatform astGamePlatform = AstGamePlatform.getInstance();
            // A signed-in user whose binding list is empty sees the warning dialog before
            // switching. When getUserInfo() returns null, the switch happens directly.
            if(astGamePlatform.getUserInfo() != null && CollectionUtil.isEmpty(astGamePlatform.getUserInfo().getDsfInfos())){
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
                    public void onClick(View currentView) {
                        // The typed input must equal the need_input string, ignoring case. On a
                        // match the dialog closes and change() runs with the outer clicked button
                        // v, which is why v is final and this listener's own parameter is named
                        // currentView. On a mismatch a toast repeats the hint and the dialog stays
                        // open.
                        if(dialog.getHintInput().equalsIgnoreCase(getStringByName(getActivity(),"ast_mob_sdk_changeuser_guest_alert_need_input"))){
                            dialog.dismiss();
                            change(v);
                        }else{
                            ToastUtil.showToast(getActivity(), getStringByName(getActivity(),"ast_mob_sdk_changeuser_guest_alert_hint"));
                        }
                    }
                });
                dialog.setInfo(getStringByName(getActivity(), "ast_mob_sdk_changeuser_guest_alert_info"));
                dialog.setHint(getStringByName(getActivity(), "ast_mob_sdk_changeuser_guest_alert_hint"));
                dialog.show();
            }else{
            	change(v);
            }
        }
    }

	/**
	 * Picks the provider by comparing the clicked view's id with the button fields set in
	 * onCreateView, so onCreateView must have run first. A view matching none of them does
	 * nothing.
	 */
	private void change(View v) {
		AstGamePlatform astGamePlatform = AstGamePlatform
		        .getInstance();
		if (v.getId() == facebookButton.getId()) {
			astGamePlatform.facebookLogin(getActivity(),
			        new LoginCallbackListener() {
				        @Override
				        public void loginSuccess(int resultCode, UserInfo userInfo) {
						// The callback can arrive after the fragment is detached, when
						// getActivity() returns null, so finishing is skipped then.
						if (getActivity() != null) {
							getActivity().finish();
						}
					}

					// A failed facebook sign-in leaves this screen open, and this fragment gives
					// no feedback.
					@Override
					public void loginFail(int resultCode, String message) {

					}
				});
		} else if (v.getId() == googleButton.getId()) {
			astGamePlatform.googleLogin(getActivity(),
					new LoginCallbackListener() {
						@Override
						public void loginSuccess(int resultCode, UserInfo userInfo) {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}

					@Override
					public void loginFail(int resultCode, String message) {

					}
				});
		} else if (v.getId() == guestButton.getId()) {
			// The guest button goes through guestHistory rather than a third-party login, with the
			// same finish-on-success handling.
			astGamePlatform.guestHistory(getActivity(),
					new LoginCallbackListener() {
						@Override
						public void loginSuccess(int resultCode, UserInfo userInfo) {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}

					@Override
					public void loginFail(int resultCode, String message) {

					}
				});
		} else if (v.getId() == lineButton.getId()){
			// The line path starts a login only when isLineInstalled reports the app present.
			// Otherwise a toast shows the not-installed string.
			if(isLineInstalled(getActivity().getApplicationContext())) {
				AstGamePlatform.getInstance().lineLogin(getActivity(),
						new LoginCallbackListener() {
                            @Override
                            public void loginSuccess(int resultCode, UserInfo userInfo) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                            // Unlike the other three providers, line finishes the activity on
                            // failure as well as on success.
                            @Override
                            public void loginFail(int resultCode, String message) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        });
            }else{
                ToastUtil.showToast(getActivity(), getStringByName(getActivity(), "ast_mob_sdk_line_not_installed"));
            }
		}
	}
 
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
	 * to false. Any successful lookup returns true.
	 */
	public boolean isLineInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo("jp.naver.line.android", 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
}
