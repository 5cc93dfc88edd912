/*
 * Saved login account that can be passed through Android Parcels and written as one
 * colon-separated line. Equality and hash code use only userId, so two accounts with the same user
 * id but different tokens or passwords count as one entry in a set or in list lookups such as
 * contains or remove.
 */
package com.brarorio.ast.hwsdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 保存的登录账号；type 0 为游客，1 为已绑定或第三方账号
 */
public class GameAccount implements Parcelable {
    private int type;
    private String userId;
    private String username;
    private String password;
    private String token;

    public GameAccount() {
    }

    public GameAccount(int type, String userId, String username, String password, String token) {
        this.type = type;
        this.userId = userId;
        this.username = username;
        this.password = password;
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 保存格式 type:userId:username:password:token
     */
    @Override
    public String toString() {
        // A null username or password becomes an empty field, while a null userId or token prints
        // as "null"; e.g. type 0, userId u1, no username or password and token t gives 0:u1:::t.
        return type + ":" + userId + ":" + (username == null ? "" : username) + ":" + (password == null ? "" : password) + ":" + token;
    }

    /**
     * 同一个用户只保存一条
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GameAccount)) {
            return false;
        }
        GameAccount other = (GameAccount) o;
        // Two accounts whose userId is null are equal to each other.
        return userId == null ? other.userId == null : userId.equals(other.userId);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null userId hashes to 0, and accounts with the same userId get the
        // same hash.
        return userId == null ? 0 : userId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are read back by position, so this order (type, userId, username,
        // password, token) must stay the same as the reads in createFromParcel.
        dest.writeInt(type);
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(token);
    }

    public static final Creator<GameAccount> CREATOR = new Creator<GameAccount>() {
        @Override
        public GameAccount createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the write order and
            // land in the constructor's matching parameters.
            return new GameAccount(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public GameAccount[] newArray(int size) {
            return new GameAccount[size];
        }
    };
}
