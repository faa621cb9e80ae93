/*
 * Describes one digit of the collector-edition ticker as an IAnimation whose frames sit in the
 * atlas at ui/<prefix>_all.txt. The prefix selects the HUD or popup variant. Instances are cached
 * per digit in two static maps, one for each variant, so repeated lookups return the same object
 * until dispose clears both maps.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.AtlasAnimationAsset;
import com.draviria.monstercastle.db.IAnimation;

import java.util.HashMap;
import java.util.Map;

public class CollectorEditionUIAnimation implements IAnimation{
	public static String COLLECTOR_EDITION_PREFIX = "COLLECTOR_EDITION_PREFIX";
	private static String HUD_ANIMATION_PREFIX = "hudtickernumber";
	private static String POPUP_ANIMATION_PREFIX = "popuptickernumber";
	
	String animationPath = "";
	private AtlasAnimationAsset animationAsset = null;
	
	int digit;
	boolean isHud;
	/**
	 * Digit to instance caches; getPopupAnimation and getHUDAnimation fill them lazily and dispose
	 * empties them.
	 */
	private static Map<Integer, CollectorEditionUIAnimation> popupAnimations = new HashMap<Integer, CollectorEditionUIAnimation>();
	private static Map<Integer, CollectorEditionUIAnimation> hudAnimations = new HashMap<Integer, CollectorEditionUIAnimation>();
	
	public static void dispose() {
		hudAnimations.clear();
		popupAnimations.clear();
	}
	
	/**
	 * Builds a still Image from frame 1 of the popup ticker region for the digit, in the atlas the
	 * caller passes in.
	 */
	public static Image getStaticTexture(int digit, boolean isHud, AtlasAnimationAsset asset) {
		return new Image(asset.getRegion(POPUP_ANIMATION_PREFIX + "_" + digit + "_", 1, false));
		
	}
	
	public static CollectorEditionUIAnimation getAnimation (int digit, boolean isHud) {
		return isHud ? getHUDAnimation (digit) : getPopupAnimation(digit);
	}

	/**
	 * Creates and caches the instance on first request for a digit, so every later call returns
	 * the same object.
	 */
	public static CollectorEditionUIAnimation getHUDAnimation(int digit) {
		CollectorEditionUIAnimation hudAnimation = hudAnimations.get(digit);
		
		if (hudAnimation == null) {
			hudAnimation = new CollectorEditionUIAnimation (digit, true);
			hudAnimations.put(digit, hudAnimation);
		}
		
		return hudAnimation;
	}
	
	public static CollectorEditionUIAnimation getPopupAnimation(int digit) {
		CollectorEditionUIAnimation popupAnimation = popupAnimations.get(digit);
		
		if (popupAnimation == null) {
			popupAnimation = new CollectorEditionUIAnimation(digit, false);
			popupAnimations.put(digit, popupAnimation);
		}
		
		return popupAnimation;
	}

	
	public CollectorEditionUIAnimation (int digit, boolean isHud) {
		this.digit = digit;
		this.isHud = isHud;
		animationPath = getAnimationPath();
	}
	
	/**
	 * For example, the popup variant resolves to "ui/popuptickernumber_all.txt".
	 */
	private String getAnimationPath () {
		return "ui/" + getPrefix() + "_all.txt";
	}
	
	private String getPrefix () {
		return isHud ? HUD_ANIMATION_PREFIX : POPUP_ANIMATION_PREFIX; 
	}
	
	@Override
	public int getFPS() {
		return 1;
	}

	@Override
	public int getTotalFrames() {
		return 3;
	}

	/**
	 * Region name for the digit's frames; digit 7 in the popup variant gives
	 * "popuptickernumber_7_".
	 */
	@Override
	public String getName() {
		return getPrefix() + "_" + digit + "_";
	}

	@Override
	public boolean isWalkable() {
		return false;
	}

	@Override
	public float getStepSize() {
		return 0f;
	}

	@Override
	public AtlasAnimationAsset getAnimationAsset() {
		// Looks the asset up by path on every call; the instance does not store it.
		return AtlasAnimationAsset.getAnimationAsset(animationPath, AssetType.CHARACTERANIMATION);
	}
}
