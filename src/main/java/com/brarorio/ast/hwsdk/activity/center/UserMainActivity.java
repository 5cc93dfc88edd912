/*
 * Hosts the SDK's user-center area as a tab bar over one fl_content container. onCreate picks a
 * layout by orientation and registers each tab row from the fragButtons map. It then opens the
 * user-center or change-user tab depending on the autoLogin preference. switchTab puts a freshly
 * built fragment into fl_content and repaints every tab, highlighting the chosen one and resetting
 * the rest.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.pojo.FragmentInfo;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.SharedPrefUtil;
import com.brarorio.ast.hwsdk.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class UserMainActivity extends BaseActivity implements OnClickListener{

	private static final String TAG = "UserMainActivity";
	
	private FragmentManager fManager = null;
	/**
	 * Keyed by the tab row's layout id name; each FragmentInfo gives the tab's image view id, its
	 * normal and selected drawables and the fragment class to create.
	 */
	private Map<String,FragmentInfo> fragButtons = new HashMap<String,FragmentInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// drop saved fragment state so restored fragments are not stacked over the new one
		if (savedInstanceState != null) {
			// Removes saved fragment state before super.onCreate(), which would otherwise restore
			// it. Framework fragments are saved under this key.
			savedInstanceState.remove("android:fragments");
		}
		super.onCreate(savedInstanceState);
		
		
		
	
		if(SdkInfoConfig.orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setContentView(getResIdByName(getApplicationContext(),"layout","ast_mob_sdk_main_portrait"));
		}else{
			setContentView(getResIdByName(getApplicationContext(),"layout","ast_mob_sdk_main_landscape"));
		}
		
		
		// In portrait the fragments register close_layout themselves, so the activity handles it
		// only in landscape.
		if(SdkInfoConfig.orientationType != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			View backLayout = findViewById(getResIdByName(this,"id","close_layout"));
			backLayout.setOnClickListener(this);
		}
		


		fragButtons.put("usercenter_layout", new FragmentInfo("usercenter_layout","usercenter_image","ast_mob_sdk_usercenter","ast_mob_sdk_usercenter_selected",UserCenterFragment.class));
		fragButtons.put("changeuser_layout", new FragmentInfo("changeuser_layout","changeuser_image","ast_mob_sdk_changeuser","ast_mob_sdk_changeuser_selected",ChangeUserFragment.class));
		fragButtons.put("newgame_layout", new FragmentInfo("newgame_layout","newgame_image","ast_mob_sdk_newgame","ast_mob_sdk_newgame_selected",NewGameFragment.class));
		
		// HashMap order is unspecified, which does not matter here because the keys are only
		// matched by id.
		Iterator<String> layoutIter = fragButtons.keySet().iterator();
		while(layoutIter.hasNext()){
			String layoutKey = layoutIter.next();
			View layout = findViewById(getResIdByName(this,"id",layoutKey));
			layout.setOnClickListener(this);
		}
		// fManager must be set before switchTab runs below, since switchTab begins its transaction
		// on it.
		fManager = getFragmentManager();
		
		String autoLogin = SharedPrefUtil.getCommonStr(this, "autoLogin");
		// Each login writes autoLogin as empty, and logout or the guide's Other button writes
		// "false", so after either of those the change-user tab opens.
		if(StringUtil.isEmpty(autoLogin)){
			switchTab("usercenter_layout");
		}else{
			switchTab("changeuser_layout");
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == getResIdByName(this,"id","close_layout")){
			finish();
			return;
		}
		
		// Any click other than close is matched against the tab rows; tapping the current tab
		// again rebuilds its fragment from scratch.
		Iterator<String> layoutIter = fragButtons.keySet().iterator();
		while(layoutIter.hasNext()){
			String viewId = layoutIter.next();
			if(v.getId() == getResIdByName(this,"id",viewId)){
				switchTab(viewId);
				break;
			}
		}
	}
	
	/**
	 * viewId must be a fragButtons key. The fragment is created by reflection, so its class needs
	 * a public no-argument constructor; if creation fails, the error is logged and the empty
	 * transaction still commits, leaving the old fragment in place.
	 */
	public void switchTab(String viewId){
		FragmentInfo info = fragButtons.get(viewId);
		
		FragmentTransaction ft = fManager.beginTransaction();
		try {
			Class<?> clz = info.getClazz();
			Fragment fragment = (Fragment)clz.newInstance();
			ft.replace(getResIdByName(getApplicationContext(),"id","fl_content"), fragment);
		} catch (Exception e) {
			LogUtils.e(TAG, "switchTab", e);
		}
		ft.commit();
		
		// The chosen row gets the selected background color and selected icon; every other row is
		// cleared to transparent (0) and given its default icon.
		View curLayout = findViewById(getResIdByName(this,"id",viewId));
		int colorResId = getResIdByName(this, "color", "ast_usercenter_tab_selected_background_color");
		curLayout.setBackgroundResource(colorResId);
		int picId = getResIdByName(this,"id",info.getPicId());
		View picView = findViewById(picId);
		picView.setBackgroundResource(getResIdByName(this,"drawable", info.getSelectedPic()));
		Iterator<Entry<String, FragmentInfo>> iter = fragButtons.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String,FragmentInfo> entry = iter.next();
			String key = entry.getKey();
			if(!key.equals(viewId)){
				FragmentInfo fragInfo = entry.getValue();
				
				View layout = findViewById(getResIdByName(this,"id",key));
				layout.setBackgroundColor(0);
				int fragPicId = getResIdByName(this,"id",fragInfo.getPicId());
				View fragPicView = findViewById(fragPicId);
				fragPicView.setBackgroundResource(getResIdByName(this,"drawable",fragInfo.getDefaultPic()));
			}
		}
	}
}
