/*
 * Two device identifiers: a random UUID kept in the private sdk_device preferences file, and the
 * Google advertising id fetched from Play services.
 */
package com.brarorio.ast.hwsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /**
     * 设备 id：首次生成后保存，之后每次启动都相同
     */
    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sdk_device", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("sdk_device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // commit writes synchronously, so the new id is on disk before it is returned and
            // later launches read the same value.
            preferences.edit().putString("sdk_device_id", deviceId).commit();
        }
        return deviceId;
    }

    /**
     * Google 广告 id，阻塞调用，不要在主线程中调用；取不到时返回 null
     */
    public static String getGaid(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            // Any exception from the advertising id client is logged and turned into null, so
            // callers have to handle a null id.
            LogUtils.e(TAG, "getGaid", e);
            return null;
        }
    }
}
