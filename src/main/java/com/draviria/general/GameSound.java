/*
 * Loads short sound effects from the fixed GAME_SOUNDS table and plays them once, for a set time,
 * or in a loop. Each effect is cached in soundMap under its key, and getSound() uses this class or
 * GameSoundviaMediaPlayer depending on Config.SOUND_VIA_SOUNDPOOL. Looping plays are recorded in
 * activeSounds with an end time, and stopExtraSounds(), run from GameMusic.updateMusic(), stops
 * those whose time has passed. init() reads the user's stored effect volume, so the user must
 * exist before it runs, and dispose() releases the cached sounds.
 */
package com.draviria.general;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.draviria.monstercastle.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GameSound {

	/**
	 * Pairs a loop id from Sound.loop with the GameSound that owns it, because the id only works
	 * with that Sound. It also holds the wall-clock time in ms at which the loop should stop.
	 */
	private	class SoundInstance{
		public long instanceId;
		public Long endTime;
		public GameSound gSound;
		
		SoundInstance(GameSound instanceSound,long id, Long time){
			instanceId = id;
			endTime = time;
			gSound = instanceSound; 
		}
	}
	private static final String TAG = GameSound.class.getSimpleName();
	
	public static Map<String, GameSound> soundMap = new HashMap<String, GameSound>();
	private Sound sound;
	protected String soundId;
	/**
	 * Shared by all effects; entries leave only through stopSoundInLoop, stopAllSounds or
	 * stopExtraSounds.
	 */
	public static ArrayList<SoundInstance> activeSounds=new ArrayList<SoundInstance>();
	private Long instanceId = new Long(0);
	protected static float volume = 0.5f;
	/**
	 * Set when a timed loop starts and cleared once activeSounds is empty, so stopExtraSounds
	 * skips the scan when nothing is timed; playSoundInLoop does not set it.
	 */
	private static boolean isStopSound=false;
	public static String VOLUME = "fxVolume";
	
	public static Map<String, String> GAME_SOUNDS;
	static{
		Map<String, String> map = new HashMap<String, String>();
		map.put("CONGRATULATIONS", "music/mp_congratulations.mp3");
		map.put("SELL", "music/mp_selling.mp3");
	    
	    map.put("COIN_HARVEST", "music/mp_coin_harvest.mp3");
	    map.put("XP_HARVEST", "music/mp_harvest.mp3");
	    map.put("BREED", "music/mp_breeding.mp3");
	    map.put("CONSTRUCTION", "music/mp_construction.mp3");
	    map.put("MENU_OPEN", "music/mp_menu_open.mp3");
	    map.put("MENU_CLOSE", "music/mp_menu_close.mp3");
	    map.put("HUD_SWOOSH", "music/mp_hud_swoosh.mp3");
	    map.put("TAP", "music/mp_tapping_button.mp3");
	    map.put("FEED", "music/mp_feeding.mp3");
	    map.put("SHUFFLE", "music/mp_monster_shuffle.mp3");
	    
	    map.put("BOY_BABY", "music/monster_male_baby.mp3");
	    map.put("BOY_TEEN", "music/monster_male_teen.mp3");
	    map.put("BOY_ADULT", "music/monster_male_adult.mp3");
	    
	    map.put("GIRL_BABY", "music/monster_female_baby.mp3");
	    map.put("GIRL_TEEN", "music/monster_female_teen.mp3");
	    map.put("GIRL_ADULT", "music/monster_female_adult.mp3");
	    
	    map.put("SLOTS_BGM", "music/slots_spin.mp3");

	    GAME_SOUNDS = Collections.unmodifiableMap(map);
	}
	
	
	GameSound(){
		
	}
	
	GameSound(String id){
		this(id, true);
	}
	
	/**
	 * The effect is cached only after loading succeeds. On failure sound stays null and nothing is
	 * stored, so getSound() tries loading again on the next request.
	 */
	GameSound(String id, boolean putInSoundMap){
		soundId = id;
		try{
			sound = Gdx.audio.newSound(Gdx.files.internal(GAME_SOUNDS.get(soundId)));
			if(putInSoundMap){
				soundMap.put(id, this);
			}
		}catch(Exception ex){
			Gdx.app.log(TAG, "Failed in creating music file");
			ex.printStackTrace();
			sound = null;
		}
	}
	
	public static void init(){
		Gdx.app.log(TAG, "Init on GameSound");		
		volume = User.getUser().getFxVolume()/100.0f;
		//Load all sounds to memory;
		for(String key: GAME_SOUNDS.keySet()){
			new GameSound(key);
		}
	}
	
	public static GameSound getSound(String soundId){
		GameSound gameSound;
		if(!Config.SOUND_VIA_SOUNDPOOL){
			gameSound = GameSoundviaMediaPlayer.getSound(soundId);
		}else{
			gameSound = soundMap.get(soundId);
			// Both a missing entry and one whose load failed are rebuilt and cached again.
			if(gameSound == null || gameSound.sound == null){
				gameSound = new GameSound(soundId);
				
			}
		}
		return gameSound;
	}
	
	public void playSound(){
			try{
				sound.play(volume);
			}catch(Exception ex){
				Gdx.app.log(TAG, "Failed to play because of Exception");
				ex.printStackTrace();
			}
	}
	
	public void playSoundForTime(float duration){
		try{
			 
			// duration is in seconds; 2.5f sets an end 2500 ms from now, and the loop keeps
			// running until stopExtraSounds sees that time pass.
			instanceId = sound.loop(volume);
			SoundInstance s = new SoundInstance(this,instanceId, System.currentTimeMillis() + (long)(1000f * duration));
			activeSounds.add(s);
			isStopSound=true;
			Gdx.app.log(TAG, "Playing SOUND in Loop with ID :"+soundId);
		} catch(Exception ex){
			Gdx.app.log(TAG, "Failed to playinLoop because of Exception");
			ex.printStackTrace();
		}
	}
	public long playSoundInLoop(){
		long id=-1;
		try{
		 	id = sound.loop(volume);
			// The 24-hour end time stops stopExtraSounds from ending this loop, so the caller must
			// pass the returned id to stopSoundInLoop; the id stays -1 if looping fails.
			SoundInstance s = new SoundInstance(this, id, System.currentTimeMillis() + (86400L * 1000L)); //24h
			activeSounds.add(s);

		} catch(Exception ex){

		}
		return id;
	}
	
	public void stopSoundInLoop(long id){
		try{
			// Every entry with this id is stopped through its own GameSound, not through this one,
			// and then removed; exceptions are ignored.
			for(Iterator<SoundInstance> it=activeSounds.iterator();it.hasNext();){
				SoundInstance s=it.next();
				if (s.instanceId == id){
					s.gSound.stopLoop(s.instanceId);
					it.remove();
				}
			}
		}catch(Exception ex){
			
		}
		
	}
	public void stopLoop(long id){
		try{
			sound.stop(id);
		}catch(Exception ex){
			Gdx.app.log(TAG, "Failed to stopLoop because of Exception");
			ex.printStackTrace();
		}
	}
	public static void stopAllSounds()  {
		for(Iterator<SoundInstance> it=activeSounds.iterator();it.hasNext();){
			SoundInstance s = it.next();
			s.gSound.stopLoop(s.instanceId);
			it.remove();
		}	
	}
	public static void stopExtraSounds(){
		
		if(isStopSound){
			long currTime = System.currentTimeMillis();
			for(Iterator<SoundInstance> it=activeSounds.iterator();it.hasNext();){
				SoundInstance s=it.next();
				if(currTime >= s.endTime){
					s.gSound.stopLoop(s.instanceId);
					it.remove();
				}
			}	
			if(activeSounds.isEmpty()){
				isStopSound=false;
			}
		}
	}

	public static float getVolume(){
		return volume;
	}
	
	public static void setVolume(float newVolume){
		User.getUser().updateFxVolume((int) (newVolume * 100));
		volume = newVolume;
	}
	
	public void disposeSound(){
		try{
			sound.dispose();
		}catch(Exception ex){
			//do Nothing
		}
	}
	
	/**
	 * Releases and forgets every cached effect but leaves activeSounds as it is.
	 */
	public static void dispose(){
		
		for(GameSound g: soundMap.values()){
			g.disposeSound();
		}
		soundMap.clear();
	}
}
