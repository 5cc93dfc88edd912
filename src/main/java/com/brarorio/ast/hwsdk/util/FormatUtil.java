/*
 * Format checks for login and registration input, each matching the whole string against an
 * expression from RegularExpressionConfig.
 */
package com.brarorio.ast.hwsdk.util;

import com.brarorio.ast.hwsdk.config.RegularExpressionConfig;

/**
 * 进行登录，注册的格式验证
 */
public class FormatUtil {

	/**
	 * 手机号格式验证
	 */
	public static boolean checkMobileNumber(String str) {
		// There is no null check here: a null str throws NullPointerException, while the other
		// checks return false.
		return str.matches(RegularExpressionConfig.mobile_expression);
	}

	/**
	 * 密码格式验证
	 */
	public static boolean checkPassword(String password) {
		if (password != null && !"".equals(password)) {
			return password.matches(RegularExpressionConfig.password_expression);
		} else {
			return false;
		}

	}

	public static boolean checkUsername(String str){
		boolean b = false;
		if(!StringUtil.isEmpty(str)){
			b = str.matches(RegularExpressionConfig.username_expression);
		}
		return b;
	}

    /**
     *  判断是否包含中文
     * @return  true 存在中文 false 不存在
     */
    public static boolean isContainChinaese(String str){
        boolean b = false;
        if(!StringUtil.isEmpty(str)){
            // matches needs the expression to cover the whole string, so a true result depends on
            // how that expression is written.
            b = str.matches(RegularExpressionConfig.chinest_expression);
        }
        return b;
    }

}
