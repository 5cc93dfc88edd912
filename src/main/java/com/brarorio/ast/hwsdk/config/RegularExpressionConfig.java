/*
 * Patterns: a mobile is 1 plus ten digits (13812345678), a password six digits, a username 6 to 20
 * letters, digits or underscores.
 */
package com.brarorio.ast.hwsdk.config;

/**
 * 登录注册格式验证用的正则
 */
public class RegularExpressionConfig {
    public static String mobile_expression = "^1\\d{10}$";
    public static String password_expression = "^\\d{6}$";
    public static String username_expression = "^[A-Za-z0-9_]{6,20}$";
    public static String chinest_expression = ".*[\\u4e00-\\u9fa5]+.*";
}
