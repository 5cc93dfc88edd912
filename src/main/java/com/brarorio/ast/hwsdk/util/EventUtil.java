/*
 * Builds '#'-separated event strings from the game id, a platform tag, the message, a fixed
 * version field and the device id, appends caller values, and hands each string to a log handler
 * that sends it. log, logForGame and errorLog post through LogHandler or ErrorLogHandler, logGet
 * sends through LogHandler.get, and logSDK posts through SdkLogHandler. The callbacks given here
 * only write local log lines, so callers get no result back.
 */
package com.brarorio.ast.hwsdk.util;

import android.os.Build;
import android.util.Log;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.log.ErrorLogHandler;
import com.brarorio.ast.hwsdk.http.handler.log.LogHandler;
import com.brarorio.ast.hwsdk.http.handler.log.SdkLogHandler;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 实现sdk中的日志推送功能
 *
 */
public class EventUtil {
	private static String TAG = EventUtil.class.getSimpleName();

	/**
	 * 实现sdk中的日志推送功能
	 *
	 */
	public static void log(String msg, Object... replaceParams) {
		// For gameId 5, deviceId abc and useIp false, log("login", 1, "x") sends
		// 5#android#login#1.7.9#abc#1#x#domain.
		String event = SdkInfoConfig.gameId + "#android#" + msg + "#1.7.9#"
				+ SdkInfoConfig.deviceId;
		StringBuilder builder = new StringBuilder(event);
		for (Object replace : replaceParams) {
			builder.append("#").append(replace);
		}
		// The last field records whether UrlConfig.useIp is set, as ip or domain.
		builder.append("#").append(UrlConfig.useIp ? "ip" : "domain");
		LogHandler logHandler = new LogHandler(builder.toString(), SdkInfoConfig.isDebugMode, new HttpCallBack() {

			@Override
			public void onSuccess(int status, String msg, Object replace) {
				Log.i(TAG, "上报成功");
			}

			@Override
			public void onFailure(int status, String msg, Object replace) {
				Log.i(TAG, "上报失败");
			}
		});
		logHandler.post();
	}

    /**
     * 实现sdk中的日志推送功能
     *
     */
    public static void logForGame(String msg, String version, Object... replaceParams) {
        String event = SdkInfoConfig.gameId + "#android#" + msg + "#1.7.9#";
        // A non-empty version takes the device id's slot, and the device id then goes at the end
        // in place of the ip/domain flag, so it appears twice when version is empty.
        if (StringUtil.isEmpty(version)) {
            event += SdkInfoConfig.deviceId;
        } else {
            event += version;
        }
        StringBuilder builder = new StringBuilder(event);

        for (Object replace : replaceParams) {
            builder.append("#").append(replace);
        }
        builder.append("#").append(SdkInfoConfig.deviceId);
        LogHandler logHandler = new LogHandler(builder.toString(), SdkInfoConfig.isDebugMode, new HttpCallBack() {

            @Override
            public void onSuccess(int status, String msg, Object replace) {
                Log.i(TAG, "上报成功");
            }

            @Override
            public void onFailure(int status, String msg, Object replace) {
                Log.i(TAG, "上报失败");
            }
        });
        logHandler.post();
    }

	/**
	 * 实现sdk中的日志上传功能
	 *
	 */
	public static void logGet(String msg, Object... replaceParams) {
		// Same layout as log, but tagged androidg and with no ip/domain field; it is sent with get
		// rather than post.
		String event = SdkInfoConfig.gameId + "#androidg#" + msg + "#1.7.9#"
				+ SdkInfoConfig.deviceId;
		StringBuilder builder = new StringBuilder(event);
		for (Object replace : replaceParams) {
			builder.append("#").append(replace);
		}
		LogHandler logHandler = new LogHandler(builder.toString(), SdkInfoConfig.isDebugMode, new HttpCallBack() {
			@Override
			public void onSuccess(int status, String msg, Object replace) {
				Log.i(TAG, "上报成功");
			}

			@Override
			public void onFailure(int status, String msg, Object replace) {
				Log.i(TAG, "上报失败");
			}
		});

		logHandler.get();
	}

	/**
	 * sdk日志上报
	 *
	 */
	public static void logSDK(String msg, Object... replaceParams) {
		String event = SdkInfoConfig.gameId + "#androidg#" + msg + "#1.7.9#"
				+ SdkInfoConfig.deviceId;
		StringBuilder builder = new StringBuilder(event);
		for (Object replace : replaceParams) {
			builder.append("#").append(replace);
		}
		// SdkLogHandler receives the same string format as logGet but posts it; only onSuccess is
		// overridden here.
		SdkLogHandler sdkHandler = new SdkLogHandler(builder.toString(), SdkInfoConfig.isDebugMode, new HttpCallBack() {

			@Override
			public void onSuccess(int status, String msg, Object replace) {
				Log.i(TAG, "sdk日志上报成功");
			}

		});
		sdkHandler.post();
	}

	/**
	 * 错误日志上报
	 *
	 */
	public static void errorLog(String msg, Throwable throwable) {
		// The device model, OS release and msg go into the event; the stack trace travels as a
		// separate argument.
		String event = SdkInfoConfig.gameId + "#android#error#1.7.9#"
				+ SdkInfoConfig.deviceId + "#" + Build.MODEL + "#" + Build.VERSION.RELEASE + "#" + msg;

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		// Printing the trace into an in-memory writer turns it into a string; a null throwable
		// throws NullPointerException here.
		throwable.printStackTrace(pw);
		ErrorLogHandler errorLogHandler = new ErrorLogHandler(event, sw.getBuffer().toString(),
				SdkInfoConfig.isDebugMode, new HttpCallBack() {
					@Override
					public void onSuccess(int status, String msg, Object replace) {
						Log.i(TAG, "上报成功");
					}

					@Override
					public void onFailure(int status, String msg, Object replace) {
						Log.i(TAG, "上报失败");
					}
				});
		errorLogHandler.post();
	}
}
