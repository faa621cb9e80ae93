/*
 * Plays background music as a chain of randomly chosen tracks, keeping all state in static fields
 * so there is one player per process. start() picks a track, loads it, plays it and records an end
 * time taken from the fixed duration table, not from the player. updateMusic() must be called
 * repeatedly: once that end time passes it loads another random track, and it also tells the
 * active sound-effect backend to stop expired effects. Volume is held here as 0 to 1 and stored on
 * the user as a whole percent.
 */
package com.draviria.general;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.user.User;

import java.util.Random;

public class GameMusic  {

	private static final String TAG = GameMusic.class.getSimpleName();
	/**
	 * bgMusics, gameMusics and bgDurations are matched by index, so adding a track needs both a
	 * path and a duration here.
	 */
	private static String[] bgMusics = {"music/mp_music1.mp3", "music/mp_music2.mp3"};
	private static Music[] gameMusics = new Music[bgMusics.length];
	/**
	 * Track lengths in milliseconds, used only to set endTime; if one is shorter than its file the
	 * next track starts early and the current one is disposed mid-play.
	 */
	private static long[] bgDurations = {41740, 33410};
	private static int currentMusic = 0;
	private static long endTime = 0;
	private static float volume = 0.5f;
	public static boolean musicStarted = false;
	/**
	 * When false, updateMusic stops moving to new tracks but still cleans up expired effects.
	 */
	public static boolean CAN_RESUME = true;

	private static int MAX_RETRIES = 2;
	
	public static String VOLUME = "musicVolume";

	private static void bgMusicInit(int newBgMusic) {
		// Each attempt disposes the current track, loads the new one and plays it; an exception in
		// any step repeats the whole sequence, with at most MAX_RETRIES attempts in total.
		for (int nRetry = 0; nRetry < MAX_RETRIES; nRetry++) {
			try {
				dispose();
				initMusic(newBgMusic);
				currentMusic = newBgMusic;
				
				play();
			} catch (Exception e) {
				Gdx.app.log("MUSIC", "Unable to allocate/play Music");
				continue;
			}
			break;
		}
		// Set whether or not loading worked; for example, track 1 started now ends 33410 ms later.
		endTime = System.currentTimeMillis() + bgDurations[currentMusic];
	}
	
	private static int nextTrack() {
		// Uniform over all tracks, so the same track can be picked twice in a row.
		return new Random().nextInt(bgMusics.length);
	}

	private static void initMusic(int track) {
		try {
			gameMusics[track] = Gdx.audio.newMusic(Gdx.files.internal(bgMusics[track]));
			gameMusics[track].setLooping(false);
			gameMusics[track].setVolume(volume);
		}catch(Exception e) {
			Gdx.app.log("MUSIC", "Unable to create New Music");
		}
	}
	
	/**
	 * Read volume from user object
	 */
	public static void init(){
		// The user stores a percent; for example, 50 becomes 0.5f.
		volume = (float)User.getUser().getMusicVolume() / 100f;
	}

	public static void play() {
		if (gameMusics[currentMusic] != null){
			try{

				gameMusics[currentMusic].setVolume(volume);
				if(Game.app.shouldPlayMusic()){
					gameMusics[currentMusic].play();
				}
			}catch(Exception ex){
				Gdx.app.log(TAG, "Failed to play because of Exception");
				ex.printStackTrace();
			}
		}
	}
	
	public static void pause() {
		// Releases every loaded track but leaves musicStarted and endTime as they are.
		disposeAll();
	}
	
	public static void start() {
		bgMusicInit(nextTrack()); 
		musicStarted = true;
	}
	
	public static void stop() {
		if (gameMusics[currentMusic] != null){
			try{
				gameMusics[currentMusic].stop();
			}catch(Exception ex){
				Gdx.app.log(TAG, "Failed to play because of Exception");
				ex.printStackTrace();
			}
		}
	}
	
	public static void setVolume(float newVolume) {
		volume = newVolume;
		// Saved as a truncated percent, so 0.756f is stored as 75; play() then applies the new
		// volume to the current track.
		User.getUser().updateMusicVolume((int) (newVolume * 100));
		play();
		
	}
	
	public static float getVolume() {
		return volume;
	}
	
	public static boolean isFinished() {
		return System.currentTimeMillis() >= endTime;
	}
	
	public static void updateMusic() {
		if (musicStarted) {
			if(CAN_RESUME && isFinished()) {
				bgMusicInit(nextTrack());
			}

			if(Config.SOUND_VIA_SOUNDPOOL) {
				GameSound.stopExtraSounds();
			}
			else{
				GameSoundviaMediaPlayer.stopExtraSounds();
			}
		}
	}
	
	private static void dispose() {
		try {
			gameMusics[currentMusic].dispose();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void disposeAll() {
		for(Music m: gameMusics) {
			if(m != null) {
				m.dispose();
			}
		}
	}
	
	
}
