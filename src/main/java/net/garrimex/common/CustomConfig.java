package net.garrimex.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Look and behaviour of the helpdesk screens, with plain default values, and the helpdesk server's
 * address from garrimex.properties.
 */
public class CustomConfig {

    public static class CommonSetting {
        public static String upperBackgroundColor = "#FFFFFF";
        /**
         * A fraction from 0 to 1: 0.92 means 92% opaque.
         */
        public static double upperBackgroundAlpha = 0.92;
        public static String textColor = "#212121";
        public static String interactElementTextColor = "#1E88E5";
        public static String highlightedColor = "#FB8C00";
    }

    public static class CustomerService {
        public static String csManualSupportPortrait = "";
        public static String csUserPortrait = "";
    }

    public static class UploadLimit {
        public static boolean isImageEnableUploading = true;
        public static boolean isVideoEnableUploading = true;
        public static boolean isFileEnableUploading = true;
        /** Suffixes of the file types that may be uploaded, comma-separated. */
        public static String fileTypes = "pdf,doc,docx,xls,xlsx,txt,zip,log";
    }

    public static class InitSetting {
        public static String csInviteEvaluate = "Was your problem solved? Please rate our support.";
        /** The player whose tickets are shown; the host sets it from the Intent that opens it. */
        public static String userId = "";
        /**
         * Read once, when InitSetting is first used. It is null when garrimex.properties is
         * missing or has no helpdesk.url key.
         */
        public static String serverUrl = setting("helpdesk.url");
    }

    /**
     * Loads the file from the classpath on every call. A missing file or a read failure leaves the
     * properties empty, so the result is null rather than an exception.
     */
    private static String setting(String key) {
        Properties properties = new Properties();
        try (InputStream in = CustomConfig.class.getClassLoader().getResourceAsStream("garrimex.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties.getProperty(key);
    }
}
