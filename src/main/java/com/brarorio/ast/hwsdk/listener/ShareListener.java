/*
 * Share result callback: success with no data, or failure with an int code.
 */
package com.brarorio.ast.hwsdk.listener;

public abstract class ShareListener {

    public abstract void shareSuccess();

    public abstract void shareFail(int errorCode);
}
