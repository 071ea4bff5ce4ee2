package com.lanriren.engine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the launcher does, on a device with an ANDROID_ID, and reads what reached the
 * native engine.
 */
final class EngineTestSupport {
	
	/**
	 * StartTest expects getUniqueDeviceID() to be the MD5 of this value.
	 */
	static final String ANDROID_ID = "9774d56d682e549c";
	
	private EngineTestSupport() {
	}
	
	static <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
		// Stored before setup(), which runs the activity through onResume, so the launch already
		// sees it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		return Robolectric.buildActivity(activityClass).setup();
	}
	
	/** The lines the native engine logged, in order. */
	static List<String> engineLog() {
		List<String> lines = new ArrayList<>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos")){
			lines.add(item.msg);
		}
		return lines;
	}
	
	/** Runs the main looper until the condition holds, for work that other threads hand back to it. */
	static void await(BooleanSupplier condition) {
		// Gives up after five seconds with a failed test.
		long end = System.currentTimeMillis() + 5000;
		while(!condition.getAsBoolean()){
			if(System.currentTimeMillis() > end){
				fail("timed out");
			}
			// Runs what other threads posted to the main looper; the sleep gives them time to post
			// more.
			shadowOf(Looper.getMainLooper()).idle();
			try{
				Thread.sleep(5);
			}
			catch(InterruptedException e){
				throw new AssertionError(e);
			}
		}
	}
	
}
