/*
 * Holds localized UI strings as public static fields. The static block passes a bundle name and
 * this class to HXNLS.initMessages.
 */
package com.prirovio.language;

import com.prirovio.launcher.core.HXNLS;

public class Messages extends HXNLS {
	static {
		// initialize resource bundle
		String APackageName = "com.prirovio.lauguage";
		initMessages(APackageName, Messages.class);
	}

	public static String Language_Belong_Class; //所属类
	
	public static String Language_Belong_Object; //所属对象
	
	public static String Language_Reference; //相关参考
	
	public static String Language_ReturnValue; //返回值
	
	public static String Language_Example; //示例
	
	public static String Language_ClassType; //类型
	
	public static String Language_CloudFunction1;
	
	public static String Language_CloudFunction2;
	
	public static String Language_Error_NotFoundMainEXE;
	
	public static String Language_Tip_SetAutoExitWatching;
		
	public static String Language_Tip_ConfirmDeviceDisconnect; //确认断开设备

	public static String Language_Tip_ConnectTime1; //设备连接时间超过

	public static String Language_Tip_ConnectTime2; //分钟
	
}
