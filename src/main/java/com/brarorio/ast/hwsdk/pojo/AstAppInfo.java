/*
 * Mutable holder of the values a game hands over when it sets up the SDK: a numeric game id, a
 * name, source and sub-source strings, a debug flag and an orientation code. Fields keep Java
 * defaults (0, null, false) until a setter runs, so an unset orientationType reads as 0, which
 * counts as landscape.
 */
package com.brarorio.ast.hwsdk.pojo;

/**
 * 游戏初始化 SDK 时传入的参数
 */
public class AstAppInfo {
    private int gameId;
    private String gameName;
    private String source;
    private String subSource;
    private boolean debug;
    private int orientationType;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSubSource() {
        return subSource;
    }

    public void setSubSource(String subSource) {
        this.subSource = subSource;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 1 为竖屏，其它为横屏
     */
    public int getOrientationType() {
        return orientationType;
    }

    /**
     * Any value is stored as given with no range check; 1 means portrait, and 0, 2 or a negative
     * number all mean landscape.
     */
    public void setOrientationType(int orientationType) {
        this.orientationType = orientationType;
    }
}
