/*
 * Mutable bag of seven strings a game fills before an invite or share: the player id, game name,
 * invite message, share title, link, description and lang value. No setter checks its input, so
 * any field may still be null when read.
 */
package com.brarorio.ast.hwsdk.pojo;

/**
 * 游戏传入的邀请好友和分享参数
 */
public class InviteConfig {
    private String playerId;
    private String gameName;
    private String inviteMessage;
    private String title;
    /**
     * Stored as given; nothing here checks that the value is a well-formed URL.
     */
    private String url;
    private String description;
    private String lang;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getInviteMessage() {
        return inviteMessage;
    }

    public void setInviteMessage(String inviteMessage) {
        this.inviteMessage = inviteMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
