/*
 * General callback with two outcomes and no payload: success or fail.
 */
package com.brarorio.ast.hwsdk.listener;

public abstract class CommonListener {
    public abstract void success();

    public abstract void fail();
}
