/*
 * Plays sound effects through streamed Music objects instead of Sound and is used when
 * Config.SOUND_VIA_SOUNDPOOL is false. Instances share the parent's soundMap cache and volume.
 * getSound() returns the cached player, or an uncached copy tracked in extraSounds when the cached
 * one is already playing, so plays can overlap. stopExtraSounds() disposes copies once they stop,
 * and stopAllSounds() disposes all copies.
 */
package com.draviria.general;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.draviria.monstercastle.user.User;

import java.util.ArrayList;

public class GameSoundviaMediaPlayer extends GameSound{
	private static final String TAG = GameSoundviaMediaPlayer.class.getSimpleName();
	private Music music;
	private static ArrayList<GameSoundviaMediaPlayer> extraSounds = new ArrayList<GameSoundviaMediaPlayer>();
	
	GameSoundviaMediaPlayer(String id){
		this(id, true);
	}
	
	GameSoundviaMediaPlayer(String id, boolean putInSoundMap){
		soundId = id;
		try{
			music = Gdx.audio.newMusic(Gdx.files.internal(GAME_SOUNDS.get(soundId)));
			if(putInSoundMap){
				soundMap.put(id, this);
			}
		}catch(Exception ex){
			Gdx.app.log(TAG, "Failed in creating music file");
			ex.printStackTrace();
			music = null;
		}
	}
	
	public static void init(){
		Gdx.app.log(TAG, "Init on GameSoundviaMediaPlayer");		
		// Preloads 17 of the table's keys; SHUFFLE and SLOTS_BGM load on first request.
		volume = User.getUser().getFxVolume()/100.0f;
		//preload as many as possible
			new GameSoundviaMediaPlayer("COIN_HARVEST");
			new GameSoundviaMediaPlayer("XP_HARVEST");
			new GameSoundviaMediaPlayer("MENU_OPEN");
			new GameSoundviaMediaPlayer("MENU_CLOSE");
			new GameSoundviaMediaPlayer("CONGRATULATIONS");
			new GameSoundviaMediaPlayer("CONSTRUCTION");
			new GameSoundviaMediaPlayer("FEED");
			new GameSoundviaMediaPlayer("BREED");
			new GameSoundviaMediaPlayer("HUD_SWOOSH");
			new GameSoundviaMediaPlayer("BOY_BABY");
		    new GameSoundviaMediaPlayer("BOY_TEEN");
		    new GameSoundviaMediaPlayer("BOY_ADULT");
		    
		    new GameSoundviaMediaPlayer("GIRL_BABY");
		    new GameSoundviaMediaPlayer("GIRL_TEEN");
		    new GameSoundviaMediaPlayer("GIRL_ADULT");
		    new GameSoundviaMediaPlayer("TAP");
		    new GameSoundviaMediaPlayer("SELL");
	}
	
	public static GameSound getSound(String soundId){
		// The cast assumes soundMap holds only this subclass while this backend is in use.
		GameSoundviaMediaPlayer gameSound = (GameSoundviaMediaPlayer) soundMap.get(soundId);
		if(gameSound == null || gameSound.music == null){
			gameSound = new GameSoundviaMediaPlayer(soundId);
			
		}
		// Copies are kept out of soundMap, so the cached player is still the one checked next
		// time; a copy that fails to load is returned but not tracked.
		if(gameSound.music != null && gameSound.isPlaying()){
			gameSound = new GameSoundviaMediaPlayer(soundId, false);
			if(gameSound.music != null)
			extraSounds.add(gameSound);
		}
		return gameSound;
	}
	
	/**
	 * Returns false when music is null, because the resulting exception is caught.
	 */
	public boolean isPlaying(){
		boolean isPlaying = false;
		try{
			isPlaying = music.isPlaying();
		}catch(Exception ex){
			Gdx.app.log(TAG, "Failed to check isPlaying because of Exception");
		}
		return isPlaying;
	}
	
	@Override
	public void playSound(){
			try{
				music.setVolume(volume);
				music.play();
			}catch(Exception ex){
				Gdx.app.log(TAG, "Failed to play because of Exception");
				ex.printStackTrace();
			}
	}
	
	@Override
	public void playSoundForTime(float duration){
		playSound();
	}
	
	public static void stopAllSounds()  {
		for(GameSoundviaMediaPlayer extraSound: extraSounds){
			extraSound.disposeSound();
		}
		extraSounds.clear();
	}
	
	public static void stopExtraSounds(){
		if(!extraSounds.isEmpty()){
			// Finished copies are collected first and removed afterwards, because removing from
			// extraSounds during the for-each would throw ConcurrentModificationException.
			ArrayList<GameSoundviaMediaPlayer> remove = new ArrayList<GameSoundviaMediaPlayer>();
			for(GameSoundviaMediaPlayer sound: extraSounds){
				if(!sound.isPlaying()){
					sound.disposeSound();
					remove.add(sound);
				}
			}
			if(!remove.isEmpty()){
				for(GameSoundviaMediaPlayer sound: remove){
					extraSounds.remove(sound);
				}
			}
		}
	}
	@Override
	public void disposeSound(){
		try{
			music.dispose();
		}catch(Exception ex){
			//do Nothing
		}
	}
}
