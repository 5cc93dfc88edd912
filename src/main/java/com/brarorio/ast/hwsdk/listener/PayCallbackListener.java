/*
 * Payment result callback; both outcomes receive the order map and a message string, and
 * AstGamePlatform only stores and returns it.
 */
package com.brarorio.ast.hwsdk.listener;

import java.util.Map;

public abstract class PayCallbackListener {
    public abstract void paySuccess(Map<String, Object> orderMap, String errorMsg);

    public abstract void payFail(Map<String, Object> orderMap, String errorMsg);

}
