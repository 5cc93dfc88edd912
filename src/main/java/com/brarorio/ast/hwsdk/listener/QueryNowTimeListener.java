/*
 * Receives the user id and the raw server response text from queryNowServerTime.
 */
package com.brarorio.ast.hwsdk.listener;

public abstract class QueryNowTimeListener {
    public abstract void success(String userId, String serverTimestamp);
}
