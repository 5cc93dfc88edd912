/*
 * Privacy callback with two outcomes, success or cancel, which AstGamePlatform stores and returns.
 */
package com.brarorio.ast.hwsdk.listener;

public abstract class PrivacyListener {
    public abstract void success();

    public abstract void cancel();
}
