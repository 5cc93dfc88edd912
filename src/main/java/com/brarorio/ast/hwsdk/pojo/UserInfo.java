package com.brarorio.ast.hwsdk.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录的用户，由服务端返回的 data 构建
 */
public class UserInfo {
    private String userId;
    private String username;
    private String uniqueId;
    private String token;
    private String sign;
    private long ts;
    /**
     * hasPwd and binded start false, so a user built without those values reads as having no
     * password and no binding. ts starts at 0.
     */
    private boolean hasPwd;
    private String zone;
    private boolean binded;
    /**
     * Final and created empty, so it is never null. The getter returns this same list, so callers
     * change this user's entries through it.
     */
    private final List<DsfInfo> dsfInfos = new ArrayList<>();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The server sends no username; the platform sets it to the user id, and it reads as the user
     * id until then, so saved accounts are named the same way before and after.
     */
    public String getUsername() {
        return username == null ? userId : username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public boolean isHasPwd() {
        return hasPwd;
    }

    public void setHasPwd(boolean hasPwd) {
        this.hasPwd = hasPwd;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public boolean isBinded() {
        return binded;
    }

    public void setBinded(boolean binded) {
        this.binded = binded;
    }

    public List<DsfInfo> getDsfInfos() {
        return dsfInfos;
    }
}
