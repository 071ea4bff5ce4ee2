/*
 * Drives AudioEngine's static player slots inside a Robolectric-launched CustomMainActivity.
 * ShadowMediaPlayer stands in for the platform player, and each test inspects players through the
 * slot array by sound handle. Setup writes 64-byte sound files for characters 7 and 8 under the
 * doc path's sound folder, so a request for character 9 finds no file. Time is advanced by idling
 * the main looper, which lets completion and delayed changes happen.
 */
package com.lanriren.engine;

import static com.lanriren.engine.EngineTestSupport.engineLog;
import static com.lanriren.engine.EngineTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {
	
	private ActivityController<CustomMainActivity> m_controller;
	
	@Before
	public void startWithTwoSoundFiles() throws Exception {
		// the host plays any data source for 10 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// The mute flags are static, so they are reset before each launch. Otherwise a mute left
		// by one test would carry into the next.
		AudioEngine.m_isMute = false;
		AudioEngine.m_isMuteSoundEffect = false;
		m_controller = launch(CustomMainActivity.class);
		File sounds = new File(GameUtils.getDocPath(), "sound");
		sounds.mkdirs();
		for(int characterID : new int[]{7, 8}){
			try(FileOutputStream out = new FileOutputStream(new File(sounds, "sd_" + characterID + ".sd"))){
				out.write(new byte[64]);
			}
		}
	}
	
	@Test
	public void aSoundPlaysToItsEnd() throws Exception {
		AudioEngine.playSoundFromCharacterID(1, 7, false, 1f);
		AudioEngine.playSoundFromCharacterID(2, 8, true, 1f);
		// Character 9 has no file, so handle 3 gets no slot, and only handles 1 and 2 are busy.
		AudioEngine.playSoundFromCharacterID(3, 9, false, 1f);
		AudioEngine.CustomMediaPlayer looping = player(2);
		FileInputStream firstStream = player(1).m_fileIn;
		assertEquals(State.STARTED, shadowOf(player(1)).getState());
		assertNull(player(3));
		assertEquals(2, busySlots());
		
		// After the reported 10 s, the non-looping sound completes. Its slot is freed and native
		// code is told through onAudioOver, while the looping one keeps its slot and keeps
		// playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(player(1));
		assertTrue(engineLog().contains("onAudioOver(1)"));
		assertEquals(looping, player(2));
		assertTrue(looping.isPlaying());
		assertEquals(1, busySlots());
		
		// the freed slot's next sound closes the stream of the one before
		AudioEngine.playSoundFromCharacterID(5, 7, false, 1f);
		assertFalse(firstStream.getFD().valid());
	}
	
	@Test
	public void aSoundPlaysFromABuffer() {
		AudioEngine.playSoundFromBuffer(new byte[64], 4, 1, false, 0.5f);
		assertEquals(State.STARTED, shadowOf(player(4)).getState());
		assertEquals(0.5f, shadowOf(player(4)).getLeftVolume(), 0f);
	}
	
	@Test
	public void eachControlActsOnItsHandlesPlayerOnly() throws Exception {
		AudioEngine.playSoundFromCharacterID(1, 7, false, 1f);
		AudioEngine.playSoundFromCharacterID(2, 8, false, 1f);
		AudioEngine.CustomMediaPlayer other = player(1);
		AudioEngine.CustomMediaPlayer target = player(2);
		
		AudioEngine.pauseSound(2);
		assertEquals(State.PAUSED, shadowOf(target).getState());
		AudioEngine.resumeSound(2);
		assertEquals(State.STARTED, shadowOf(target).getState());
		AudioEngine.seekToTime(2, 3);
		// The seek is checked only after the main looper runs, so its effect need not be
		// immediate.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3000, target.getCurrentPosition());
		AudioEngine.setVolume(2, 0.3f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(0.3f, shadowOf(target).getLeftVolume(), 0f);
		AudioEngine.seekToPos(2, 16);
		// Seeking to byte 16 of the 64-byte file resets the data source to offset 16 with length
		// 48 (64 - 16), and playback continues.
		assertEquals(DataSource.toDataSource(target.m_fileIn.getFD(), 16, 48), shadowOf(target).getDataSource());
		assertEquals(State.STARTED, shadowOf(target).getState());
		AudioEngine.stopSound(2);
		assertEquals(State.STOPPED, shadowOf(target).getState());
		assertTrue(target.isFree());
		
		// Handle 1 must be untouched by every control aimed at handle 2: still playing, never
		// seeked to 3 s, and still at full volume.
		assertEquals(State.STARTED, shadowOf(other).getState());
		assertTrue(other.getCurrentPosition() < 3000);
		assertEquals(1f, shadowOf(other).getLeftVolume(), 0f);
	}
	
	@Test
	public void muteSilencesPlayingAndNewSoundsAndEffectMuteNewOnes() {
		AudioEngine.playSoundFromCharacterID(1, 7, false, 0.5f);
		AudioEngine.muteAll();
		AudioEngine.playSoundFromCharacterID(2, 8, false, 0.5f);
		assertEquals(0f, shadowOf(player(1)).getLeftVolume(), 0f);
		assertEquals(0f, shadowOf(player(2)).getLeftVolume(), 0f);
		AudioEngine.unMuteAll();
		// Unmuting restores playing sounds to 1, not to the 0.5 they were started with.
		assertEquals(1f, shadowOf(player(1)).getLeftVolume(), 0f);
		
		AudioEngine.muteAllSoundEffect();
		AudioEngine.playSoundFromCharacterID(3, 7, false, 0.5f);
		// Effect mute silences only sounds started after it. Handle 1, already playing, keeps its
		// volume.
		assertEquals(0f, shadowOf(player(3)).getLeftVolume(), 0f);
		assertEquals(1f, shadowOf(player(1)).getLeftVolume(), 0f);
		AudioEngine.unMuteAllSoundEffect();
		AudioEngine.playSoundFromCharacterID(4, 8, false, 0.5f);
		// Once effect mute is lifted, a new sound gets the volume it was started with.
		assertEquals(0.5f, shadowOf(player(4)).getLeftVolume(), 0f);
	}
	
	@Test
	public void soundsPauseWithTheActivityAndStopAllFreesEverySlot() {
		AudioEngine.playSoundFromCharacterID(1, 7, false, 1f);
		AudioEngine.playSoundFromCharacterID(2, 8, true, 1f);
		// Pausing the activity pauses every playing slot, looping or not, and resuming restarts
		// them all.
		m_controller.pause();
		assertEquals(State.PAUSED, shadowOf(player(1)).getState());
		assertEquals(State.PAUSED, shadowOf(player(2)).getState());
		m_controller.resume();
		assertEquals(State.STARTED, shadowOf(player(1)).getState());
		assertEquals(State.STARTED, shadowOf(player(2)).getState());
		
		AudioEngine.stopAllSounds();
		assertEquals(0, busySlots());
	}
	
	@Test
	public void aNewSoundTakesSlotZeroWhenAllAreBusy() {
		// Handles 100 to 163 fill all 64 slots. The 65th sound then takes slot 0 and replaces
		// handle 100, so the busy count stays at 64.
		for(int handle = 100; handle < 164; ++handle){
			AudioEngine.playSoundFromCharacterID(handle, 7, false, 1f);
		}
		AudioEngine.playSoundFromCharacterID(200, 8, false, 1f);
		assertEquals(200, AudioEngine.m_soundMediaPlayers[0].getSoundHandle());
		assertNull(player(100));
		assertEquals(64, busySlots());
	}
	
	private static AudioEngine.CustomMediaPlayer player(int soundHandle) {
		for(AudioEngine.CustomMediaPlayer player : AudioEngine.m_soundMediaPlayers){
			if(player.getSoundHandle() == soundHandle){
				return player;
			}
		}
		return null;
	}
	
	private static int busySlots() {
		int busy = 0;
		for(AudioEngine.CustomMediaPlayer player : AudioEngine.m_soundMediaPlayers){
			busy += player.isFree() ? 0 : 1;
		}
		return busy;
	}
	
}
