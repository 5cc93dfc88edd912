/*
 * Login result callback: a type code plus user info, or a type code plus error text.
 */
package com.brarorio.ast.hwsdk.listener;

import com.brarorio.ast.hwsdk.pojo.UserInfo;

public abstract class LoginCallbackListener {
    public abstract void loginSuccess(int type, UserInfo userInfo);

    public abstract void loginFail(int type, String errorMsg);

}
