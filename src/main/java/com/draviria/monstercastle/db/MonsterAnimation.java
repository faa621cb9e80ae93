/*
 * Describes one row of monster_animations, keyed by monster type, age and animation type, and
 * chooses which animation a monster plays. Lists for each type and age are loaded once and kept in
 * the static animations map until clear runs. A type with no rows gets in-memory copies of the
 * default monster's rows. getAnimation(Monster) picks at random, but prefers walking when another
 * monster within 100 units is standing, sleeping or celebrating.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.general.Direction;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.actors.AtlasAnimator;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.assets.AnimationAsset;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.AtlasAnimationAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.market.MonsterItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

@DatabaseTable(tableName = "monster_animations")
public class MonsterAnimation extends BaseDaoEnabled<Asset, String> implements IAnimation {

    static final String MONSTERID_KEY = "monsterid";
    static final String AGE_KEY = "age";
    private static final String ANIMATION_TYPE_KEY = "animationType";

    private static final String WALK = "walk";
    public static final String STAND = "stand";
    private static final String SLEEP = "sleep";

    private static final String CELEBRATE = "celebrate";

    private static final String EXTENSION = ".png";
    private static final String TXT_EXTENSION = ".txt";

    /**
     * Monster type whose rows stand in for any type that has none of its own.
     */
    private static final String DEFAULT_MONSTER = "Cyclos";

    /**
     * Lists keyed by getKey(type, age), filled lazily by the two list lookups and emptied by
     * clear.
     */
    public static HashMap<String, ArrayList<MonsterAnimation>> animations = new HashMap<String, ArrayList<MonsterAnimation>>();
    public static final Random random = new Random();
    private AtlasAnimationAsset monsterAnimationAsset;
    private String name;
    public static final String ANIMATIONS_DIR = "animations/";

    @DatabaseField
    public boolean walkable = false;

    @DatabaseField(id = true)
    public int id;

    @DatabaseField
    public String monsterid;

    @DatabaseField
    public String age;

    @DatabaseField
    public String animationType;

    @DatabaseField
    public int frameCols;

    @DatabaseField
    public int frameRows;

    @DatabaseField
    public int frameNumbers;

    @DatabaseField
    public int stepSize;

    @DatabaseField
    public int fps;


    public MonsterAnimation() {
    }

    public MonsterAnimation(int id, String monsterid, String age, String animationType,
                            int frameCols, int frameRows, int frameNumbers, boolean walkable, int stepsize, int fps) {
        this.id = id;
        this.monsterid = monsterid;
        this.age = age;
        this.animationType = animationType;
        this.frameCols = frameCols;
        this.frameRows = frameRows;
        this.frameNumbers = frameNumbers;
        this.walkable = walkable;
        this.stepSize = stepsize;
        this.fps = fps;
    }

    public MonsterAnimation(int id, String monsterid, MonsterAnimation defaultAnimation ) {
        this(id, monsterid, defaultAnimation.age, defaultAnimation.animationType, defaultAnimation.frameCols, defaultAnimation.frameRows,
             defaultAnimation.frameNumbers, defaultAnimation.walkable, defaultAnimation.stepSize, defaultAnimation.fps);
    }

    public static MonsterAnimation getAnimation(Monster monster) {
        String monsterType = ((MonsterItem)monster.marketObj).id;
        String age = monster.getMonsterAge().toString();
        String animationKey = getKey(monsterType, age);
        ArrayList<MonsterAnimation> a = animations.get(animationKey);
        if(a == null){
            a = getAnimationsFromDb(monsterType, age);
            if(a.isEmpty()) {
                a = getAnimationsFromDb(DEFAULT_MONSTER, age);
            }
            // Cached even when empty, so later calls for this key skip the database and return
            // null.
            animations.put(animationKey, a);
        }

        Room room = monster.room;
        // A monster in a romance room is compared with that room's monsters instead of its home
        // room's.
        if(monster.romanceRoom != null){
            room = monster.romanceRoom;
        }

        Boolean monsterFlipped;
        AtlasAnimator monsterAnimator;

        Boolean selectWalkingAnimation = false;
        // With one monster or none in the room there is nothing to avoid, so the choice stays
        // random.
        if(room.monsters != null && room.monsters.size() > 1) {
            monsterAnimator = (AtlasAnimator) room.animations.findActor(monster.id);

            monsterFlipped = false;
            if(monsterAnimator != null){
                // Flipped means the animator shows a walkable asset and is not facing left; this
                // flag is passed to getUpdatedX for each side of the distance.
                monsterFlipped = monsterAnimator.isWalkable(monsterAnimator.animationAsset) && monsterAnimator.getDirection() != Direction.LEFT;
            }

            for (Monster currMons : room.monsters) {
                if (currMons != monster) {
                    AtlasAnimator currentMonsterAnimator = (AtlasAnimator) room.animations.findActor(currMons.id);
                    Boolean currFlipped = false;
                    if(currentMonsterAnimator != null){
                        currFlipped = currentMonsterAnimator.isWalkable(currentMonsterAnimator.animationAsset) && currentMonsterAnimator.getDirection() != Direction.LEFT;
                    }
                    // If either animator is missing, the distance stays 0 and counts as near, so
                    // only the other monster's current animation decides.
                    float distanceFromCurrentMons = 0;
                    if(currentMonsterAnimator != null && monsterAnimator != null){
                        distanceFromCurrentMons = currentMonsterAnimator.getUpdatedX(currFlipped) - monsterAnimator.getUpdatedX(monsterFlipped);
                    }
                    //If near monster has one place animation, then its better to move away or else more crowding at one place.
                    if(Math.abs(distanceFromCurrentMons) < 100 && currMons.currentAnimation != null && currMons.currentAnimation.isOnePlaceAnimation()) {
                        selectWalkingAnimation = true;
                        break;
                    }
                }
            }
        }
        MonsterAnimation animation = null;
        // Returns the first walk entry; with none in the list, the code falls through to the
        // random pick.
        if(selectWalkingAnimation == true) {
            for (int i = 0; i < a.size(); i++) {
                animation = a.get(i);
                if(WALK.equals(animation.animationType)) {
                    return animation;
                }
            }
        }

        if(a.size() > 0) {
            // Example: nextInt gives -7 with 3 entries, abs gives 7, and 7 % 3 selects index 1.
            int randPos = Math.abs(random.nextInt()) % a.size();
            animation = a.get(randPos);
        }


        return animation;
    }

    /**
     * Same cache and fallback as the Monster overload, without the crowding check.
     */
    public static MonsterAnimation getAnimation(String monsterType, String age) {
        String animationKey = getKey(monsterType, age);
        ArrayList<MonsterAnimation> a = animations.get(animationKey);
        if(a == null){
            a = getAnimationsFromDb(monsterType, age);
            if(a.isEmpty()) {
                a = getAnimationsFromDb(DEFAULT_MONSTER, age);
            }
            animations.put(animationKey, a);
        }

        MonsterAnimation animation = null;
        if(a.size() > 0) {
            int randPos = Math.abs(random.nextInt()) % a.size();
            animation = a.get(randPos);
        }


        return animation;
    }

    /**
     * Queries rows matching both monster id and age. A SQLException leaves the list empty, which
     * is then handled like a type with no rows.
     */
    private static ArrayList<MonsterAnimation> getAnimationsFromDb(String monsterId, String age) {
        Map nameValuePairs = new HashMap();
        nameValuePairs.put(MonsterAnimation.MONSTERID_KEY, monsterId);
        nameValuePairs.put(MonsterAnimation.AGE_KEY, age);
        ArrayList<MonsterAnimation> a = new ArrayList<MonsterAnimation>();

        try {
            List<MonsterAnimation> tempAnimations = AssetHelper.getMonsterAnimationDao().queryForFieldValues(nameValuePairs);
            a = (ArrayList<MonsterAnimation>) tempAnimations;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        //create a default set of animations for this new monster, if none exist yet.
        if(a.isEmpty() && !DEFAULT_MONSTER.equals(monsterId)) {
            // The recursive call skips this block because its id is the default. The copies keep
            // the default's frame data under the new monster id, and this method does not store
            // them.
            ArrayList<MonsterAnimation> defaultanimations = getAnimationsFromDb(DEFAULT_MONSTER, age);
            for(MonsterAnimation defaultAnimation : defaultanimations){
                a.add(new MonsterAnimation((int)System.currentTimeMillis(), monsterId, defaultAnimation));
            }
        }

        // Every entry gets its image path before it is returned, copies included, using their own
        // monster id.
        for (MonsterAnimation animation : a) {
           animation.setAnimationPath();
        }


        return a;
    }

    /**
     * Turns walk or WALK into Walk. Expects at least one character, since substring(0, 1) throws
     * on an empty string.
     */
    public String firstLettertoUpperCase(String s) {
        s = s.substring(0, 1).toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH) + s.substring(1, s.length()).toLowerCase(Locale.ENGLISH);
        return s;
    }

    public String animationPath;
    /**
     * Set once per instance. Id cyclos, type Walk and age adult give storagePath +
     * animations/Cyclos/walkCyclosAdult.png; the local monsterid holds the capitalised form.
     */
    private void setAnimationPath() {
        if(this.animationPath == null){
            AssetHelper.getAsset(monsterid);
            String monsterid = firstLettertoUpperCase(this.monsterid);
            this.animationPath = Game.storagePath + ANIMATIONS_DIR + monsterid + "/" + this.animationType.toString().toLowerCase(Locale.ENGLISH)
                               + monsterid + this.firstLettertoUpperCase(age.toString()) + EXTENSION;
        }
    }

    private static String getKey(String monsterId, String age) {
        return monsterId + age;
    }

    /**
     * Returns the first exact match. Otherwise it builds a copy of the default monster's animation
     * of that type; when the default has none either, this returns null.
     */
    public static MonsterAnimation getAnimation(String monsterId, String age, String animationType) {
        Map nameValuePairs = new HashMap();
        nameValuePairs.put(MonsterAnimation.MONSTERID_KEY, monsterId);
        nameValuePairs.put(MonsterAnimation.AGE_KEY, age);
        nameValuePairs.put(MonsterAnimation.ANIMATION_TYPE_KEY, animationType);
        // Unlike the list lookups, this queries the database on every call and bypasses the static
        // cache.
        try {
            List<MonsterAnimation> a = AssetHelper.getMonsterAnimationDao().queryForFieldValues(nameValuePairs);
            if(a.size() > 0) {
                for (MonsterAnimation animation : a) {
                    animation.setAnimationPath();
                }
                return a.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Ends the recursion, since the default monster has nothing further to fall back to.
        if(DEFAULT_MONSTER.equals(monsterId)) {
            return null;
        }
        MonsterAnimation defaultAnimation = getAnimation(DEFAULT_MONSTER, age, animationType);
        if(defaultAnimation == null) {
            return null;
        }
        // Built anew on each call that finds no exact row.
        MonsterAnimation currentAnimation = new MonsterAnimation((int)System.currentTimeMillis(),
                                                                 monsterId, defaultAnimation);
        currentAnimation.setAnimationPath();
        return currentAnimation;
    }


    public boolean isStandingAnimation() {
        return STAND.equals(animationType) || SLEEP.equals(animationType);
    }

    /**
     * Adds celebrate to the standing types; other monsters are steered away from these in
     * getAnimation(Monster).
     */
    public boolean isOnePlaceAnimation() {
        return STAND.equals(animationType) || SLEEP.equals(animationType) || CELEBRATE.equals(animationType);
    }

    @Override
    public int getFPS() {
        // A stored fps of 0 falls back to 12.
        return fps == 0 ? 12 : fps;
    }

    @Override
    public String getName() {
        // Cached on first use: type walk, id cyclos and age adult give walkCyclosAdult.
        if(name == null) {
            name = this.animationType.toString().toLowerCase(Locale.ENGLISH)
                 + this.firstLettertoUpperCase(monsterid) + this.firstLettertoUpperCase(age.toString());
        }
        return name;
    }

    /**
     * Stand and sleep share one atlas file named sleepStand plus the monster and age; every other
     * type shares celebrateWalk plus those names. The asset is resolved once and kept in the
     * field.
     */
    public AtlasAnimationAsset getMonsterAnimationAsset() {
        if(monsterAnimationAsset == null) {
            String animationName = "celebrate" + this.firstLettertoUpperCase(WALK) + this.firstLettertoUpperCase(monsterid) + this.firstLettertoUpperCase(age.toString());

            if(STAND.equals(animationType) || SLEEP.equals(animationType)) {
                animationName = SLEEP + this.firstLettertoUpperCase(STAND) + this.firstLettertoUpperCase(monsterid) + this.firstLettertoUpperCase(age.toString());
            }

            String animationPath = Game.storagePath + ANIMATIONS_DIR + this.firstLettertoUpperCase(monsterid) + "/" + animationName + TXT_EXTENSION ;

            AssetType assetType = AssetType.MONSTERANIMATION;
            if(isStandingAnimation()) {
                assetType = AssetType.GAMEASSET;
            }
            monsterAnimationAsset = AtlasAnimationAsset.getAnimationAsset(animationPath, assetType);
        }
        return monsterAnimationAsset;

    }

    @Override
    public int getTotalFrames() {
        return frameNumbers;
    }

    @Override
    public boolean isWalkable() {
        return walkable;
    }

    @Override
    public float getStepSize() {
        return stepSize;
    }

    @Override
    public AtlasAnimationAsset getAnimationAsset() {
        return getMonsterAnimationAsset();
    }

    public AnimationAsset getSpriteAnimationAsset() {
        // Relies on animationPath, which the static loaders set. When nothing is registered under
        // it, a sheet of 256-pixel cells is built: 4 columns by 2 rows gives 1024 by 512 and 8
        // frames, counted as columns times rows rather than frameNumbers.
        AnimationAsset animation  = (AnimationAsset) GameAssetManager.TextureAsset.get(animationPath);
        if(animation == null){
            AssetType type = AssetType.MONSTERANIMATION;
            if(isStandingAnimation()) {
                type = AssetType.GAMEASSET;
            }
            animation  = new AnimationAsset(animationPath, 0, 0, 256*frameCols, 256*frameRows,
                                                                frameCols, frameRows,
                                                                frameCols*frameRows, walkable, stepSize, 40, fps, type);
        }
        return animation;
    }

    /**
     * The next list lookup for each key reads the database again.
     */
    public static void clear() {
        animations.clear();
    }
}
