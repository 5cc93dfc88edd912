/*
 * Background thread that replays stored failed Google Play orders. It reads every row of the
 * sdk_google_pay table and starts one PayGameTask for each row that has purchase data, passing the
 * purchase JSON, the signature, the appsflyer_id column and this app's package name. It neither
 * waits for those tasks nor deletes rows itself; PayGameTask removes a row when it consumes the
 * order.
 */
package com.brarorio.ast.hwsdk.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;

public class FailOrderReTryTask extends Thread {

    private Context mContext;

    public FailOrderReTryTask(Context mContext) {
        super();
        this.mContext = mContext;
    }

    public void run() {
        Cursor cursor = null;
        MySQLiteOpenHelper helper = null;
        try {
            helper = new MySQLiteOpenHelper(mContext, "sdk_google_pay.db", null);
            SQLiteDatabase db = helper.getWritableDatabase();
            // Columns are read by position (0 id, 1 purchase data, 2 signature, 3 appsflyer_id),
            // so the table's column order must match.
            cursor = db.query("sdk_google_pay",null,null,null,null,null,null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String purchaseData = cursor.getString(1);
                String dataSignature = cursor.getString(2);
                String appsflyer_id = cursor.getString(3);
                Log.i("FailOrderReTryTask", "开始补单："+id);
                // Rows with null purchase data are logged but start no task.
                if (purchaseData != null) {
                	String appPackage = mContext.getPackageName();
                    PayGameTask payGame = new PayGameTask(purchaseData, dataSignature, appsflyer_id, appPackage);
                    payGame.start();
                }
                if (cursor.isLast()) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("FailOrderReTryTask", e.getMessage(),e);
        } finally {
        	// The cursor and the helper are closed whether or not reading failed; errors are
        	// logged, not rethrown.
        	try {
        		if(cursor != null) {
        			cursor.close();
        		}
        		if(helper != null) {
        			helper.close();
        		}
			} catch (Exception e) {
				Log.e("FailOrderReTryTask", e.getMessage(),e);
			}
		}
    }
}
