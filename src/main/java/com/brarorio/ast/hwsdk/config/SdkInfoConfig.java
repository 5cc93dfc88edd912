/*
 * Keeps SDK settings in static fields shared by the whole process; SETTINGS is loaded when the
 * class initializes.
 */
package com.brarorio.ast.hwsdk.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Process-wide SDK state, filled by AstGamePlatform.init from the game's AstAppInfo, plus the
 * build settings read from hwsdk.properties.
 */
public class SdkInfoConfig {
    /**
     * Declared before the fields that read it, because static initializers run in textual order.
     */
    static final Properties SETTINGS = loadSettings();

    public static String deviceId;
    public static int gameId;
    public static String gameName;
    public static String source;
    public static String subSource;
    public static boolean isDebugMode;
    public static int orientationType;
    public static String gaid;
    public static String appsflyer_id;
    public static boolean isShowLog = true;
    public static String idFlag = "";

    /**
     * 请求签名的密钥，与服务端共用
     */
    public static String server_md5_key = SETTINGS.getProperty("server.md5Key");

    /**
     * 为空时不显示 LINE 登录
     */
    public static String LINE_CHANNEL_ID = SETTINGS.getProperty("line.channelId", "");

    /**
     * LINE 登录的请求码，两个 LINE 页面只接受 1
     */
    public static final int REQUEST_CODE = 1;

    /**
     * A missing resource yields empty Properties, so getProperty gives null or the default, e.g.
     * LINE_CHANNEL_ID becomes empty; a read error is printed and whatever was loaded is kept.
     */
    private static Properties loadSettings() {
        Properties properties = new Properties();
        try (InputStream in = SdkInfoConfig.class.getClassLoader().getResourceAsStream("hwsdk.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }
}
