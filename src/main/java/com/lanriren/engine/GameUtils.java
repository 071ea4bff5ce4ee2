package com.lanriren.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers for the engine: the document folder, the main thread, the device id, new builds
 * and the GL side of the activity's lifecycle.
 */
public class GameUtils {
	
	private static final String TAG = "GameUtils";
	
	private static final String PREFS_NAME = "GameUtils";
	
	private static final String KEY_VERSION_CODE = "versionCode";
	
	/**
	 * The engine's document folder: the app's files folder.
	 */
	public static String getDocPath(){
		return MainActivity.getInstance().getFilesDir().getAbsolutePath();
	}
	
	public static void addDocPathDir(String name){
		// Creates missing parents too; an existing folder is left as it is.
		new File(getDocPath(), name).mkdirs();
	}
	
	public static void runInMainThread(Runnable runnable){
		// Always posted, never run inline, even when already on the handler's thread.
		MainActivity.gameHandler.post(runnable);
	}
	
	/**
	 * The unique device id is the MD5 of the device's ANDROID_ID.
	 */
	public static void init(){
		MainActivity activity = MainActivity.getInstance();
		String androidID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		activity.m_uniqueDeviceID = MainActivity.MD5(androidID);
	}
	
	/**
	 * On the first start of a new build, deletes the files the old build left under the doc path
	 * (folders stay) and saves the new version code.
	 */
	public static void checkNewBuild(){
		MainActivity activity = MainActivity.getInstance();
		int versionCode;
		try{
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		}
		catch(PackageManager.NameNotFoundException e){
			DebugUtil.TraceError(TAG, "checkNewBuild: no package info");
			return;
		}
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// -1 when nothing is saved yet, so the first install also counts as a new build.
		if(prefs.getInt(KEY_VERSION_CODE, -1) == versionCode){
			return;
		}
		DebugUtil.LogDebug(TAG, "new build " + versionCode + ", clearing the doc path");
		deleteFiles(new File(getDocPath()));
		// Saved only after the delete, so a start cut short before this clears the files again
		// next time.
		prefs.edit().putInt(KEY_VERSION_CODE, versionCode).apply();
	}
	
	private static void deleteFiles(File dir){
		File[] files = dir.listFiles();
		// null when dir is missing or cannot be listed.
		if(files == null){
			return;
		}
		for(File file : files){
			// Only files are deleted; folders are recursed into and kept.
			if(file.isDirectory()){
				deleteFiles(file);
			}
			else{
				file.delete();
			}
		}
	}
	
	public static void onResume(){
		queueStateChanged(false);
	}
	
	public static void onPause(){
		queueStateChanged(true);
	}
	
	private static void queueStateChanged(final boolean isDeactive){
		// Runs on the GL thread so the native state change is ordered with frames.
		MainActivity.getInstance().getGLView().queueEvent(new Runnable(){
			@Override
			public void run() {
				// true on pause, false on resume.
				GL2JNILib.stateChanged(isDeactive);
			}
		});
	}
	
	/**
	 * The native engine is destroyed on the GL thread, as AudioEngine.purge releases its side. The
	 * view is detached right after, which ends the GL thread and drops what is still queued, so
	 * this waits (a second at most) until the engine is destroyed.
	 */
	public static void purge(){
		final CountDownLatch destroyed = new CountDownLatch(1);
		MainActivity.getInstance().getGLView().queueEvent(new Runnable(){
			@Override
			public void run() {
				GL2JNILib.destroy();
				destroyed.countDown();
			}
		});
		try{
			// On timeout this returns while the engine may not be destroyed yet.
			destroyed.await(1, TimeUnit.SECONDS);
		}
		catch(InterruptedException e){
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		}
	}
	
	public static void killSelf(){
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
}
