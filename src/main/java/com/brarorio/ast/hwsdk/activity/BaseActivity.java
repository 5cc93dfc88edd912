/*
 * Base activity for the SDK screens. Subclasses create and show a dialog in the shared dialog
 * field, and onDestroy dismisses and clears it before the platform teardown. Static helpers look
 * up resources by type and name at run time in the app's own package.
 */
package com.brarorio.ast.hwsdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brarorio.ast.hwsdk.util.LogUtils;

public class BaseActivity extends Activity {

    protected View backButton;
    protected Dialog dialog;

    protected static final String TAG = "BaseActivity";

    /**
     * These are resource type names, passed as the type argument of getResIdByName.
     */
    public final static String RES_ID = "id";
    public final static String RES_ANIM = "anim";
    public final static String RES_STRING = "string";
    public final static String RES_STYLE = "style";
    public final static String RES_LAYOUT = "layout";
    public final static String RES_DRAWABLE = "drawable";
    public final static String RES_COLOR = "color";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns 0 and logs an error when no resource of that type and name exists in the package.
     */
    public static int getResIdByName(Context context,String type,String resourceName) {
        int resid = context.getResources().getIdentifier(resourceName, type, context.getPackageName());//直接用整形的返回id
        if(resid == 0) {
            LogUtils.e(TAG,"读取资源文件失败，resourceName:" + resourceName);
        }
        return resid;
    }

    /**
     * The string name must exist. A lookup miss passes id 0 to getString, which throws
     * Resources.NotFoundException.
     */
    public static String getStringByName(Context context,String resourceName) {
        int strId = BaseActivity.getResIdByName(context,BaseActivity.RES_STRING, resourceName);
        return context.getString(strId);
    }

    @Override
    protected void onDestroy() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.dialog = null;
        super.onDestroy();
    }
}
