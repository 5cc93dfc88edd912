/*
 * OBB unzip result callback: success, or failure with a message.
 */
package com.brarorio.ast.hwsdk.listener;

public abstract class UnzipObbListener {

    public abstract void success();

    public abstract void fail(String msg);
}
