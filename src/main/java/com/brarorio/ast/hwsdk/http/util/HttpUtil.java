/*
 * Performs blocking GET and POST requests over HttpURLConnection and packs the status code and the
 * body text into a ResponseBody. Both package-level entry points delegate to private overloads
 * with the default timeouts. Each overload opens the connection, optionally adds a Host header
 * from UrlConfig, reads the body line by line, and releases the reader, streams and connection in
 * finally. Exceptions inside the request are caught, printed and, unless the request is for
 * logging, reported through EventUtil, so such errors come back as a ResponseBody rather than as
 * an exception.
 */
package com.brarorio.ast.hwsdk.http.util;

import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.util.EventUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpUtil {
    /**
     * Timeouts are in milliseconds, so both defaults are 10 seconds.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 10000;
    private static final int DEFAULT_READ_TIMEOUT = 10000;

    static ResponseBody sendByGet(String url, RequestParams params) {
        return sendByGet(url, params, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    private static ResponseBody sendByGet(String url, RequestParams params, int connectTimeout, int readTimeout) {
        ResponseBody responseBody = new ResponseBody();
        // Parameters go into the query string only when there is at least one, and
        // params.toString() is appended as is after a question mark.
        if (params != null && params.getSize() > 0) {
            url += "?" + params.toString();
        }
        String from = params != null ? params.getFromParam() : null;
        String result = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL parsedurl = new URL(url);
            connection = (HttpURLConnection) parsedurl.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // When UrlConfig.useIp is set and the URL host has an entry in IP_HOST_MAP, a Host
            // header is added. Its value is the mapped entry, or a fixed log host when the from
            // parameter equals log.
            if(UrlConfig.useIp) {
                String host =  UrlConfig.IP_HOST_MAP.get(parsedurl.getHost());
                if(host!=null) {
                    if("log".equals(from)) {
                        connection.addRequestProperty("host", "log-pub.gamehost.example");
                    } else {
                        connection.addRequestProperty("host", host);
                    }
                }
            }

            connection.connect();
            inputStream = connection.getInputStream();
            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                StringBuilder stringBuilder = new StringBuilder();
                // readLine drops line breaks, so a multi-line body comes back joined with no
                // separators; lines a and b yield ab.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                result = stringBuilder.toString();
            }
            // This runs only after the body was read; if anything above threw, no code is set on
            // this path, unlike POST, which records -3.
            responseBody.setResponseCode(connection.getResponseCode());
            responseBody.setResult(result);

        } catch (Exception e) {
            e.printStackTrace();
            // Failures of log requests, detected by a URL containing log-pub or a from parameter
            // equal to log, are not reported through EventUtil.
            if(!url.contains("log-pub")&&!"log".equals(from)) {
                EventUtil.errorLog("http", e);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseBody;
    }


    static ResponseBody sendByPost(String url, RequestParams params) {
        return sendByPost(url, params, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    private static ResponseBody sendByPost(String url, RequestParams params, int connectTimeout, int readTimeout) {
        ResponseBody responseBody = new ResponseBody();
        // Unlike GET, params must not be null here, since getFromParam and toString are called on
        // it without a check; the parameters are sent as the request body.
        String from = params.getFromParam();
        String result = null;
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            URL parsedurl = new URL(url);
            connection = (HttpURLConnection) parsedurl.openConnection();
            connection.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream. getOutputStream already opens the
            // connection, so the later connect call has no further effect.
            connection.setDoOutput(true);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if(UrlConfig.useIp) {
                String host =  UrlConfig.IP_HOST_MAP.get(parsedurl.getHost());
                if(host!=null) {
                    if("log".equals(from)) {
                        connection.addRequestProperty("host", "log-pub.gamehost.example");
                    } else {
                        connection.addRequestProperty("host", host);
                    }
                }
            }
            outputStream = connection.getOutputStream();
            outputStream.write(params.toString().getBytes());
            outputStream.flush();
            connection.connect();
            int code = connection.getResponseCode();
            // Statuses of 300 or above are read from getErrorStream so the server's error body is
            // still captured; getErrorStream may return null, which leaves result null.
            if (code < 300) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                result = stringBuilder.toString();
            }
            responseBody.setResponseCode(connection.getResponseCode());
            responseBody.setResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            if(!url.contains("log-pub")&&!"log".equals(from)) {
                EventUtil.errorLog("http", e);
            }
            // -3 marks a local error such as a timeout or bad URL, which the handler reports as a
            // failure.
            responseBody.setResponseCode(-3);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return responseBody;
    }


}
