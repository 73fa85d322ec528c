package com.game.count.platform.utils;

/**
 * 调试开关
 *
 */
public class DebugFlg {

	//登录流程日志
	public static String LOGIN_LOG             = "LOGIN_LOG";

	//网络访问日志
	public static String NETWORK_LOG           = "NETWORK_LOG";

}
