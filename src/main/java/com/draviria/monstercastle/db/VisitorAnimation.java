/*
 * Keeps visitor animation rows in a static map, keyed by lower-cased visitor id joined to
 * animation type and filled lazily on first lookup. getAllVisitorAnimations loads the rows from
 * AssetHelper and keeps only those whose visitor id contains the current theme name, giving each
 * its text-file path under that theme's directory. getAnimation falls back to the boy walk entry
 * for unknown keys, and getAllVisitorIds lists the distinct cached visitor ids in sorted order.
 * clearAnimations drops the cache so that the next call reloads it, and the interface getters
 * expose the row's fields to animation code.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.AtlasAnimationAsset;
import com.draviria.monstercastle.themes.Theme;
import com.draviria.monstercastle.themes.ThemeAsset;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Visitor animation metadata, cached per visitor and animation type for the current theme.
 */
@DatabaseTable(tableName = "visitor_animations")
public class VisitorAnimation extends BaseDaoEnabled<VisitorAnimation, Integer> implements IAnimation{

	private static final String ANIMATIONS_DIR = "visitors/";
	private static final String EXTENSION = ".txt";
	private static final String ANIMATION_PREFIX = "visitor";
	/**
	 * Null means not loaded yet, which is why clearAnimations sets it back to null rather than
	 * leaving an empty map that would count as loaded.
	 */
	private static Map<String, VisitorAnimation> animations = null;

	@DatabaseField(id = true)
	public int id;

	@DatabaseField
	public int fps;

	@DatabaseField
	public int frameNumbers;
	@DatabaseField
	public int frameCols;
	@DatabaseField
	public int frameRows;
	@DatabaseField
	public String animationType;
	@DatabaseField
	public int zindex;
	@DatabaseField
	public int stepSize;
	@DatabaseField
	public boolean walkable = false;
	@DatabaseField(columnName="image_zip_md5")
	public String imageZipMd5;

	@DatabaseField
	public String visitorid;

	public String animationPath;
	private String name;

	/**
	 * Joins storagePath, the theme directory, "visitors/visitor", visitorid and ".txt"; visitorid
	 * "x1" gives a path ending in visitors/visitorx1.txt.
	 */
	private void setAnimationPath()
	{
		String themeDir = Theme.getThemeDirectory(visitorid);
		animationPath = Game.storagePath + themeDir + ANIMATIONS_DIR +
				ANIMATION_PREFIX + visitorid + EXTENSION;
	};

	/**
	 * Upper-cases the first character and lower-cases the rest, so "WALK" becomes "Walk"; an empty
	 * string throws, because substring(0, 1) needs one character.
	 */
	private String firstLettertoUpperCase(String str)
	{
		return str.substring(0, 1).toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH) + str.substring(1, str.length()).toLowerCase(Locale.ENGLISH);
	}


	/**
	 * Loads the cache if needed and then looks the pair up through getKey, so upper and lower case
	 * in the arguments make no difference.
	 */
	public static VisitorAnimation getAnimation(String visitor, String type)
	{
		if(animations==null)
		{
			getAllVisitorAnimations();
		}
		VisitorAnimation animation = animations.get(getKey(visitor, type));

		// Returns null if no "boywalk" entry was cached under the current theme either.
		if(animation == null){
			// we need fallback animation which definitely exists, so we are using boy-walk animation
			animation = animations.get(getKey("boy", "walk"));
		}
		return animation;
	}


	/**
	 * Joins the two lower-cased parts with no separator, so ("Boy", "Walk") gives "boywalk".
	 */
	private static String getKey(String visitor, String type)
	{
		return  visitor.toLowerCase(Locale.ENGLISH) + type.toLowerCase(Locale.ENGLISH);
	}
	public static Map<String, VisitorAnimation> getAllVisitorAnimations() {
		if(animations==null)
		{
			animations = new HashMap<String, VisitorAnimation>();
			List<VisitorAnimation> visitorAnimationsMetaData = AssetHelper.getAllVisitorAnimations();
			// load only those images that come from current theme.
			String currentTheme = ThemeAsset.getCurrentTheme();

			for (VisitorAnimation visitorAnimation : visitorAnimationsMetaData) {
				// Rows from other themes are skipped, so they never get an animationPath and
				// getAnimation cannot return them.
				if(visitorAnimation.visitorid.contains(currentTheme)) {

					//set up the animation
					String key = getKey(visitorAnimation.visitorid, visitorAnimation.animationType);
					visitorAnimation.setAnimationPath();
					// Rows that produce the same key overwrite earlier ones, so the last one in
					// list order is kept.
					animations.put(key, visitorAnimation);
				}
			}
		}
		return animations;
	}


	/**
	 * The TreeSet removes the repeats that come from a visitor having one row per animation type,
	 * and it sorts the ids; the array is then filled in that sorted order.
	 */
	public static String[] getAllVisitorIds() {
		Set <String> visitorids = new TreeSet<String>();
		if(animations==null)
		{
			getAllVisitorAnimations();
		}

		Iterator<Map.Entry<String, VisitorAnimation>> animationIterator = animations.entrySet().iterator();

		while (animationIterator.hasNext()) {
			Map.Entry<String, VisitorAnimation> pairs = animationIterator.next();
			VisitorAnimation animation = (VisitorAnimation) pairs.getValue();
			visitorids.add(animation.visitorid);
		}
		String[] visitoridsInStringArray = new String[visitorids.size()];
		Iterator<String> visitoridIterator = visitorids.iterator();
		int visitorCount = 0;
		while(visitoridIterator.hasNext())
		{
			visitoridsInStringArray[visitorCount++] = visitoridIterator.next();
		}
		return visitoridsInStringArray;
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
		// Built once and then reused, so visitorid "x1" with type "walk" gives "visitorx1Walk";
		// later changes to either field do not update it.
		if(name==null){
			name ="visitor"+ visitorid+
					firstLettertoUpperCase(animationType.toString());
		}
		return name;
	}

	@Override
	public boolean isWalkable() {
		return walkable;
	}

	@Override
	public float getStepSize() {
		// The int step size is widened to a float.
		return stepSize;
	}

	@Override
	public AtlasAnimationAsset getAnimationAsset() {
		// animationPath is set only for rows loaded through getAllVisitorAnimations; for any other
		// instance it is still null when passed here.
		AtlasAnimationAsset animationAsset = AtlasAnimationAsset.getAnimationAsset(animationPath,AssetType.VISITORANIMATION);
		return animationAsset;
	}
	
	/**
	 * Empties the map and nulls the reference, so the next lookup reloads using the theme that is
	 * current then; anyone still holding the old map sees it empty.
	 */
	public static void clearAnimations() {
		if(animations != null) {
			animations.clear();
		}
		animations = null;
	}
}
