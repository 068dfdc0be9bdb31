/*
 * Checks mainland mobile numbers with one whole-string regular expression.
 */
package com.dallero.haitun.tools;

public class IsTellPhone {
	/**
	 * 判断是否为大陆手机号：11位，以1开头，第二位为3到9
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}
}
