/*
 * Mutable row model for one friend in the invite list: the friend's dsfId, nickname and avatar,
 * the matching game role (player id, role name and level), and a selected flag.
 */
package com.brarorio.ast.hwsdk.pojo;

/**
 * 邀请列表中的一个 Facebook 好友，以及他在游戏中的角色
 */
public class InviteFriend {
    private String dsfId;
    private String nickname;
    private String avatar;
    private int userId;
    private String playerId;
    private String roleName;
    /**
     * Defaults to 0 until a level is set.
     */
    private int level;
    /**
     * Starts false, so a new row is unselected until setSelected(true) is called.
     */
    private boolean selected;

    public String getDsfId() {
        return dsfId;
    }

    public void setDsfId(String dsfId) {
        this.dsfId = dsfId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only this object's flag changes; other rows are not cleared, so several friends can be
     * selected at once.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
