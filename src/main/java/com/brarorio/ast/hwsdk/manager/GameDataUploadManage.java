package com.brarorio.ast.hwsdk.manager;

import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.EventUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers that report role events; every event sends the current user id first, or "" when
 * no user is logged in, so the field order stays fixed.
 */
public class GameDataUploadManage {


    /**
     * 创角数据上传
     *
     * @param serverId 服务器id
     * @param level    角色等级
     * @param vip      vip等级
     * @param state    状态
     */
    public static void create(String serverId, String level, String vip, String state) {
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        // With no logged-in user the id is "", not null, so the event still carries the same
        // number of fields in the same positions.
        String userId = userInfo == null ? "" : userInfo.getUserId();
        EventUtil.log("create", userId, serverId, level, vip, state);
    }

    /**
     * 角色登录统计
     *
     * @param serverId       服务器id
     * @param level          角色等级
     * @param vip            vip等级
     * @param fightingNumber 战力值
     */
    public static void login(String serverId, String level, String vip, String fightingNumber) {
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        String userId = userInfo == null ? "" : userInfo.getUserId();
        EventUtil.log("login", userId, serverId, level, vip, fightingNumber);
    }

    /**
     * 角色升级统计
     *
     * @param serverId 服务器id
     * @param level    角色等级
     * @param vip      vip等级
     * @param state    状态
     */
    public static void levelUp(String serverId, String level, String vip, String state) {
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        String userId = userInfo == null ? "" : userInfo.getUserId();
        EventUtil.log("levelUp", userId, serverId, level, vip, state);
    }

    /**
     * 数据打点自定义事件，用户id作为第一个参数
     *
     * @param name 事件名称
     * @param args 事件参数
     */
    public static void customEvent(String name, Object... args) {
        // The user id is always put ahead of the caller's arguments, so receivers must read args
        // shifted by one: customEvent("pay", 6, "x") logs ["<uid>", 6, "x"].
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        String userId = userInfo != null ? userInfo.getUserId() : "";
        List<Object> paramList = new ArrayList<>();
        paramList.add(userId);
        // A call with no varargs still logs one field, the user id.
        paramList.addAll(Arrays.asList(args));
        EventUtil.log(name, paramList.toArray());
    }

    // V2------------------------------------------------------------------------------

    /**
     * 创角数据上传
     *
     * @param serverId 服务器id
     * @param level    角色等级
     * @param vip      vip等级
     * @param state    状态
     * @param gameId   游戏id
     */
    public static void createV2(String serverId, String level, String vip, String state, String gameId) {
        // Same field layout as create; only the extra game id passed to logForGame differs.
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        String userId = userInfo == null ? "" : userInfo.getUserId();
        EventUtil.logForGame("create", gameId, userId, serverId, level, vip, state);
    }

    /**
     * 角色登录统计
     *
     * @param serverId       服务器id
     * @param level          角色等级
     * @param vip            vip等级
     * @param fightingNumber 战力值
     * @param gameId         游戏id
     */
    public static void loginV2(String serverId, String level, String vip, String fightingNumber, String gameId) {
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        String userId = userInfo == null ? "" : userInfo.getUserId();
        EventUtil.logForGame("login", gameId, userId, serverId, level, vip, fightingNumber);
    }

    /**
     * 角色升级统计
     *
     * @param serverId 服务器id
     * @param level    角色等级
     * @param vip      vip等级
     * @param state    状态
     * @param gameId   游戏id
     */
    public static void levelUpV2(String serverId, String level, String vip, String state, String gameId) {
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        String userId = userInfo == null ? "" : userInfo.getUserId();
        EventUtil.logForGame("levelUp", gameId, userId, serverId, level, vip, state);
    }

    /**
     * 数据打点自定义事件，用户id作为第一个参数
     *
     * @param name 事件名称
     * @param game 游戏id
     * @param args 事件参数
     */
    public static void customEventV2(String name, String game, Object... args) {
        // Same layout as customEvent, with the game id sent separately rather than as a field.
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        String userId = userInfo != null ? userInfo.getUserId() : "";
        List<Object> paramList = new ArrayList<>();
        paramList.add(userId);
        paramList.addAll(Arrays.asList(args));
        EventUtil.logForGame(name, game, paramList.toArray());
    }

}
