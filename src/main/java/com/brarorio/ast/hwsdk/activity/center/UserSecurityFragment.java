/*
 * Lets the logged-in user set a first password or change an existing one. onCreateView reads the
 * shared UserInfo's hasPwd flag and hides the old-password field when there is no password.
 * onClick validates the input and posts a SetPwdHandler request. On success it stores the returned
 * user as both the saved account and the platform's current user, then returns to the user center.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.SetPwdHandler;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.StringUtil;
import com.brarorio.ast.hwsdk.util.ToastUtil;

public class UserSecurityFragment extends BaseFragment implements OnClickListener {

	private RelativeLayout backButton;
	private EditText oldText;
	private EditText newText;
	private Button toSet;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle paramBundle) {
		String layoutStr = "ast_mob_sdk_security_landscape";
		if(SdkInfoConfig.orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			layoutStr = "ast_mob_sdk_security_portrait";
		}
		View view = inflater.inflate(getResIdByName(getActivity(),"layout", layoutStr),viewGroup,false);
		
		if(SdkInfoConfig.orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			View closeButton = view.findViewById(getResIdByName(getActivity(),"id","close_layout"));
			closeButton.setOnClickListener(this);
		}

		// These fields are set only here, and onClick compares against their ids, so onClick
		// relies on the view having been created.
		backButton = (RelativeLayout)view.findViewById(getResIdByName(getActivity(),"id","back_layout"));
		backButton.setOnClickListener(this);
		oldText = (EditText)view.findViewById(getResIdByName(getActivity(),"id","old_pwd"));
		newText = (EditText)view.findViewById(getResIdByName(getActivity(),"id","new_pwd"));
		toSet = (Button)view.findViewById(getResIdByName(getActivity(),"id","confirm"));
		toSet.setOnClickListener(this);
		
		// getUserInfo() is dereferenced directly, so this screen expects a logged-in user.
		if(!AstGamePlatform.getInstance().getUserInfo().isHasPwd()){
			oldText.setVisibility(View.GONE);
			newText.setHint(getStringByName(getActivity(), "ast_mob_sdk_security_input_pwd"));
			toSet.setText(getStringByName(getActivity(), "ast_mob_sdk_security_set"));
			
			TextView tips = (TextView)view.findViewById(getResIdByName(getActivity(),"id","security_tips"));
			tips.setText(getStringByName(getActivity(), "ast_mob_sdk_security_none_pwd_tips"));
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == backButton.getId()){
			toUsercenter();
		}else if(v.getId() == getResIdByName(getActivity(),"id","close_layout")){
			getActivity().finish();
		}else if(v.getId() == toSet.getId()){
			// The keyboard is hidden before validation, and any error doing so is ignored so it
			// cannot block the request.
			try{
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
				if(imm != null){  
				    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
				}
			}catch(Exception e){
				//do nothing
			} 
			
			final String oldPwd = oldText.getText().toString();
			String newPwd = newText.getText().toString();
			
			// matches() tests the whole string, so the new password must be exactly six digits:
			// "123456" passes, while "12345" or "12a456" shows the format error.
			if(!newPwd.matches("\\d{6}")){
				ToastUtil.showToast(getActivity(), getStringByName(getActivity(), "ast_mob_sdk_security_pwd_format_error"));
				return;
			}
			
			final UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
			// The old password is required only when one already exists; when there is none the
			// field is hidden, so its text is normally empty when sent as oldPwd.
			if(userInfo.isHasPwd() && StringUtil.isEmpty(oldPwd)){
				ToastUtil.showToast(getActivity(), getStringByName(getActivity(), "ast_mob_sdk_security_input_old_pwd"));
				return;
			}
			
			// The request carries the session token, user id and the SDK's game, device and
			// advertising ids, with the new password passed before the old one.
			new SetPwdHandler(SdkInfoConfig.isDebugMode, userInfo.getToken(), userInfo.getUserId(),SdkInfoConfig.gameId, SdkInfoConfig.deviceId,SdkInfoConfig.gaid, newPwd, oldPwd, new HttpCallBack(){

				@Override
				public void onSuccess(int resultCode, String resultMsg, Object result) {
					// The result is expected to be the updated UserInfo; the cast throws if the
					// handler passes anything else.
					UserInfo newUserInfo = (UserInfo)result;
					// The account is stored as type 1, a bound account (a password needs a binding),
					// with an empty password and the new token.
					GameAccount account = new GameAccount(1, newUserInfo.getUserId(), newUserInfo.getUsername(), "", newUserInfo.getToken());
					GameUtils.saveAccountInfo(AstGamePlatform.getInstance().getmCtx(), account);
					
					// Replacing the shared user means screens built afterwards, including the user
					// center shown next, read the returned token and flags.
					AstGamePlatform.getInstance().setUserInfo(newUserInfo);
					// The screen may have closed while the request ran; the account is saved all the same.
					if(!isAdded()){
						return;
					}
					ToastUtil.showToast(getActivity(), resultMsg);
					
					toUsercenter();
				}

				@Override
				public void onFailure(int errorCode, String errorMsg, Object result) {
					// Shows the failure toast only while the fragment is attached, since
					// getActivity() returns null once it is detached.
					if(isAdded()){
						ToastUtil.showToast(getActivity(), errorMsg);
					}
				}
				
			}).post();
		}
	}
	
	/**
	 * Replaces this screen with a new UserCenterFragment, which rebuilds itself from the current
	 * user.
	 */
	private void toUsercenter(){
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.replace(getResIdByName(getActivity(),"id","fl_content"), new UserCenterFragment());
		// The reply can arrive after the activity saved its state, when commit() would throw.
		trans.commitAllowingStateLoss();
	}

}
