package com.brarorio.ast.hwsdk.config;

/**
 * OBB expansion-file settings, set by the game through AstGamePlatform.setObbConfig before init.
 */
public class AstObbConfig {
    /**
     * Static fields, so there is one setting for the whole process until it ends.
     */
    public static boolean useObb;
    public static String appPublicKey;
    public static int obbVersionCode;
    public static boolean useUnzip;
    /**
     * 下载服务混淆许可数据用的盐
     */
    public static final byte[] SALT = new byte[]{41, -12, 87, 3, -66, 120, 9, -101, 55, 18, -3, 77, -45, 100, 6, -29, 64, -88, 13, 92};
}
