/*
 * Bind result callback: a type code plus user info on success, or a type code plus error text on
 * failure.
 */
package com.brarorio.ast.hwsdk.listener;

import com.brarorio.ast.hwsdk.pojo.UserInfo;

public abstract class BindDsfCallbackListerner {
    public abstract void bindSuccess(int type, UserInfo userInfo);

    public abstract void bindFail(int type, String errorMsg);

}
