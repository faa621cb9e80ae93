/*
 * Loads every character_animations row once into a static map, keyed by the lowercased characterid
 * joined to the animation type, and sets each row's atlas text path along the way. getAnimation
 * looks up that map and falls back to a default row when the key is missing. Each row also
 * implements IAnimation, supplying its atlas asset, frame rate, frame count, name, walkability and
 * step size.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.AtlasAnimationAsset;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@DatabaseTable(tableName = "character_animations")
public class CharacterAnimation extends BaseDaoEnabled<CharacterAnimation, Integer> implements IAnimation {

	@DatabaseField(id = true)
	public int id;

	@DatabaseField()
	public String characterid;

	@DatabaseField()
	public String animationType;

	@DatabaseField()
	public int frameCols;

	@DatabaseField()
	public int frameRows;

	@DatabaseField()
	public int frameNumbers;

	@DatabaseField()
	public int fps;

	@DatabaseField()
	public int stepSize;

	@DatabaseField()
	public boolean walkable = false;

	/**
	 * Only setAnimationPath sets this, during getAllCharacterAnimations. Rows obtained any other
	 * way keep it null.
	 */
	public String animationPath;

	private static final String ANIMATIONS_DIR = "characters/";
	private static final String ANIMATION_PREFIX = "";
	private static final String EXTENSION = ".txt";

	private String name;

	/**
	 * For example, characterid "Butler" gives "characters/butler.txt".
	 */
	private void setAnimationPath() {
		animationPath = ANIMATIONS_DIR + ANIMATION_PREFIX + characterid.toLowerCase(Locale.ENGLISH) + EXTENSION;
	}

	private static Map<String, CharacterAnimation> animations = null;

	/**
	 * Falls back to the butlerminion walk row, and returns null if that row is also absent.
	 */
	public static CharacterAnimation getAnimation(String characterId, String animationType) {
		if (animations == null) {
			getAllCharacterAnimations();
		}
		CharacterAnimation characterAnimation = animations.get(getKey(characterId, animationType));
		if (characterAnimation == null) {
			characterAnimation = animations.get(getKey("butlerminion", "walk"));
		}
		return characterAnimation;
	}

	/**
	 * The two parts are joined with no separator, so ("ab","c") and ("a","bc") produce the same
	 * key.
	 */
	private static String getKey(String characterid, String type) {
		return characterid.toLowerCase(Locale.ENGLISH) + type.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Replaces the whole map on every call. If two rows share a key, the later one overwrites the
	 * earlier.
	 */
	public static void getAllCharacterAnimations() {
		animations = new HashMap<String, CharacterAnimation>();
		List<CharacterAnimation> animationList = AssetHelper.getAllCharacterAnimations();
		for (CharacterAnimation characterAnimation : animationList) {
			String key = getKey(characterAnimation.characterid, characterAnimation.animationType);
			characterAnimation.setAnimationPath();
			animations.put(key, characterAnimation);

		}
	}

	/**
	 * The TreeSet removes duplicates and sorts the ids as stored, case-sensitively. For example,
	 * rows for "imp" walk and "imp" idle give one "imp" entry.
	 */
	public static String[] getAllCharacterIds() {
		Set<String> allIds = new TreeSet<String>();
		if (animations == null) {
			getAllCharacterAnimations();
		}
		for (Map.Entry<String, CharacterAnimation> e : animations.entrySet()) {
			CharacterAnimation anim = e.getValue();
			allIds.add(anim.characterid);
		}

		int i = 0;
		String[] characterIds = new String[allIds.size()];
		for (String id : allIds) {
			characterIds[i++] = id;
		}

		return characterIds;

	}

	@Override
	public AtlasAnimationAsset getAnimationAsset() {
		return AtlasAnimationAsset.getAnimationAsset(animationPath, AssetType.CHARACTERANIMATION);
	}

	@Override
	public int getFPS() {
		// A stored 0 is treated as 12 and written back to the field.
		if (fps == 0) {
			fps = 12;
		}
		return fps;
	}

	@Override
	public int getTotalFrames() {
		return frameNumbers;
	}

	@Override
	public String getName() {
		if (name == null) {
			name = getKey(characterid, animationType);
		}
		return name;
	}

	@Override
	public boolean isWalkable() {
		return walkable;
	}

	@Override
	public float getStepSize() {
		return stepSize;
	}

}
