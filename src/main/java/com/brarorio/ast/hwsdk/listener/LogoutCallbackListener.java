/*
 * Logout result callback; logout calls logoutSuccess after it clears the current user.
 */
package com.brarorio.ast.hwsdk.listener;

public abstract class LogoutCallbackListener {

    public abstract void logoutSuccess();

    public abstract void logoutFail();

}
