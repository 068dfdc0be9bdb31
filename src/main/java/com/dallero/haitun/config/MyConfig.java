/*
 * Holds the app's shared constants as static fields: a key with two marker values for the
 * first-run check, a base API address that is not final and so can be reassigned, and fixed
 * endpoint strings for login, registration, verification codes, password reset, categories and
 * account settings.
 */
package com.dallero.haitun.config;

// 这里统一管理项目中需要用到的URL
public class MyConfig {
	
	// 是否第一次开启应用
	public static final String IS_FIRST_RUN = "isFirstRun";
	/**
	 * The two markers differ in sign, so a value compared against either one tells a first run
	 * from a later one.
	 */
	public static final int IS_FIRST = -1; // 第一次运行判断
	public static final int NOT_FIRST = 1;	
	
	/**
	 * 接口地址，HTTPClientHelper在其后加上接口名；运行前可改为其他服务器
	 */
	public static String API_URL = "https://api.jobs-service.example/Appapi/";
		
	/**
	 * 登录
	 */
	public static final String LOGIN_URL = "https://203.0.113.10/jobsite/Appapi/Login?accesstoken=ACCESS_TOKEN";
	
	/**
	 * 注册
	 */
	public static final String REGIST_URL = "https://203.0.113.10/jobsite/Appapi/Register?accesstoken=ACCESS_TOKEN";
	
	/**
	 * 获取验证码
	 */
	public static final String GETVCODE_URL  = "https://203.0.113.10/jobsite/Appapi/GetVcode?accesstoken=ACCESS_TOKEN";
	
	/**
	 * 重置密码
	 */
	public static final String RESETPWD_URL = "https://203.0.113.10/jobsite/Appapi/ResetPassword?accesstoken=ACCESS_TOKEN";
	
	/**
	 * 选择分类
	 */
	public static final String GETCATEGORY = "https://203.0.113.10/jobsite/Appapi/GetCategory?accesstoken=ACCESS_TOKEN";
	
	/**
	 * 任务列表接口
	 */
	public static final String JobLIST ="";
	
	
	/**
	 * 设置账号系列接口
	 */
	public static final String SETACCOUNT = "https://203.0.113.10/jobsite/Appapi/SetAccount?accesstoken=ACCESS_TOKEN";
	
	
	
}
