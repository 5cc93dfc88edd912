/*
 * Builds the user-center screen inside the host activity's fl_content container and routes its
 * buttons. onCreateView picks a portrait or landscape layout, then fills the id, name and avatar
 * from the platform's current UserInfo. It attaches the logout, bind and security listeners only
 * when a user is present. onClick resolves each resource id by name at click time and, depending
 * on the button, finishes the activity, swaps fl_content for the help, bind or security fragment,
 * or runs a logout confirmation that clears the shared user and its saved account.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.listener.LogoutCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.SharedPrefUtil;
import com.brarorio.ast.hwsdk.util.ToastUtil;
import com.brarorio.ast.hwsdk.view.AstDialog;

import java.util.List;

public class UserCenterFragment extends BaseFragment implements OnClickListener {

	/**
	 * Equals the key UserMainActivity uses for this tab in its fragButtons map.
	 */
	public static final String LAYOUT_ID = "usercenter_layout";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle paramBundle) {
		String layoutStr = "ast_mob_sdk_usercenter_landscape";
		if(SdkInfoConfig.orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			layoutStr = "ast_mob_sdk_usercenter_portrait";
		}
		// Inflated with attachToRoot false, because the framework attaches the returned view to
		// the container itself.
		View view = inflater.inflate(getResIdByName(getActivity(),"layout", layoutStr),viewGroup,false);
		
		// Only in portrait does this fragment register close_layout; in landscape UserMainActivity
		// registers its own close_layout instead.
		if(SdkInfoConfig.orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			View closeButton = view.findViewById(getResIdByName(getActivity(),"id","close_layout"));
			closeButton.setOnClickListener(this);
		}
		
		view.findViewById(getResIdByName(getActivity(),"id","help_layout")).setOnClickListener(this);
		
		// A null user means nobody is logged in and selects the else branch; both branches start
		// from the guest avatar.
		UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
		String userName;
		String avatarId = "ast_mob_sdk_avatar_guest";
		
		// Logout, bind and security listeners are attached only here, so onClick's branches for
		// them can read getUserInfo() without a null check.
		if(userInfo != null){
			view.findViewById(getResIdByName(getActivity(),"id","logout_layout")).setOnClickListener(this);
			view.findViewById(getResIdByName(getActivity(),"id","bind_layout")).setOnClickListener(this);
			TextView userid = (TextView)view.findViewById(getResIdByName(getActivity(),"id","user_id"));
			userid.setText("ID:"+userInfo.getUserId());
			
			view.findViewById(getResIdByName(getActivity(),"id","security_layout")).setOnClickListener(this);
			
			// The guest name stays when the list is empty or holds no facebook, google or line
			// entry, and in that last case the binding tips are still hidden because the list is
			// non-empty.
			userName = getStringByName(getActivity(), "ast_mob_sdk_usercenter_name_guest");
			List<DsfInfo> dsfInfos = userInfo.getDsfInfos();
			if(!CollectionUtil.isEmpty(dsfInfos)){
				view.findViewById(getResIdByName(getActivity(),"id","bind_tips_layout")).setVisibility(View.GONE);
				// facebook or google wins at once; line is kept only while no other binding is found
				for(int i=0;i<dsfInfos.size();i++){
					// For bindings [line, google], line first sets the line name and avatar, then
					// google overwrites them and stops the loop; for [facebook, line], facebook is
					// shown and line is never read.
					DsfInfo info = dsfInfos.get(i);
					if(info.getType().equals("facebook")){
						userName = info.getNickname();
						avatarId = "ast_mob_sdk_facebook";
						break;
					}else if(info.getType().equals("google")){
						userName = info.getNickname();
						avatarId = "ast_mob_sdk_google";
						break;
					}else if(info.getType().equals("line")){
						userName = info.getNickname();
						avatarId = "ast_mob_sdk_line";
					}
				}
			}
			
			TextView displayName = (TextView)view.findViewById(getResIdByName(getActivity(),"id","display_name"));
			displayName.setText(userName);
			
			ImageView image = (ImageView)view.findViewById(getResIdByName(getActivity(),"id","display_avatar"));
			image.setBackgroundResource(getResIdByName(getActivity(),"drawable", avatarId));
		}else{
			// Without a user, the bind, logout and security rows only get a greyed background and
			// no listener, so tapping them does nothing.
			view.findViewById(getResIdByName(getActivity(),"id","bind_tips_layout")).setVisibility(View.GONE);
			TextView userid = (TextView)view.findViewById(getResIdByName(getActivity(),"id","user_id"));
			userid.setText(getStringByName(getActivity(), "ast_mob_sdk_usercenter_welcome"));
			
			TextView displayName = (TextView)view.findViewById(getResIdByName(getActivity(),"id","display_name"));
			displayName.setText(getStringByName(getActivity(), "ast_mob_sdk_usercenter_not_logged"));
			
			ImageView image = (ImageView)view.findViewById(getResIdByName(getActivity(),"id","display_avatar"));
			image.setBackgroundResource(getResIdByName(getActivity(),"drawable", avatarId));
			
			view.findViewById(getResIdByName(getActivity(),"id","bind_layout")).setBackgroundResource(getResIdByName(getActivity(),"drawable", "ast_mob_sdk_bg_usercenter_btn_unclickable"));
			view.findViewById(getResIdByName(getActivity(),"id","logout_layout")).setBackgroundResource(getResIdByName(getActivity(),"drawable", "ast_mob_sdk_bg_usercenter_btn_unclickable"));
			view.findViewById(getResIdByName(getActivity(),"id","security_layout")).setBackgroundResource(getResIdByName(getActivity(),"drawable", "ast_mob_sdk_bg_usercenter_btn_unclickable"));
		}
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// Each branch resolves its id by name at click time and compares it with the clicked
		// view's id; close_layout is wired here only in portrait.
		if(v.getId() == getResIdByName(getActivity(),"id","close_layout")){
			getActivity().finish();
		}else if(v.getId() == getResIdByName(getActivity(),"id","bind_layout")){
			toBind(v);
		}else if(v.getId() == getResIdByName(getActivity(),"id","help_layout")){
			// replace removes this fragment from fl_content, and the transaction is not added to
			// the back stack.
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.replace(getResIdByName(getActivity(),"id","fl_content"), new HelpFragment());
			trans.commit();
		}else if(v.getId() == getResIdByName(getActivity(),"id", "logout_layout")){
			final AstDialog dialog = new AstDialog(getActivity());
			dialog.setTitle(getStringByName(getActivity(), "ast_mob_sdk_common_alert_title_tip"));
			
			// Guests, meaning users with no bindings, get a warning and a confirm button that
			// leads to binding instead of logging out.
			UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
			String confirmStr = "ast_mob_sdk_common_alert_confirm";
			List<DsfInfo> bindInfos = userInfo.getDsfInfos();
			if(CollectionUtil.isEmpty(bindInfos)){
				dialog.setInfo(getStringByName(getActivity(), "ast_mob_sdk_usercenter_logout_guestalert_info"));
				confirmStr = "ast_mob_sdk_bind_go_tobind";
			}else{
				dialog.setInfo(getStringByName(getActivity(), "ast_mob_sdk_usercenter_logout_alert_info"));
			}
			dialog.setNegative(getStringByName(getActivity(), "ast_mob_sdk_common_alert_cancel"), new OnClickListener() {
											
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.setPositive(getStringByName(getActivity(), confirmStr), new OnClickListener() {
						
				@Override
				public void onClick(View v) {
					// The user is read again at click time, so the choice rests on the bindings at
					// that moment, not on the list read when the dialog was built.
					UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
					List<DsfInfo> bindInfos = userInfo.getDsfInfos();
					if(!CollectionUtil.isEmpty(bindInfos)){
						// The shared user is cleared before the callback runs, so the callback
						// sees the logged-out state; the local userInfo still holds the old object
						// for the username used below.
						AstGamePlatform.getInstance().setUserInfo(null);
						LogoutCallbackListener logoutCallbackListener = AstGamePlatform.getInstance().getLogoutCallbackListener();
						if(logoutCallbackListener != null){
							logoutCallbackListener.logoutSuccess();
						}
						
						ToastUtil.showToast(getActivity(), getStringByName(getActivity(), "ast_mob_sdk_usercenter_logout_success"));
						
						// Removes the saved account for this username, and the autoLogin value
						// "false" makes UserMainActivity open on the change-user tab next time.
						GameUtils.removeByUsername(getActivity(), userInfo.getUsername());
						SharedPrefUtil.putToCommonPrefs(getActivity(), "autoLogin", "false");
						getActivity().finish();
					}else{
						toBind(v);
					}
					
					// Runs on both paths, after finish() as well as after toBind.
					dialog.dismiss();
				}
			});
			dialog.show();
		}else if(v.getId() == getResIdByName(getActivity(),"id","security_layout")){
			// Bound users go straight to UserSecurityFragment; guests get a dialog whose confirm
			// button leads to binding.
			UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
			List<DsfInfo> bindInfos = userInfo.getDsfInfos();
			if(CollectionUtil.isEmpty(bindInfos)){
				final AstDialog dialog = new AstDialog(getActivity());
				dialog.setTitle(getStringByName(getActivity(), "ast_mob_sdk_common_alert_title_tip"));
				

				dialog.setInfo(getStringByName(getActivity(), "ast_mob_sdk_usercenter_guest_security_tips"));
				dialog.setNegative(getStringByName(getActivity(), "ast_mob_sdk_common_alert_cancel"), new OnClickListener() {
											
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.setPositive(getStringByName(getActivity(), "ast_mob_sdk_bind_go_tobind"), new OnClickListener() {
							
					@Override
					public void onClick(View v) {
						toBind(v);
						dialog.dismiss();
					}
				});
				dialog.show();
			}else{
				FragmentTransaction trans = getFragmentManager().beginTransaction();
				trans.replace(getResIdByName(getActivity(),"id","fl_content"), new UserSecurityFragment());
				trans.commit();
			}
		}
	}
	
	/**
	 * Shared by the bind row and both dialogs' confirm buttons; it replaces fl_content with a new
	 * DsfBindFragment.
	 */
	private void toBind(View v){
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.replace(getResIdByName(getActivity(),"id","fl_content"), new DsfBindFragment());
		trans.commit();
	}
}
