// Stand-in for the LINE SDK's LineApiResponseCode (no LINE app or server here).
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, INTERNAL_ERROR
}
