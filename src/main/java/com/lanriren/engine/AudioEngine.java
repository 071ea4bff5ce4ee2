/*
 * Plays game sounds through a fixed pool of 64 MediaPlayer slots, each addressed by an integer
 * sound handle that the caller supplies. init must run first: it creates the single instance,
 * fills the pool and then calls initJNI. The play methods claim a free slot, bind it to an open
 * file descriptor, set its handle, looping and volume, and then prepare and start it. The
 * per-handle methods scan the pool for the first slot with a matching handle. When a sound ends,
 * the shared completion listener either pauses a looping slot or frees the slot and reports the
 * handle to native code through onAudioOver. purge releases everything.
 */
package com.lanriren.engine;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AudioEngine{
	
	private static final boolean DEBUG = false;
	
	private static final String TAG = "AudioEngine";
	
	/**
	 * Set only by init. The static play wrappers dereference it without a check, so they must not
	 * run before init. muteAll returns early while it is null.
	 */
	public static AudioEngine m_audioEngine = null;
	
	public static boolean m_isMute = false;
	
	public static boolean m_isMuteSoundEffect = false;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that loads this class.
	 * handleMessage adds nothing; here the handler only carries the delayed volume changes posted
	 * by lazyExecut.
	 */
	public static Handler m_audioHandle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Used both as the pool array length and as the bound of most pool loops.
	 */
	private static int MEDIA_PLAYER_POOL = 64;
	
	private static native void initJNI();
	
	/**
	 * Called by the completion listener on the main thread, with the handle of a non-looping sound
	 * that finished.
	 */
	private static native void onAudioOver(int soundHandle);
	
	private static native void releaseJNI();
	
	/**
	 * Captures the player, the volume and the player's current handle at construction, so that a
	 * delayed change can tell whether the slot has since been reused.
	 */
	public static class MediaPlayerVolumeInfo{
		
		CustomMediaPlayer m_mediaPlayer;
		
		float m_volume;
		
		int m_soundHandle;
		
		public MediaPlayerVolumeInfo(CustomMediaPlayer player, float volume){
			DebugUtil.LogDebug(TAG, "construct MediaPlayerVolumeInfo " + volume);
			this.m_mediaPlayer = player;
			this.m_volume = volume;
			this.m_soundHandle = player.getSoundHandle();
		}
		
		/**
		 * Applies the volume 200 ms later on the handler's thread. If by then the slot was reset
		 * (handle -1, free) or claimed for another sound (a new handle), the change is dropped.
		 * Exceptions from setVolume are caught and ignored.
		 */
		public void lazyExecut(){
			
			DebugUtil.LogDebug(TAG, "MediaPlayerVolumeInfo execute");
			
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					try{
						DebugUtil.LogDebug(TAG, "MediaPlayerVolumeInfo Runnable");
						
						// only apply the volume if the player still belongs to the same sound
						if((m_mediaPlayer.getSoundHandle() == m_soundHandle) && (m_mediaPlayer.isFree() == false)){
							m_mediaPlayer.setVolume(m_volume, m_volume);
						}
					}
					catch(Exception e){
						
					}
				}
			};
			
			m_audioHandle.postDelayed(runnable, 200);
		}
		
	}
	
	/**
	 * m_isFree marks a pooled slot as unclaimed. m_alwaysLoad marks a looping sound, which stays in
	 * its slot.
	 */
	public class CustomMediaPlayer extends MediaPlayer{
		
		public FileInputStream m_fileIn;
		
		private boolean m_alwaysLoad = false;
		private boolean m_isFree = true;
		
		/**
		 * -1 means that no sound owns the slot. The completion listener skips onAudioOver for -1.
		 */
		private int m_soundHandle = -1;
		
		/**
		 * Byte length of the source file, or -1 when unset. seekToPos subtracts the start offset
		 * from it.
		 */
		public long m_fileSize = -1;
		
		public void setAlwaysLoad(boolean value){
			m_alwaysLoad = value;
		}
		
		public boolean isAlwaysLoad(){
			return m_alwaysLoad;
		}
		
		public boolean isFree(){
			return m_isFree;
		}
		
		public void setFree(boolean value){
			m_isFree = value;
		}
		
		public int getSoundHandle(){
			return m_soundHandle;
		}
		
		public void setSoundHandle(int value){
			m_soundHandle = value;
		}
		
		/**
		 * Clears only the bookkeeping. It does not call MediaPlayer.reset and does not close
		 * m_fileIn; the stream stays open until the slot is claimed again.
		 */
		public void resetPlayer(){
			m_soundHandle = -1;
			m_alwaysLoad = false;
			m_isFree = true;
			m_fileSize = -1;
		}
		
	}
	
	public static CustomMediaPlayer[] m_soundMediaPlayers = new CustomMediaPlayer[MEDIA_PLAYER_POOL];
	
	public static void init(){
		
		m_audioEngine = new AudioEngine();
		
		m_audioEngine.initThis();
		
		initJNI();
		
	}
	
	public void initThis(){
		
		for(int i = 0; i < m_soundMediaPlayers.length; ++i){
			m_soundMediaPlayers[i] = new CustomMediaPlayer();
		}
		
	}
	
	/**
	 * Claims the first free slot from index 0 and marks it taken before returning it, so the next
	 * call cannot pick the same slot. Looping slots stay taken after completion, so they keep
	 * their slots. With all 64 slots taken, the 65th play evicts slot 0: its handle becomes -1, so
	 * later calls for the old handle match nothing, and no onAudioOver is sent for it.
	 */
	private CustomMediaPlayer getNextFreeMediaPlayer(){
		
		DebugUtil.TraceWarning(TAG, "getNextFreeMediaPlayer");
		
		for(int i = 0; i < m_soundMediaPlayers.length; ++i){
			CustomMediaPlayer mediaPlayer = m_soundMediaPlayers[i];
			if(mediaPlayer.isFree()){
				mediaPlayer.setFree(false);
				return mediaPlayer;
			}
		}
		
		DebugUtil.TraceError(TAG, "MediaPlayerBuf not enough");
		
		// pool exhausted: reuse the first player
		CustomMediaPlayer mediaPlayer = m_soundMediaPlayers[0];
		mediaPlayer.resetPlayer();
		mediaPlayer.setFree(false);
		mediaPlayer.stop();
		mediaPlayer.reset();
		
		return mediaPlayer;
		
	}
	
	/**
	 * Reads <docPath>/sound/sd_<characterID>.sd, e.g. characterID 12 gives sd_12.sd. The stream is
	 * opened before a slot is claimed, so a missing file throws without taking a slot.
	 */
	public void playSoundFromCharacterIDInternal(int soundHandle, int characterID, boolean isLoop, float volume){
		
		DebugUtil.TraceWarning(TAG, "playSoundFromCharacterIDInternal " + soundHandle + "," + characterID + ",isMute:" + m_isMute);
		
		try{
			String soundName = GameUtils.getDocPath() + "/sound/sd_" + characterID + ".sd";
			File fileIn = new File(soundName);
			FileInputStream streamIn = new FileInputStream(fileIn);
			
			CustomMediaPlayer mediaPlayer = getNextFreeMediaPlayer();
			
			// reset returns the player to the idle state, so setDataSource is legal even if the
			// slot was playing. The previous stream is closed only after the player has been
			// detached from it.
			mediaPlayer.reset();
			if(mediaPlayer.m_fileIn != null){
				mediaPlayer.m_fileIn.close();
			}
			mediaPlayer.setDataSource(streamIn.getFD());
			mediaPlayer.setSoundHandle(soundHandle);
			mediaPlayer.setOnCompletionListener(m_completeHandle);
			
			// alwaysLoad mirrors looping. It makes the completion listener pause instead of
			// freeing the slot, and it makes the mute, pause and resume loops treat the slot as
			// active even when it is marked free.
			mediaPlayer.setAlwaysLoad(isLoop);
			mediaPlayer.setLooping(isLoop);
			
			// characterID is passed, but isSoundMuted only checks the two global flags.
			if(isSoundMuted(characterID)){
				mediaPlayer.setVolume(0.0f, 0.0f);
			}
			else{
				mediaPlayer.setVolume(volume, volume);
			}
			
			// prepare is synchronous and blocks the caller until the source is ready to play.
			mediaPlayer.prepare();
			mediaPlayer.start();
			
			// The open stream and the file length are kept so seekToPos can restart playback from
			// a byte offset. The stream is closed when the slot gets its next sound.
			mediaPlayer.m_fileIn = streamIn;
			mediaPlayer.m_fileSize = fileIn.length();
			
		}
		catch(Exception e){
			DebugUtil.TraceError(TAG, "playSoundFromCharacterIDInternal error : " + e.toString());
		}
		
	}
	
	/**
	 * Writes the bytes to a temporary file in the app cache directory, then plays it the same way
	 * as a character sound. Any exception is caught and ignored.
	 */
	public void playSoundFromBufferInternal(byte[] sourceData, int soundHandle, int characterID, boolean isLoop, float volume){
		
		DebugUtil.TraceWarning(TAG, "playSoundFromBufferInternal " + soundHandle + "," + characterID + ",isMute:" + m_isMute);
		
		try{
			File tempMp3 = File.createTempFile("tmep", "mp3", MainActivity.getInstance().getCacheDir());
			
			// Deletion at JVM exit is only a fallback; the file is deleted explicitly after
			// playback starts.
			tempMp3.deleteOnExit();
			
			FileOutputStream fos = new FileOutputStream(tempMp3);
			
			fos.write(sourceData);
			
			// Closed before reopening so that all bytes are on disk when the player reads them.
			fos.close();
			
			FileInputStream streamIn = new FileInputStream(tempMp3);
			
			CustomMediaPlayer mediaPlayer = getNextFreeMediaPlayer();
			
			mediaPlayer.reset();
			if(mediaPlayer.m_fileIn != null){
				mediaPlayer.m_fileIn.close();
			}
			mediaPlayer.setDataSource(streamIn.getFD());
			mediaPlayer.setSoundHandle(soundHandle);
			mediaPlayer.setOnCompletionListener(m_completeHandle);
			
			mediaPlayer.setAlwaysLoad(isLoop);
			mediaPlayer.setLooping(isLoop);
			
			if(isSoundMuted(characterID)){
				mediaPlayer.setVolume(0.0f, 0.0f);
			}
			else{
				mediaPlayer.setVolume(volume, volume);
			}
			
			mediaPlayer.prepare();
			mediaPlayer.start();
			
			mediaPlayer.m_fileIn = streamIn;
			// The length must be read before the delete, because File.length returns 0 for a file
			// that no longer exists.
			mediaPlayer.m_fileSize = tempMp3.length();
			// the open stream still reads the deleted file for seekToPos
			tempMp3.delete();
			
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * Acts on the first slot whose handle matches, through the 200 ms delayed change. An unknown
	 * handle does nothing.
	 */
	public static void setVolume(int soundHandle, float volume){
		
		for(int i = 0; i < MEDIA_PLAYER_POOL; ++i){
			if(m_soundMediaPlayers[i].getSoundHandle() == soundHandle){
				new MediaPlayerVolumeInfo(m_soundMediaPlayers[i], volume).lazyExecut();
				return;
			}
		}
		
	}
	
	/**
	 * Logs, but still seeks, when the slot is free and not looping. start afterwards also resumes
	 * a paused sound, e.g. sec 3 seeks to 3000 ms and plays.
	 */
	public static void seekToTime(int soundHandle, int sec){
		
        DebugUtil.LogDebug(TAG, "seekToTime," + soundHandle + "," + sec);
        
		for(int i = 0; i < MEDIA_PLAYER_POOL; ++i){
			if(m_soundMediaPlayers[i].getSoundHandle() == soundHandle){
				if(m_soundMediaPlayers[i].isFree() && !m_soundMediaPlayers[i].isAlwaysLoad()){
		        	DebugUtil.TraceError(TAG, "seekToTime error, try seek to a dead player " + soundHandle);
		        }
				
				// MediaPlayer.seekTo takes milliseconds.
				m_soundMediaPlayers[i].seekTo(sec * 1000);
				m_soundMediaPlayers[i].start();
				
				return;
				
			}
		}
		
	}
	
	/**
	 * Rebuilds the player from the stream and size stored by the last play. For example, a
	 * 100000-byte file with mSec 40000 becomes a source at offset 40000 with length 60000.
	 */
	public static void seekToPos(int soundHandle, int mSec){
		
        DebugUtil.LogDebug(TAG, "seekToPos," + soundHandle + "," + mSec);
        
		for(int i = 0; i < MEDIA_PLAYER_POOL; ++i){
			
			CustomMediaPlayer mediaPlayer = m_soundMediaPlayers[i];
			
			if(mediaPlayer.getSoundHandle() == soundHandle){
				if(mediaPlayer.isFree() && !mediaPlayer.isAlwaysLoad()){
		        	DebugUtil.TraceError(TAG, "seekToPos error, try seek to a dead player " + soundHandle);
		        }
				
				try{
					
					DebugUtil.LogDebug(TAG, "seekToPos," + mediaPlayer.m_fileSize);
					
					mediaPlayer.reset();
					// reset clears looping along with the data source, so looping is restored from
					// the alwaysLoad flag.
					mediaPlayer.setLooping(mediaPlayer.isAlwaysLoad());
					
					// restart playback from the given byte offset of the source file
					mediaPlayer.setDataSource(mediaPlayer.m_fileIn.getFD(), mSec, mediaPlayer.m_fileSize - mSec);
					
					mediaPlayer.prepare();
					mediaPlayer.start();
					
				}catch(Exception e){
					
					DebugUtil.TraceError(TAG, "seekToPos error " + e.toString());
					
				}
				
				return;
				
			}
		}
	}
	
	/**
	 * Returns true if either the global mute or the sound-effect mute is set. characterID does not
	 * affect the result.
	 */
	public static boolean isSoundMuted(int characterID){
		
		if(m_isMute){
			return true;
		}
		
		if(m_isMuteSoundEffect){
			return true;
		}
		
		return false;
	}
	
	public static void muteAllSoundEffect(){
		DebugUtil.LogDebug(TAG, "muteAllSoundEffect in java");
		m_isMuteSoundEffect = true;
	}
	
	public static void unMuteAllSoundEffect(){
		DebugUtil.LogDebug(TAG, "unMuteAllSoundEffect in java");
		m_isMuteSoundEffect = false;
	}
	
	/**
	 * The flag is set before the null check, so sounds started after init still begin silent. A
	 * slot counts as active when it is taken or looping.
	 */
	public static void muteAll(){
		
		DebugUtil.LogDebug(TAG, "muteAll in java");
		
		m_isMute = true;
		
		if (m_audioEngine == null) {
			return;
		}
		
		for (int i = 0; i < MEDIA_PLAYER_POOL; ++i) {
			if (m_soundMediaPlayers[i].isFree() == false || m_soundMediaPlayers[i].isAlwaysLoad()) {
				m_soundMediaPlayers[i].setVolume(0.0f, 0.0f);
			}
		}
	}
	
	/**
	 * Every active slot goes to full volume, whatever volume it was started with.
	 */
	public static void unMuteAll(){
		
		DebugUtil.LogDebug(TAG, "unMuteAll");
		
		m_isMute = false;
		
		for(int i = 0; i < MEDIA_PLAYER_POOL; ++i){
			if((m_soundMediaPlayers[i].isFree() == false) || m_soundMediaPlayers[i].isAlwaysLoad()){
				m_soundMediaPlayers[i].setVolume(1.0f, 1.0f);
			}
		}
	}
	
	/**
	 * The static entry points only log and forward to the singleton.
	 */
	public static void playSoundFromCharacterID(int soundHandle, int characterID, boolean isLoop, float volume){
		
        DebugUtil.LogDebug(TAG, "playSoundFromCharacterID,"+ soundHandle +"," + characterID +isLoop + "," + volume);
        
        m_audioEngine.playSoundFromCharacterIDInternal(soundHandle, characterID, isLoop, volume);
        
	}
	
	public static void playSoundFromBuffer(byte[] sourceData, int soundHandle, int characterID, boolean isLoop, float volume){
		
        DebugUtil.LogDebug(TAG, "playSoundFromBuffer,"+ soundHandle +"," + characterID +isLoop + "," + volume);
        
        m_audioEngine.playSoundFromBufferInternal(sourceData, soundHandle, characterID, isLoop, volume);
        
	}
	
	/**
	 * Stops every slot and clears its bookkeeping, including the looping flag, so all 64 slots
	 * become free. Open streams are left as they are.
	 */
	public static void stopAllSounds(){
		
		DebugUtil.TraceWarning(TAG, "stopAllSounds ");
		
		for(int i = 0; i < MEDIA_PLAYER_POOL; ++i){
			m_soundMediaPlayers[i].stop();
			m_soundMediaPlayers[i].resetPlayer();
		}
		
	}
	
	/**
	 * Pauses only the active slots: taken or looping.
	 */
	public static void pauseAllSounds(){
		
		DebugUtil.TraceWarning(TAG, "pauseAllSounds ");
		
		for(int i = 0; i < MEDIA_PLAYER_POOL; ++i){
			if((m_soundMediaPlayers[i].isFree() == false) || m_soundMediaPlayers[i].isAlwaysLoad()){
				m_soundMediaPlayers[i].pause();
			}
		}
	}
	
	public static void resumeAllSounds(){
		
		DebugUtil.TraceWarning(TAG, "resumeAllSounds ");
		
		for(int i = 0; i < MEDIA_PLAYER_POOL; ++i){
			if((m_soundMediaPlayers[i].isFree() == false) || m_soundMediaPlayers[i].isAlwaysLoad()){
				m_soundMediaPlayers[i].start();
			}
		}
	}
	
	/**
	 * Stops the first matching slot and frees it for reuse. A free slot still matches if its
	 * handle was not cleared, and a log line is written.
	 */
	public static void stopSound(int soundHandle){
		
		for(int i = 0; i < MEDIA_PLAYER_POOL; ++i){
			
			if(m_soundMediaPlayers[i].getSoundHandle() == soundHandle){
				if(m_soundMediaPlayers[i].isFree()){
	        		
	        		DebugUtil.TraceError(TAG, "stopSound error, try to stop a dead player " + soundHandle);
	        		
	        	}
				
				m_soundMediaPlayers[i].stop();
				m_soundMediaPlayers[i].resetPlayer();
				
				DebugUtil.TraceWarning(TAG, "stopSound ok " + i);
				return;
				
			}
		}
		
	}
	
	/**
	 * Pauses only while playing, so a slot that is already paused or stopped is left alone.
	 */
	public static void pauseSound(int soundHandle){
		
		for(int i = 0; i < MEDIA_PLAYER_POOL; ++i){
			
			if(m_soundMediaPlayers[i].getSoundHandle() == soundHandle){
				if(m_soundMediaPlayers[i].isFree()){
	        		
	        		DebugUtil.TraceError(TAG, "pauseSound error, try to pause a dead player " + soundHandle);
	        		
	        	}
				
				if(m_soundMediaPlayers[i].isPlaying()){
					m_soundMediaPlayers[i].pause();
				}
				
				return;
				
			}
		}
		
	}
	
	/**
	 * Calls start on the matching slot without checking its state.
	 */
	public static void resumeSound(int soundHandle){
		
		for(int i = 0; i < MEDIA_PLAYER_POOL; ++i){
			
			if(m_soundMediaPlayers[i].getSoundHandle() == soundHandle){
				if(m_soundMediaPlayers[i].isFree()){
	        		
	        		DebugUtil.TraceError(TAG, "resumeSound error, try to resume a dead player " + soundHandle);
	        		
	        	}
				
				m_soundMediaPlayers[i].start();
				
				return;
				
			}
		}
		
	}
	
	/**
	 * Finds the finished player by identity among the pool slots. A looping slot is paused and
	 * stays claimed. Any other slot is freed, and its handle is captured before resetPlayer clears
	 * it, so the main-thread callback gets the real value.
	 */
	public static MediaPlayer.OnCompletionListener m_completeHandle = new MediaPlayer.OnCompletionListener(){
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			
			for(int i = 0; i < m_soundMediaPlayers.length; ++i){
				
				if(m_soundMediaPlayers[i] == mp){
					CustomMediaPlayer customMp = (CustomMediaPlayer)mp;
					if(customMp.isAlwaysLoad()){
						
						customMp.pause();
						
					}
					else{
						
						int soundHandle = customMp.getSoundHandle();
						
						customMp.resetPlayer();
						
						if(soundHandle != -1){
							GameUtils.runInMainThread(new Runnable(){
								public void run(){
									onAudioOver(soundHandle);
								}
							});
						}
						
						DebugUtil.TraceWarning(TAG, "===== play over " + i + " " + soundHandle);
						
					}
					break;
				}
				
			}
			
		}
		
	};
	
	/**
	 * releaseJNI is queued to run later on the GL thread. The players are released at once on the
	 * calling thread and remain in the array, so none of them may be used afterwards.
	 */
	public static void purge(){
		
		MainActivity.getInstance().getGLView().queueEvent(new Runnable(){
			@Override
			public void run() {
				
				releaseJNI();
				
			}
        });
		
    	if(m_audioEngine != null){
    		
    		for(int i = 0; i < MEDIA_PLAYER_POOL; ++i){
				m_soundMediaPlayers[i].release();
			}
    		
    	}
    	
	}
	
}
