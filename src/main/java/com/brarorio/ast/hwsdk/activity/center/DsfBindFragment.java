/*
 * Shows which facebook, google and line accounts are linked to the current user and lets the user
 * link or unlink each one. onCreateView sets the initial labels from UserManager.userInfo. onClick
 * chooses between linking and unlinking from AstGamePlatform.getBindInfo at click time, and
 * unbind() asks for confirmation before calling the platform's unbind method. Each result callback
 * updates the matching button background, button text and name label, so each row's three views
 * stay paired with its type string. The back button swaps this fragment for UserCenterFragment
 * inside fl_content.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.linecorp.linesdk.LoginDelegate;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.listener.BindDsfListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.manager.UserManager;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.ToastUtil;
import com.brarorio.ast.hwsdk.view.AstDialog;

import java.util.ArrayList;
import java.util.List;

public class DsfBindFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Its id is compared in onClick to go back to the user center.
     */
    private RelativeLayout backButton;
    /**
     * Clickable rows whose ids onClick compares to pick the provider.
     */
    private RelativeLayout fbBtn, googleBtn,lineButton;
    /**
     * Button texts that switch between the tobind and tounbind strings and backgrounds after each
     * result.
     */
    private TextView bindFb, bindGoogle,bindLine;
    /**
     * Labels showing the linked account's nickname, or the provider's default string after
     * unlinking.
     */
    private TextView fbName,lineName, googleName;
    private LoginDelegate loginDelegate = LoginDelegate.Factory.create();//line

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any orientationType other than portrait uses the landscape layout.
        String layout = SdkInfoConfig.orientationType== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT?"ast_mob_sdk_usercenter_bind_portrait":"ast_mob_sdk_usercenter_bind_landscape";
        View view = inflater.inflate(getResIdByName(getActivity(),RES_LAYOUT, layout), container, false);
        // Only the portrait layout wires close_layout, so the close branch in onClick can only
        // fire there.
        if(SdkInfoConfig.orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            view.findViewById(getResIdByName(getActivity(), RES_ID,"close_layout")).setOnClickListener(this);
        }
        backButton = (RelativeLayout) view.findViewById(getResIdByName(getActivity(), RES_ID,"back_layout"));
        backButton.setOnClickListener(this);
        fbBtn = (RelativeLayout) view.findViewById(getResIdByName(getActivity(), RES_ID,"bindFb_btn"));
        fbBtn.setOnClickListener(this);
        googleBtn = (RelativeLayout) view.findViewById(getResIdByName(getActivity(), RES_ID,"bindGoogle_btn"));
        googleBtn.setOnClickListener(this);
        bindFb = (TextView) view.findViewById(getResIdByName(getActivity(), RES_ID,"tobind_facebook"));
        bindGoogle = (TextView) view.findViewById(getResIdByName(getActivity(), RES_ID,"tobind_google"));
        bindLine = (TextView)view.findViewById(getResIdByName(getActivity(), RES_ID,"tobind_line"));
        fbName = (TextView) view.findViewById(getResIdByName(getActivity(), RES_ID,"facebook_name"));
        googleName = (TextView) view.findViewById(getResIdByName(getActivity(), RES_ID,"google_name"));
        lineName = (TextView)view.findViewById(getResIdByName(getActivity(), RES_ID,"line_name"));
        List<DsfInfo> dsfInfo;
        // With no user in UserManager an empty list is used, so every row keeps the default state
        // from the inflated layout.
        if(UserManager.userInfo==null){
            dsfInfo = new ArrayList<DsfInfo>();
        }else{
            dsfInfo = UserManager.userInfo.getDsfInfos();
        }
        // Each binding whose type is exactly google, facebook or line switches that row to the
        // unbind background and text and shows its nickname. Other types are ignored. If two
        // entries share a type, the later nickname wins because the loop overwrites the label.
        if(!CollectionUtil.isEmpty(dsfInfo)){
            for(DsfInfo info : dsfInfo){
                if(info.getType().equals("google")){
                    bindGoogle.setBackgroundResource(getResIdByName(getActivity(), RES_DRAWABLE,"ast_mob_sdk_bg_btn_tounbind"));
                    bindGoogle.setText(getStringByName(getActivity(),"ast_mob_sdk_bind_tounbind"));
                    googleName.setText(info.getNickname());
                }else if(info.getType().equals("facebook")){
                    bindFb.setBackgroundResource(getResIdByName(getActivity(), RES_DRAWABLE,"ast_mob_sdk_bg_btn_tounbind"));
                    bindFb.setText(getStringByName(getActivity(),"ast_mob_sdk_bind_tounbind"));
                    fbName.setText(info.getNickname());
                }else if(info.getType().equals("line")){
                    bindLine.setBackgroundResource(getResIdByName(getActivity(), RES_DRAWABLE,"ast_mob_sdk_bg_btn_tounbind"));
                    bindLine.setText(getStringByName(getActivity(),"ast_mob_sdk_bind_tounbind"));
                    lineName.setText(info.getNickname());
                }
            }
        }

        // The line row is wired here, after the loop. It is hidden when the channel id is null or
        // empty, so its click branch cannot be reached then.
        lineButton = (RelativeLayout) view.findViewById(getResIdByName(getActivity(), RES_ID,"bindLine_btn"));
        lineButton.setOnClickListener(this);

        if(SdkInfoConfig.LINE_CHANNEL_ID == null || "".equals(SdkInfoConfig.LINE_CHANNEL_ID)){
            lineButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        final AstGamePlatform astGamePlatform = AstGamePlatform.getInstance();
        // Back replaces whatever is in fl_content with a new UserCenterFragment. No back-stack
        // entry is added.
        if(v.getId() == backButton.getId()){
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(getResIdByName(getActivity(), RES_ID,"fl_content"),new UserCenterFragment());
            transaction.commit();
        }else if(v.getId() == getResIdByName(getActivity(), RES_ID,"close_layout")){
            getActivity().finish();
        }else if(v.getId() == fbBtn.getId()){
            // A null result from getBindInfo counts as not linked, so the click starts a link. Any
            // other value goes to the unbind confirmation.
            if(astGamePlatform.getBindInfo("facebook") == null){
                astGamePlatform.bindFacebook(getActivity(), new BindDsfListener() {
                    @Override
                    public void bindSuccess(int resultCode, UserInfo userInfo) {
                        ToastUtil.showToast(getContext(),getStringByName(getContext(),"ast_mob_sdk_bind_bind_success"));
                        bindFb.setBackgroundResource(getResIdByName(getContext(), RES_DRAWABLE,"ast_mob_sdk_bg_btn_tounbind"));
                        bindFb.setText(getStringByName(getContext(),"ast_mob_sdk_bind_tounbind"));
                        // The nickname comes from the facebook entry of the returned user. If the
                        // user is null, the old label stays while the button already shows the
                        // unbind state.
                        if(userInfo!=null){
                            for(DsfInfo dsfInfo : userInfo.getDsfInfos()){
                                if(dsfInfo.getType().equals("facebook")){
                                    fbName.setText(dsfInfo.getNickname());
                                }
                            }
                        }

                    }

                    @Override
                    public void bindFail(int resultCode, String message) {
                        // A failure only toasts the returned message, and the row keeps its
                        // not-linked look.
                        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                unbind("facebook");
            }
        }else if(v.getId() == googleBtn.getId()){
            // Same link-or-unlink choice as facebook, keyed by the google type string.
            if(astGamePlatform.getBindInfo("google") == null){
                astGamePlatform.bindGoogle(getActivity(), new BindDsfListener() {
                    @Override
                    public void bindSuccess(int resultCode, UserInfo userInfo) {
                        ToastUtil.showToast(getContext(),getStringByName(getContext(),"ast_mob_sdk_bind_bind_success"));
                        bindGoogle.setBackgroundResource(getResIdByName(getContext(), RES_DRAWABLE,"ast_mob_sdk_bg_btn_tounbind"));
                        bindGoogle.setText(getStringByName(getContext(),"ast_mob_sdk_bind_tounbind"));
                        // Takes the nickname from the google entry of the returned user. Other
                        // entries in the list are skipped.
                        for(DsfInfo dsfInfo : userInfo.getDsfInfos()){
                            if(dsfInfo.getType().equals("google")){
                               googleName.setText(dsfInfo.getNickname());
                            }
                        }
                    }

                    @Override
                    public void bindFail(int resultCode, String message) {
                        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                unbind("google");
            }
        }else if(v.getId() == lineButton.getId()){
            Log.i("line_click", "line_click");
            // The line branch uses the same getBindInfo test, but linking also requires the line
            // app to be installed.
            if(AstGamePlatform.getInstance().getBindInfo("line") == null){

                // Without the app installed, only a toast is shown and no bind request starts.
                if(isLineInstalled(getActivity().getApplicationContext())) {
                    AstGamePlatform.getInstance().bindLine(getActivity(), new BindDsfListener() {
                        @Override
                        public void bindSuccess(int resultCode, UserInfo userInfo) {
                            ToastUtil.showToast(getContext(),getStringByName(getContext(),"ast_mob_sdk_bind_bind_success"));
                            bindLine.setBackgroundResource(getResIdByName(getContext(), RES_DRAWABLE,"ast_mob_sdk_bg_btn_tounbind"));
                            bindLine.setText(getStringByName(getContext(),"ast_mob_sdk_bind_tounbind"));

                            // Takes the nickname from the line entry of the returned user.
                            for(DsfInfo dsfInfo : userInfo.getDsfInfos()){
                                if(dsfInfo.getType().equals("line")){
                                    lineName.setText(dsfInfo.getNickname());
                                }
                            }
                        }

                        @Override
                        public void bindFail(int resultCode, String message) {
                            Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    ToastUtil.showToast(getContext(),getStringByName(getContext(),"ast_mob_sdk_line_not_installed"));
                }



            }else{
                unbind("line");
            }
        }
    }

    /**
     * Shows a confirmation dialog and, on confirm, calls the platform's unbind method for type.
     * Only the exact strings facebook, google and line start a request. The dialog is dismissed
     * from the result callback, not on confirm, so it stays up while a request is pending, and it
     * also stays up for any other type.
     */
    private void unbind(final String type){
        final AstDialog dialog = new AstDialog(getActivity());
        dialog.setTitle(getStringByName(getActivity(),"ast_mob_sdk_common_alert_title_tip"));
        dialog.setNegative(getStringByName(getActivity(),"ast_mob_sdk_bind_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositive(getStringByName(getActivity(),"ast_mob_sdk_bind_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type.equals("facebook")){
                    // The facebook unbind receives the activity, while the google and line unbinds
                    // receive getContext().
                    AstGamePlatform.getInstance().unBindFacebook(getActivity(), new BindDsfListener() {
                        @Override
                        public void bindSuccess(int resultCode, UserInfo userInfo) {
                            ToastUtil.showToast(getContext(),getStringByName(getContext(),"ast_mob_sdk_bind_unbind_success"));
                            // Success resets the row to the tobind background and text and puts
                            // the provider's default name string back in the name label.
                            bindFb.setBackgroundResource(getResIdByName(getContext(), RES_DRAWABLE,"ast_mob_sdk_bg_btn_tobind"));
                            bindFb.setText(getStringByName(getContext(),"ast_mob_sdk_bind_tobind"));
                            fbName.setText(getStringByName(getContext(),"ast_mob_sdk_bind_facebook"));
                            dialog.dismiss();
                        }

                        @Override
                        public void bindFail(int resultCode, String message) {
                            // On failure the returned message is toasted and the dialog closes,
                            // leaving the row in its linked state.
                            ToastUtil.showToast(getContext(),message);
                            dialog.dismiss();
                        }
                    });

                }else if(type.equals("google")){
                    AstGamePlatform.getInstance().unBindGoogle(getContext(), new BindDsfListener() {
                        @Override
                        public void bindSuccess(int resultCode, UserInfo userInfo) {
                            ToastUtil.showToast(getContext(),getStringByName(getContext(),"ast_mob_sdk_bind_unbind_success"));
                            bindGoogle.setBackgroundResource(getResIdByName(getContext(), RES_DRAWABLE,"ast_mob_sdk_bg_btn_tobind"));
                            bindGoogle.setText(getStringByName(getContext(),"ast_mob_sdk_bind_tobind"));
                            googleName.setText(getStringByName(getContext(),"ast_mob_sdk_bind_google"));
                            dialog.dismiss();
                        }

                        @Override
                        public void bindFail(int resultCode, String message) {
                            ToastUtil.showToast(getContext(),message);
                            dialog.dismiss();
                        }
                    });
                }else if (type.equals("line")){
                    // The line unbind does not check for the installed app, unlike linking.
                    AstGamePlatform.getInstance().unBindLine(getContext(), new BindDsfListener() {
                        @Override
                        public void bindSuccess(int resultCode, UserInfo userInfo) {
                            ToastUtil.showToast(getContext(),getStringByName(getContext(),"ast_mob_sdk_bind_unbind_success"));
                            bindLine.setBackgroundResource(getResIdByName(getContext(), RES_DRAWABLE,"ast_mob_sdk_bg_btn_tobind"));
                            bindLine.setText(getStringByName(getContext(),"ast_mob_sdk_bind_tobind"));
                            lineName.setText(getStringByName(getContext(),"ast_mob_sdk_bind_line"));
                            dialog.dismiss();
                        }

                        @Override
                        public void bindFail(int resultCode, String message) {
                            ToastUtil.showToast(getContext(),message);
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        dialog.setInfo(getStringByName(getActivity(),"ast_mob_sdk_bind_unbind_alert"));
        dialog.show();
    }

    /**
     * Returns false when getPackageInfo throws NameNotFoundException for the package, and true
     * otherwise.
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
