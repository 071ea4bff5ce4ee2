package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising id client: the id is a random UUID made once and
 * kept for the process, and ad tracking is not limited.
 */
public class AdvertisingIdClient {
	
	private static String s_advertisingId = null;
	
	/**
	 * Main-thread calls work here; Play services' version throws.
	 */
	public static synchronized Info getAdvertisingIdInfo(Context context) {
		if(s_advertisingId == null){
			s_advertisingId = UUID.randomUUID().toString();
		}
		return new Info(s_advertisingId, false);
	}
	
	public static class Info {
		
		private final String m_id;
		private final boolean m_limitAdTracking;
		
		public Info(String id, boolean limitAdTracking) {
			m_id = id;
			m_limitAdTracking = limitAdTracking;
		}
		
		public String getId() {
			return m_id;
		}
		
		public boolean isLimitAdTrackingEnabled() {
			return m_limitAdTracking;
		}
	}
	
}
