package com.tendcloud.tenddata;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the TalkingData game analytics service, which sends nothing: the device id is a
 * random UUID made once and kept for the process.
 */
public class TalkingDataGA {
	
	private static String s_deviceId = null;
	
	public static void init(Context context, String appId, String channelId) {
	}
	
	public static synchronized String getDeviceId(Context context) {
		if(s_deviceId == null){
			s_deviceId = UUID.randomUUID().toString();
		}
		return s_deviceId;
	}
	
}
