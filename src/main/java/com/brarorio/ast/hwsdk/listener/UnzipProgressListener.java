/*
 * Unzip callback that adds integer progress updates to success and failure with a message.
 */
package com.brarorio.ast.hwsdk.listener;

public abstract class UnzipProgressListener {
    public abstract void success();

    public abstract void fail(String msg);

    public abstract void progress(int progress);
}
