/*
 * Keeps the login history and the remembered auto-login account in SharedPreferences, plus an
 * activation flag and a stored advertising id. The history is one string under login_account_info
 * made of ';'-separated records, each holding five ':'-separated fields: type, userId, username,
 * password and token. getAccounts parses it, and the save and remove methods read the whole
 * string, parse it, drop duplicates or matches, and rewrite at most ACCOUNT_NUM records. The
 * remembered account lives in a separate file under the same key and is cleared whole. Type 0
 * marks guests: getGuests keeps only those records and getAccounts with isAll false leaves them
 * out.
 */
package com.brarorio.ast.hwsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.pojo.GameAccount;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GameUtils {

    private static final String TAG = GameUtils.class.getSimpleName();

    /**
     * Records past this many are dropped when the history is rewritten; new records go first, so
     * the oldest fall off.
     */
    private static int ACCOUNT_NUM = 30;

    /**
     * Serializes one record. A null username or password becomes empty, but a null userId or token
     * becomes the text null. The password is URL-encoded so a ':' or ';' in it cannot break the
     * record: (1, "42", "bob", "a:b", "t") gives 1:42:bob:a%3Ab:t. On an encoding failure the raw
     * password is kept.
     */
    public static String getAccountInfo(int type, String userId, String username, String password, String token) {
        username = (username == null) ? "" : username;
        password = (password == null) ? "" : password;
        try {
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return type + ":" + userId + ":" + username + ":" + password + ":" + token;
    }

    /**
     * Returns all history records, guests included, in stored order, or an empty list when nothing
     * is saved.
     */
    public static List<GameAccount> getHistoryUserList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("login_account_info", Context.MODE_PRIVATE);
        String accountInfo = sharedPreferences.getString("login_account_info", "");
        return getAccounts(accountInfo, true);
    }

    /**
     * Records that do not split into exactly five fields are skipped, and a non-numeric type
     * throws NumberFormatException. Passwords are not URL-decoded here, and isAll false leaves out
     * type 0.
     */
    private static List<GameAccount> getAccounts(String historyAccountsStr, boolean isAll) {

        List<GameAccount> accounts = new
                ArrayList<>();
        if (historyAccountsStr == null || "".equalsIgnoreCase(historyAccountsStr)) {
            return accounts;
        }
        // String.split drops trailing empty strings, so the ';' after the last record adds no
        // entry; an empty piece from ';;' splits to one field and is skipped.
        String[] history_user_list = historyAccountsStr.split(";");
        for (String strs : history_user_list) {
            String[] s = strs.split(":");
            if (s.length == 5) {
                GameAccount account = new GameAccount();
                account.setType(Integer.valueOf(s[0]));
                account.setUserId(s[1]);
                account.setUsername(s[2]);
                account.setPassword(s[3]);
                account.setToken(s[4]);
                if (!isAll) {
                    if (account.getType() != 0) {
                        accounts.add(account);
                    }
                } else {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    /**
     * Uses the same parsing as getAccounts but keeps only type 0 records.
     */
    public static List<GameAccount> getGuests(Context context) {
        List<GameAccount> accounts = new
                ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("login_account_info", Context.MODE_PRIVATE);
        String history_user_all = sharedPreferences.getString("login_account_info", "");
        if (history_user_all == null || "".equalsIgnoreCase(history_user_all)) {
            return accounts;
        }
        String[] history_user_list = history_user_all.split(";");
        for (String strs : history_user_list) {
            String[] s = strs.split(":");
            if (s.length == 5) {
                GameAccount account = new GameAccount();
                account.setType(Integer.valueOf(s[0]));
                account.setUserId(s[1]);
                account.setUsername(s[2]);
                account.setPassword(s[3]);
                account.setToken(s[4]);
                if (account.getType() == 0) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    /**
     * Prepends the new record so it ends up first, then deduplicates keeping the first occurrence,
     * trims to ACCOUNT_NUM and commits synchronously. Kept records are rewritten with
     * GameAccount.toString, and getAccounts only reads back records that split into five fields.
     */
    public static void saveAccountInfo(Context context, GameAccount account) {
        if (context == null || account == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("login_account_info", Context.MODE_PRIVATE);
        String previousAcccounts = sharedPreferences.getString("login_account_info", "");
        String currentAccount = getAccountInfo(account.getType(), account.getUserId(), account.getUsername(), account.getPassword(), account.getToken());

        // With no history this is the new record followed by ';', which parses to one account.
        String saveString = currentAccount + ";" + previousAcccounts;

        //将字符串转为list集合
        List<GameAccount> accounts = getAccounts(saveString, true);
        List<GameAccount> usefulAccount = new ArrayList<>();//用于保存有效对象
        for (GameAccount account1 : accounts) {
            // List.contains uses GameAccount.equals, so that method decides what counts as a
            // duplicate; because the new record comes first, it wins over an older equal one.
            if (!usefulAccount.contains(account1)) {//去重
                usefulAccount.add(account1);
            }
        }

        //将list集合转为字符串
        StringBuilder historyAccounts = new StringBuilder();
        for (int i = 0; (i < usefulAccount.size() && i < ACCOUNT_NUM); i++) {
            historyAccounts.append(usefulAccount.get(i).toString()).append(";");
        }

        //保存字符串
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("login_account_info", historyAccounts.toString());
        // commit writes synchronously and returns whether it succeeded, while the remove methods
        // use apply, which returns at once.
        boolean isSave = editor.commit();
        LogUtils.i(TAG, "save Account Info:" + isSave);
    }

    /**
     * Rewrites the history without accounts whose username equals the given one. A null username
     * throws NullPointerException once any record exists.
     */
    public static void removeByUsername(Context context, String username) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("login_account_info", Context.MODE_PRIVATE);
        String previousAcccounts = sharedPreferences.getString("login_account_info", "");

        //将字符串转为list集合
        List<GameAccount> accounts = getAccounts(previousAcccounts, true);
        List<GameAccount> usefulAccount = new ArrayList<>();//用于保存有效对象
        for (GameAccount account : accounts) {
            if (!usefulAccount.contains(account)) {//去重
                if (!username.equals(account.getUsername())) {
                    usefulAccount.add(account);
                }
            }
        }

        //将list集合转为字符串
        StringBuilder historyAccounts = new StringBuilder();
        // i != ACCOUNT_NUM stops at the same point as i < ACCOUNT_NUM, since i counts up from 0.
        for (int i = 0; i < usefulAccount.size() && i != ACCOUNT_NUM; i++) {
            historyAccounts.append(usefulAccount.get(i)).append(";");
        }

        //保存字符串
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("login_account_info", historyAccounts.toString());
        editor.apply();

    }

    /**
     * Drops only records that have the fixed guest username and type 0; a type 0 record under any
     * other name is kept.
     */
    public static void removeGuest(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("login_account_info", Context.MODE_PRIVATE);
        String previousAcccounts = sharedPreferences.getString("login_account_info", "");

        //将字符串转为list集合
        List<GameAccount> accounts = getAccounts(previousAcccounts, true);
        List<GameAccount> usefulAccount = new ArrayList<>();//用于保存有效对象
        for (GameAccount accountTemp : accounts) {
            if (!usefulAccount.contains(accountTemp)) {//去重
                if (!"游客".equals(accountTemp.getUsername()) || accountTemp.getType() != 0) {
                    usefulAccount.add(accountTemp);
                }
            }
        }

        //将list集合转为字符串
        StringBuilder historyAccounts = new StringBuilder();
        for (int i = 0; i < usefulAccount.size() && i != ACCOUNT_NUM; i++) {
            historyAccounts.append(usefulAccount.get(i)).append(";");
        }

        //保存字符串
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("login_account_info", historyAccounts.toString());
        editor.apply();

    }

    /**
     * 移除用于自动登录的记住的账号
     *
     * @param context
     */
    public static void removeRememberAccount(Context context, String currentName) {

        // Clears the remembered account only if its second field, the username in the four-field
        // layout loadRememberAccount reads, equals currentName. A null name, or a value with one
        // field, leaves the account in place.
        SharedPreferences shareActPref = context.getSharedPreferences("login_remember_account_info", Context.MODE_PRIVATE);
        String accountStr = shareActPref.getString("login_account_info", "");
        if (!StringUtil.isEmpty(accountStr)) {
            String[] strs = accountStr.split(":");
            if (null == currentName || strs.length <= 1 || !currentName.equals(strs[1])) {
                return;
            }
            SharedPreferences.Editor editor = shareActPref.edit();
            editor.clear();
            editor.apply();

        }

    }

    public static void removeRememberGuest(Context context) {

        SharedPreferences shareActPref = context.getSharedPreferences("login_remember_account_info", Context.MODE_PRIVATE);
        String accountStr = shareActPref.getString("login_account_info", "");
        if (!StringUtil.isEmpty(accountStr)) {
            String[] strs = accountStr.split(":");
            // Clears only when the first field is type 0, the guest type, and the value has at
            // least two fields.
            if (strs.length <= 1 || !strs[0].equals("0")) {
                return;
            }
            SharedPreferences.Editor editor = shareActPref.edit();
            editor.clear();
            editor.apply();

        }

    }

    /**
     * 取出用于自动登录的记住的账号
     *
     * @param context
     * @return 记住的账号 ，如果没有就返回null
     */
    public static GameAccount loadRememberAccount(Context context) {
        // Returns null only when nothing is stored. A value that does not have exactly four fields
        // gives a GameAccount with none of its setters called, and a non-numeric type throws
        // NumberFormatException.
        SharedPreferences shareActPref = context.getSharedPreferences("login_remember_account_info", Context.MODE_PRIVATE);
        String s = shareActPref.getString("login_account_info", null);
        if (s == null || "".equals(s)) {
            return null;
        }
        GameAccount ga = new GameAccount();
        String[] strs = s.split(":");
        if (strs.length == 4) {
            ga.setType(Integer.valueOf(strs[0]));
            ga.setUsername(strs[1]);
            ga.setPassword(strs[2]);
            ga.setToken(strs[3]);
        }

        return ga;
    }

    /**
     * 保存用于自动登录的账号
     *
     * @param context
     */
    public static void saveRememberAccount(Context context, GameAccount ga) {
        SharedPreferences shareActPref = context.getSharedPreferences("login_remember_account_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareActPref.edit();
        // Stores whatever GameAccount.toString returns; loadRememberAccount fills the fields only
        // when that value splits into four.
        editor.putString("login_account_info", ga.toString());
        editor.apply();
    }

    /**
     * 移除记住的用于自动登录的账号
     *
     */
    public static void removeRememberAccount(Context context) {
        // This overload clears the remembered account unconditionally, without checking name or
        // type.
        SharedPreferences shareActPref = context.getSharedPreferences("login_remember_account_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareActPref.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 应用激活标识判断
     *
     * @param context
     * @return true 已激活  false 未激活
     */
    public static boolean isActived(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sdk_active", Context.MODE_PRIVATE);
        String s = pref.getString("sdk_has_active", null);
        // Any non-empty stored value counts as activated, and active writes one.
        if (s == null || "".equals(s)) {
            return false;
        }
        return true;
    }

    /**
     * 保存应用激活标识
     *
     * @param context
     */
    public static void active(Context context) {
        LogUtils.i(TAG, "广告激活标识保存");
        SharedPreferences pref = context.getSharedPreferences("sdk_active", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("sdk_has_active", "actived");
        editor.apply();
    }

    /**
     * 保存 gaid
     *
     * @param context
     */
    public static void saveGaid(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sdk_gaid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Stores the current SdkInfoConfig.gaid; getGaid returns null until this has run.
        editor.putString("sdk_gaid", SdkInfoConfig.gaid);

        editor.apply();
    }

    /**
     * 获取 gaid
     *
     * @param context
     */
    public static String getGaid(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sdk_gaid", Context.MODE_PRIVATE);
        return pref.getString("sdk_gaid", null);
    }


}
