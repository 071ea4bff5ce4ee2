/*
 * Loads a flat JSON object of string values from the config.json asset into a static map, then
 * serves lookups by key. loadConfig must run before getConfig, because the map stays null until
 * then.
 */
package com.lanriren.engine;

import android.util.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConfigMgr {
	
	private static final String TAG = "ConfigMgr";
	
	public static HashMap m_configs = null;
	
	public static int m_nextValidID;
	
	static void loadConfig(){
		
		DebugUtil.TraceError(TAG, "try loadConfig");
		
		// The map is replaced before parsing. If reading fails, for example on a non-string value,
		// it keeps the entries read so far.
		m_configs = new HashMap();
		
		try(InputStream open = MainActivity.getInstance().getAssets().open("config.json")){
			
			JsonReader reader = new JsonReader(new InputStreamReader(open));
			
			reader.beginObject();
			
			while(reader.hasNext()){
				
				String name = reader.nextName();
				String value = reader.nextString();
				
				m_configs.put(name, value);
				
			}
			
			reader.endObject();
			
		}
		catch(Exception e){
			
			DebugUtil.TraceError(TAG, "loadConfig exception:" + e.toString());
			
		}
		
		Set<Map.Entry<String,String>> set = m_configs.entrySet();
		
		for(Map.Entry entry : set){
			
			DebugUtil.TraceError(TAG, entry.getKey() + ":" + entry.getValue());
			
		}
		
	}
	
	/**
	 * Returns an empty string for a missing key.
	 */
	public static String getConfig(String key){
		
		if(m_configs.containsKey(key)){
			
			return (String)m_configs.get(key);
			
		}
		
		return "";
		
	}
	
}
