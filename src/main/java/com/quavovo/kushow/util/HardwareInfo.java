/*
 * Gathers device facts for display. getDeviceInfo joins a heading line and the build's CPU ABI,
 * manufacturer, brand and model into one text, each item on its own line after a CRLF. getDeviceId
 * asks the telephony service for the device ID.
 */
package com.quavovo.kushow.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 手机设备信息
 * 
 */
public class HardwareInfo
{
	/**
	 * 获取手机设备信息
	 */
	public static String getDeviceInfo()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("設備信息：");
		builder.append("\r\n");

		// cpu 能力
		builder.append("CpuAbility: ");
		builder.append(android.os.Build.CPU_ABI);
		builder.append("\r\n");

		// 厂家
		builder.append("Manufacturer: ");
		builder.append(android.os.Build.MANUFACTURER);
		builder.append("\r\n");

		// 品牌
		builder.append("Brand: ");
		builder.append(android.os.Build.BRAND);
		builder.append("\r\n");

		// 型号
		builder.append("Model: ");
		// The model line gets no CRLF, so the text ends without a line break.
		builder.append(android.os.Build.MODEL);

		String result = builder.toString();
		builder.delete(0, builder.length());

		return result;
	}
	
	public static String getDeviceId(Context context){
		 String deviceId=null;
		 if(TextUtils.isEmpty(deviceId)){	 
			 TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			 try {
				deviceId =telephonyManager.getDeviceId();
				return deviceId;
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		 }
		return null;
	}
}
