/*
 * Bind result callback of the same shape; the bind methods store it, and the unbind methods pass
 * it to UserManager.
 */
package com.brarorio.ast.hwsdk.listener;

import com.brarorio.ast.hwsdk.pojo.UserInfo;

public abstract class BindDsfListener {
    public abstract void bindSuccess(int type, UserInfo userInfo);

    public abstract void bindFail(int type, String errorMsg);

}
