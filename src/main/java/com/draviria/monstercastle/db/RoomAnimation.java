/*
 * Per-room animation settings stored in room_animations, keyed by room id, and served to the
 * renderer through IAnimation. getAnimation fetches an instance from DbObjectCache and fills
 * animationPath before returning it. getAnimationAsset then loads the atlas from that path, so
 * instances should be obtained through getAnimation.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.AnimationAsset;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.AtlasAnimationAsset;

import java.util.Locale;

@DatabaseTable(tableName = "room_animations")
public class RoomAnimation extends BaseDaoEnabled<RoomAnimation, String> implements IAnimation {
	public static final String ANIMATIONS_DIR = "roomAnimations/";
	private static final String EXTENSION = ".txt";
	public static int totalAnimationCount = 0;
	/**
	 * Not a column; it is set only by setAnimationPath.
	 */
	public String      animationPath;
	public AnimationAsset animationAsset;
	

	@DatabaseField(id = true)
	public String      roomid;
	
	@DatabaseField
	public int 		   frameCols;
	
	@DatabaseField
	public int 		   frameRows;
	
	@DatabaseField
	public int 		   frameNumbers;
	
	@DatabaseField
	public boolean     overlayed;

	@DatabaseField
	public int fps;
	
	@DatabaseField(columnName = "image_zip_md5")
	public String imageZipMd5;
	
	public RoomAnimation(){}
	
	public RoomAnimation(String roomId, int frameCols, int frameRows, int frameNumbers, boolean overlayed, int fps){
		roomid = roomId;
		this.frameCols = frameCols;
		this.frameRows = frameRows;
		this.frameNumbers = frameNumbers;
		this.overlayed = overlayed;
		this.fps = fps;
	}
	
	@Override
	public int getFPS() {
		
		return fps;
	}

	@Override
	public int getTotalFrames() {
		return frameNumbers;
	}

	@Override
	public String getName() {
		return roomid.toString().toLowerCase(Locale.ENGLISH);
	}
	static final String ROOMID_KEY = "monsterid";

	/**
	 * Rooms do not walk, so walkability is false and the step size is zero.
	 */
	@Override
	public boolean isWalkable() {
		return false;
	}

	@Override
	public float getStepSize() {
		return 0;
	}

	@Override
	public AtlasAnimationAsset getAnimationAsset() {
		return AtlasAnimationAsset.getAnimationAsset(animationPath, AssetType.ROOMANIMATION);
	}

	private void setAnimationPath(){
		// For a room id of Kitchen, the path is Game.storagePath followed by
		// roomAnimations/kitchen.txt.
		animationPath = Game.storagePath + ANIMATIONS_DIR + roomid.toString().toLowerCase(Locale.ENGLISH) + EXTENSION; 
	}
	
	public static RoomAnimation getAnimation(String id){
		RoomAnimation animation = DbObjectCache.getInstance(RoomAnimation.class, id);
		// An id with no cached animation yields null, and no path is set.
		if(animation != null)
			animation.setAnimationPath();
		return animation;
	}

}
