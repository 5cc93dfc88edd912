/*
 * Receives the GAID string; toInit calls it after it fetches the value or reads the stored one.
 */
package com.brarorio.ast.hwsdk.listener;

public abstract class GetGaidListener {
    public abstract void success(String gaid);
}
