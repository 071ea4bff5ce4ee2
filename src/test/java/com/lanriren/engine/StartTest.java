/*
 * Checks that launching CustomMainActivity boots the native engine, as seen in the lines the
 * engine logs under the Cocos tag, the folders under the app's files directory and the values the
 * activity reports. Work finished on other threads is waited for with await, which keeps running
 * the main looper. The tests cover the first boot, the clearing of old files when the package's
 * versionCode changes, and touches and lifecycle steps reaching the engine.
 */
package com.lanriren.engine;

import static com.lanriren.engine.EngineTestSupport.await;
import static com.lanriren.engine.EngineTestSupport.engineLog;
import static com.lanriren.engine.EngineTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	
	@Test
	public void startBootsTheEngine() throws Exception {
		CustomMainActivity activity = launch(CustomMainActivity.class).get();
		String docPath = activity.getFilesDir().getAbsolutePath();
		
		// The engine receives the files directory as its document path and the default locale's
		// language code.
		assertTrue(engineLog().contains("setAssetManager(assets, " + docPath + ", " + Locale.getDefault().getLanguage() + ")"));
		assertTrue(new File(docPath, "icons").isDirectory());
		assertEquals(activity.m_glView, activity.getGameLayout().getChildAt(0));
		assertEquals("TALKINGDATA_APP_ID", ConfigMgr.getConfig("TalingDataAppID"));
		// A key missing from the config gives an empty string, not null.
		assertEquals("", ConfigMgr.getConfig("NoSuchKey"));
		// The device id is the MD5 of the ANDROID_ID that launch put into secure settings.
		assertEquals(MainActivity.MD5(EngineTestSupport.ANDROID_ID), activity.getUniqueDeviceID());
		
		String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		// The id arrives off the main thread, so the test waits, and the stub keeps one id for the
		// whole process, so both calls see the same value.
		await(() -> advertisingId.equals(activity.getIDFA()));
	}
	
	@Test
	public void newBuildClearsTheOldBuildsFiles() throws Exception {
		CustomMainActivity first = launch(CustomMainActivity.class).get();
		File sound = new File(first.getFilesDir(), "sound/sd_7.sd");
		sound.getParentFile().mkdirs();
		assertTrue(sound.createNewFile());
		
		launch(CustomMainActivity.class);
		// A relaunch with the same versionCode keeps the old files.
		assertTrue(sound.exists());
		
		// Raising the package's versionCode makes the next launch look like a new build.
		shadowOf(first.getPackageManager()).getInternalMutablePackageInfo(first.getPackageName()).versionCode = 2;
		launch(CustomMainActivity.class);
		assertFalse(sound.exists());
		// Only the files go, and the sound and icons folders are still there afterwards.
		assertTrue(sound.getParentFile().isDirectory());
		assertTrue(new File(first.getFilesDir(), "icons").isDirectory());
	}
	
	@Test
	public void touchesAndTheLifecycleReachTheEngine() {
		ActivityController<CustomMainActivity> controller = launch(CustomMainActivity.class);
		// Clearing the log drops the boot lines, so only what follows is matched.
		ShadowLog.clear();
		
		controller.get().m_glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		// The event reaches the engine off the main thread, so the test waits for the line logged
		// for a down at (10, 20).
		await(() -> engineLog().contains("touchEvent(1, 0, 10, 20)"));
		controller.pause().stop();
		// Stopping reports stateChanged(true), and starting again reports stateChanged(false).
		await(() -> engineLog().contains("stateChanged(true)"));
		controller.start();
		await(() -> engineLog().contains("stateChanged(false)"));
		
		controller.pause().stop().destroy();
		await(() -> engineLog().contains("releaseJNI()") && engineLog().contains("destroy()"));
	}
	
}
