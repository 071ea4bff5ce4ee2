/*
 * Logging facade: forceLogDebug writes through android.util.Log.d, while the other six methods
 * have empty bodies and output nothing.
 */
package com.lanriren.engine;

import android.util.Log;

public class DebugUtil{
	
	private static final boolean isEnableTrace = false;
	
	public static void TraceError(String tag, String message){
	}
    
    public static void TraceWarning(String tag, String message){
    }
    
    public static void TraceException(String tag, Exception e){
    }
    
    public static void LogDebug(String tag, String message) {
    }
    
    public static void forceLogDebug(String tag, String message) {
    	Log.d(tag, message);
    }
    
    public static void LogInfo(String tag, String message) {
    }
    
    public static void LogVerbose(String tag, String message) {
    }

}
