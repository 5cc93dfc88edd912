/*
 * Looks up resources by name at runtime in the host app's package, so the SDK's fragments can find
 * layouts, ids, strings and drawables without a generated R class. Subclasses pass one of the type
 * constants below.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.app.Fragment;
import android.content.Context;

import com.brarorio.ast.hwsdk.util.LogUtils;

public class BaseFragment extends Fragment {

    public static final String RES_STYLE = "style";
    public static final String RES_LAYOUT = "layout";
    public static final String RES_ID = "id";
    public static final String RES_STRING = "string";
    public static final String RES_DRAWABLE = "drawable";
    public static final String RES_ANIM = "anim";
    public static final String RES_COLOR = "color";

    private static final String TAG = "BaseFragment";
    
    
    
    /**
     * When no resource of that type and name exists, this logs the name and returns the 0 to the
     * caller unchanged.
     */
    public static int getResIdByName(Context context, String resType, String resourceName){
        int i =context.getResources().getIdentifier(resourceName, resType, context.getPackageName());
        if(i==0){
            LogUtils.e(TAG,"读取资源文件失败，resourceName:"+resourceName);
        }
        return i;
    }
    /**
     * Looks up a string id the same way and logs when it is 0, then passes the id to getString
     * either way.
     */
    public static String getStringByName(Context context, String resourceName){
        int i =context.getResources().getIdentifier(resourceName, RES_STRING, context.getPackageName());
        if(i==0){
            LogUtils.e(TAG,"读取资源文件失败，resourceName:"+resourceName);
        }
        return context.getString(i);
    }
    
}
