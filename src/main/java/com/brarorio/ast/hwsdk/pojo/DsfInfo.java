/*
 * Mutable holder for an account entry: a type, which the constants give as facebook, google or
 * line, plus a nickname and an id.
 */
package com.brarorio.ast.hwsdk.pojo;

public class DsfInfo {
    public static final String TYPE_FB = "facebook";
    public static final String TYPE_GOOGLE = "google";
    public static final String TYPE_Line = "line";
    private String type;
    private String nickname;
    private String dsfId;

    public DsfInfo() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Never returns null or blank: a null nickname, or one that is empty after trimming, yields
     * "BLANK"; otherwise the stored value is returned unchanged.
     */
    public String getNickname() {
        if (nickname == null || nickname.trim().equals("")) {
            return "BLANK";
        } else {
            return nickname;
        }
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDsfId() {
        return dsfId;
    }

    public void setDsfId(String dsfId) {
        this.dsfId = dsfId;
    }
}
