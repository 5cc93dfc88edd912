package com.brarorio.ast.hwsdk.config;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Server addresses in two modes: domain, and IP with the Host header that IP_HOST_MAP gives for
 * each IP. changeMode switches between them after a failed alive probe.
 */
public class UrlConfig {
    /**
     * Read once at class load. A missing key leaves the address null.
     */
    private static final String DOMAIN_DEBUG_URL = SdkInfoConfig.SETTINGS.getProperty("url.debug");
    private static final String DOMAIN_RELEASE_URL = SdkInfoConfig.SETTINGS.getProperty("url.release");
    private static final String IP_DEBUG_URL = SdkInfoConfig.SETTINGS.getProperty("url.debug.ip");
    private static final String IP_RELEASE_URL = SdkInfoConfig.SETTINGS.getProperty("url.release.ip");
    /** Base address of the event and error logs in domain mode; in IP mode they use RELEASE_URL. */
    public static final String DOMAIN_LOG_URL = SdkInfoConfig.SETTINGS.getProperty("url.log");

    public static String DEBUG_URL = DOMAIN_DEBUG_URL;
    public static String RELEASE_URL = DOMAIN_RELEASE_URL;
    public static boolean useIp = false;
    public static Map<String, String> IP_HOST_MAP = new HashMap<>();

    static {
        // Both IP addresses share one Host header value. If both have the same host, there is one
        // entry.
        String host = SdkInfoConfig.SETTINGS.getProperty("ip.host");
        IP_HOST_MAP.put(hostOf(IP_DEBUG_URL), host);
        IP_HOST_MAP.put(hostOf(IP_RELEASE_URL), host);
    }

    /**
     * Each call flips the mode, so two calls return to domain mode. Each call resets both URLs.
     */
    public static void changeMode() {
        useIp = !useIp;
        DEBUG_URL = useIp ? IP_DEBUG_URL : DOMAIN_DEBUG_URL;
        RELEASE_URL = useIp ? IP_RELEASE_URL : DOMAIN_RELEASE_URL;
    }

    private static String hostOf(String url) {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
