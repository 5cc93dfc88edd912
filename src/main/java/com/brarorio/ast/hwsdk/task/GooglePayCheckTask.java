/*
 * Timer job that runs PayCheck.checkOrder on each tick and cancels itself after its third run.
 */
package com.brarorio.ast.hwsdk.task;

import android.content.Context;
import android.util.Log;

import com.brarorio.ast.hwsdk.pay.PayCheck;

import java.util.TimerTask;

public class GooglePayCheckTask extends TimerTask {

    private Context context;
    /**
     * Static, so runs are counted across all instances, and every new instance resets the count to
     * zero.
     */
    private static int count = 0;
    public GooglePayCheckTask(Context context) {
        super();
        this.context = context;
        count = 0;
    }

    @Override
    public void run() {
        Log.i("GooglePayCheckTask", "timer执行，检查google是否有未消耗订单");
        PayCheck.checkOrder(context);
        Log.i("GooglePayCheckTask", "timer执行结束，检查google是否有未消耗订单完成");
        count++;
        if(count >= 3) {
            this.cancel();
        }
    }
}
