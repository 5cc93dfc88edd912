/*
 * Init result callback: initSuccess comes from toInit or startUnzipObb, and initFail with text
 * comes from the network or game-id checks.
 */
package com.brarorio.ast.hwsdk.listener;

public abstract class InitCallbackListener {

    public abstract void initSuccess();

    public abstract void initFail(String errorMsg);

}
