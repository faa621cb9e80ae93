/*
 * Models a limited-time offer row from the le_actives table and keeps static, process-wide indexes
 * of the offers and of which ones the user owns. populateMarketLeItems indexes the offers
 * available now by monster id, lowercase collection name and quest id. populateLeActivatedItems
 * records owned offers and stamps pre- or re-activation times onto each linked asset and quest.
 * Availability checks compare the offer's start and end, parsed once into epoch seconds, with
 * GameStage.getServerTime(). A purchase runs onPurchase to deduct the cost, then onPurchaseSuccess
 * to tell the server, register the offer locally and refresh the market; dispose resets the shared
 * indexes.
 */
package com.draviria.monstercastle.db;

import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.quests.LeActiveQuest;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.MarketTable;
import com.draviria.monstercastle.ui.NotEnoughResourcePopup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@DatabaseTable(tableName = "le_actives")
public class LeActive extends BaseDaoEnabled<LeActive, Integer> {
    private static String BGFILENAME = "ui/NewFixedAsset/bgfullsizesale.png";

    @DatabaseField(id = true)
    public int leactiveid;

    @DatabaseField
    public String startTime;

    @DatabaseField
    public String endTime;

    /**
     * Price charged by onPurchase in units of the resource named by type.
     */
    @DatabaseField
    public int goldCost = 20;

    /**
     * Not a database column, so every loaded row starts with GOLD as the currency.
     */
    public ResourceType type = ResourceType.GOLD;

    @DatabaseField
    public String popupimage;

    String DEFAULT_IMAGE = "ui/NewFixedAsset/mino.png";

    @DatabaseField
    public String chicletText;

    public String imageName = "halloweencharacter.png";

    public String bgimage = "bgfullsizesale.png";

    @DatabaseField(columnName="monsterid", dataType = DataType.LONG_STRING)
    public String monsterid;

    @DatabaseField(columnName="decorationid", dataType = DataType.LONG_STRING)
    public String decorationid;

    /**
     * Non-zero marks a pre-activation offer; the selectors below test it against exactly 0 and 1,
     * while populateLeActivatedItems treats any value above 0 as pre-active.
     */
    @DatabaseField
    public int ispreactive;

    // Start time in long.
    private Long startTimeInt = null;
    // End time in long.
    private Long endTimeInt = null;

// Collection stuff
    @DatabaseField
    public int iscollection;

    @DatabaseField(columnName="collection_name")
    public String collectionName;

    @DatabaseField(columnName="questid", dataType = DataType.LONG_STRING)
    public String questid;

    @DatabaseField(columnName="roomid", dataType = DataType.LONG_STRING)
    public String roomid;


    public static final String LEPREACTIVE_POPUP_LASTSHOWN = "lepreactiveshown";

    public static final String LEREACTIVE_POPUP_LASTSHOWN = "lereactiveshown";

    /**
     * Lazily loaded copy of every row, shared by getLeActive and populateMarketLeItems; dispose
     * sets it back to null so the next call reloads it.
     */
    private static List<LeActive> allLeActives = null;
    /**
     * Ids of offers already owned by the user, filled by populateLeActivatedItems and read by
     * isPurchasable.
     */
    private static List<Integer> allUserLeActives = new ArrayList<>();

    public static final String LEACTIVE_POPUP_INTERVAL = "leactivate_popup_interval";
    public static String PREFIX = "leactive_";

    /**
     * Per-instance caches of the comma-split id columns, filled on first call to the matching
     * getter.
     */
    public String[] questIds = null;
    public String[] roomIds = null;
    public String[] decorationIds = null;
    public String[] monsterIds = null;

    /**
     * An offer can be bought only while isAvailable holds and its id is not yet in the owned list.
     */
    private boolean isPurchasable() {
        return  this.isAvailable() && (allUserLeActives == null || !allUserLeActives.contains(leactiveid));
    }

    /**
     * Queries all rows on every call and returns the earliest one in query order that can be
     * bought; the first flag keeps later matches from replacing it. Returns null when nothing
     * matches or the query throws.
     */
    public static LeActive getLeActiveTobeShown() {
        Dao leActiveDao = DbObjectCache.getDao(LeActive.class, new Integer(1));
        LeActive leActivePack = null;
        try {
            List<LeActive> leActives = leActiveDao.queryForAll();
            Iterator iterator = leActives.iterator();
            boolean first = true;
            while(iterator.hasNext()) {
                LeActive leActive = (LeActive)iterator.next();
                if (leActive.isPurchasable() && first) {
                    leActivePack = leActive;
                    first = false;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return leActivePack;
    }

    /**
     * Same scan as getLeActiveTobeShown, limited to rows whose ispreactive is exactly 0.
     */
    public static LeActive getLeReActiveTobeShown() {
        Dao leActiveDao = DbObjectCache.getDao(LeActive.class, new Integer(1));
        LeActive leActivePack = null;
        try {
            List<LeActive> leActives = leActiveDao.queryForAll();
            Iterator iterator = leActives.iterator();
            boolean first = true;
            while(iterator.hasNext()) {
                LeActive leActive = (LeActive)iterator.next();
                if (leActive.ispreactive == 0 && leActive.isPurchasable() && first) {
                    leActivePack = leActive;
                    first = false;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return leActivePack;
    }

    /**
     * Same scan again, limited to rows whose ispreactive is exactly 1.
     */
    public static LeActive getLePreActiveTobeShown() {
        Dao leActiveDao = DbObjectCache.getDao(LeActive.class, new Integer(1));
        LeActive leActivePack = null;
        try {
            List<LeActive> leActives = leActiveDao.queryForAll();
            Iterator iterator = leActives.iterator();
            boolean first = true;
            while(iterator.hasNext()) {
                LeActive leActive = (LeActive)iterator.next();
                if (leActive.ispreactive == 1 && leActive.isPurchasable() && first) {
                    leActivePack = leActive;
                    first = false;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return leActivePack;
    }

    /**
     * allUserLeActives is only emptied, not set to null, so isPurchasable and
     * populateLeActivatedItems can keep using it afterwards.
     */
    public static void dispose() {
        if (allLeActives != null) {
            allLeActives.clear();
        }
        allLeActives = null;

        if (allUserLeActives != null) {
            allUserLeActives.clear();
        }

        LeActiveQuest.dispose();
        userAssetPreActivationTimes.clear();
        userAssetReActivationTimes.clear();
        assetLeActiveItems.clear();
        collectionLeActiveItems.clear();
        purchasedLeActives.clear();
    }

    /**
     * A collection shows the part of its name before the first underscore, so "spooky_2" gives
     * "spooky". Otherwise the name comes from the asset for monsterid, and "Monster" is kept if
     * that lookup throws.
     */
    public String getName() {
        String name;
        if (isCollection()) {
            try {
                name = this.collectionName.split("_")[0];
            } catch (Exception e) {
                name = this.collectionName;
            }
        } else {
            if (iscollection != 0 && collectionName != null) {
                name = this.collectionName;
            } else {
                name = "Monster";
                try {
                    name = AssetHelper.getAsset(monsterid).name;
                } catch (Exception e) {
                }
            }
        }
        return name;
    }

    public String getPopupImagePath() {
        return this.getImagePath();
    }

    /**
     * Null when the row has no popup image, otherwise a path under the game's generic storage
     * folder.
     */
    public String getImagePath() {
        if(popupimage == null) return null;
        return Game.storagePath + "generic/" + popupimage;
    }

    /**
     * Parsed once and cached in startTimeInt.
     */
    public long getStartTime() {
        if (startTimeInt != null) {
            return startTimeInt.longValue();
        }

        if (startTime != null) {
            try {
                // Date.parse returns milliseconds since the epoch; dividing by 1000 gives seconds,
                // the unit compared with the server time.
                startTimeInt = Date.parse(startTime) / 1000;
                return startTimeInt.longValue();
            } catch (Exception e) {

            }
        }

        // A null or unparsable value is cached as 0, which isAvailable reads as no start bound, so
        // parsing is not retried.
        startTimeInt = new Long(0);
        return startTimeInt.longValue();
    }

    public long getEndTime() {
        if (endTimeInt != null) {
            return endTimeInt.longValue();
        }

        if (endTime != null) {
            try {
                endTimeInt = Date.parse(endTime) / 1000;
                return endTimeInt.longValue();
            } catch (Exception e) {

            }
        }

        endTimeInt = new Long(0);
        return endTimeInt.longValue();
    }

    /**
     * Linear search of the cached row list; returns null for an unknown id.
     */
    public static LeActive getLeActive(int leActiveId) {
        if (allLeActives == null) {
            allLeActives = AssetHelper.getAllDbEntries(LeActive.class,1);
        }

        Iterator i = allLeActives.iterator();
        while(i.hasNext()) {
            LeActive leActive = (LeActive)i.next();
            if (leActive.leactiveid == leActiveId) {
                return leActive;
            }
        }
        return null;
    }

    /**
     * questid must not be null, since it is split directly; "3,7" gives ["3", "7"], and the array
     * is kept for later calls.
     */
    public String[] getQuestIds() {
        if (questIds == null) {
            questIds = this.questid.split(",");
        }
        return questIds;
    }

    public String[] getRoomIds() {
        if (roomIds == null) {
            roomIds = this.roomid.split(",");
        }
        return roomIds;
    }

    public String[] getMonsterIds() {
        if (monsterIds == null) {
            monsterIds = this.monsterid.split(",");
        }
        return monsterIds;
    }

    public String[] getDecorationIds() {
        if (decorationIds == null) {
            decorationIds = this.decorationid.split(",");
        }
        return decorationIds;
    }

    public void onActivation() {
        ServerApi.onLeReActivation(this);
    }

    /**
     * Registers every offer in the user's saved data, one at a time, through the id-based
     * overload.
     */
    public static void populateLeActivatedItems(UserDataWrapper userData) {
        if (userData.userLeActives != null) {
            Iterator i =  Arrays.asList(userData.userLeActives).iterator();
            while (i.hasNext()) {
                UserLeActive userLeActive = (UserLeActive)i.next();
                populateLeActivatedItems(userLeActive.leactiveid, userLeActive);
            }
        }
    }

    /**
     * collectionLeActiveItems keys are already lowercase, so the lowercase lookups find them.
     * Offers no longer available are skipped, and the second pass works on a copy so owned offers
     * can be removed while the original list is iterated.
     */
    public static List<LeActive> getCollectionsToShow() {
        List<LeActive> uniqueCollectionLeActiveIds = new ArrayList<>();
        Iterator i = collectionLeActiveItems.keySet().iterator();
        while(i.hasNext()) {
            String collectionName = (String)i.next();
            if (collectionLeActiveItems.get(collectionName.toLowerCase(Locale.ENGLISH)).isAvailable()) {
                uniqueCollectionLeActiveIds.add(collectionLeActiveItems.get(collectionName.toLowerCase(Locale.ENGLISH)));
            }
        }

        List<LeActive> newUniqueList = new ArrayList<>(uniqueCollectionLeActiveIds);
        Iterator iterator = uniqueCollectionLeActiveIds.iterator();
        while(iterator.hasNext()) {
            LeActive leActive = (LeActive)iterator.next();
            if (LeActive.purchasedLeActives.get(new Integer(leActive.leactiveid)) != null) {
                newUniqueList.remove(leActive);
            }
        }

        return newUniqueList;
    }


    /**
     * Ids that match no loaded row are ignored. For a known row, the offer is marked as owned, and
     * its quests get the offer's own start time if pre-active or its end time if not. Its
     * decorations, rooms and monsters get the purchase time createdAt instead.
     */
    public static void populateLeActivatedItems(int leactiveid, UserLeActive userLeActive) {
        LeActive leActive = LeActive.getLeActive(leactiveid);
        if (leActive != null) {
            purchasedLeActives.put(leactiveid, userLeActive);
            boolean ispreactive =  leActive.ispreactive > 0 ? true : false;

            String[] questIds = leActive.getQuestIds();
            for (int i =0; i < questIds.length; ++i) {
                String questId = questIds[i];
                if (AssetHelper.getQuest(questId) != null) {
                    if (ispreactive) {
                        LeActiveQuest.questPreActivationTimes.put(questId, new Long(leActive.getStartTime()));
                    } else {
                        LeActiveQuest.questReActivationTimes.put(questId, new Long(leActive.getEndTime()));
                    }
                }
            }

            // Adding the id makes isPurchasable false for this offer from now on; a repeated call
            // adds the id again.
            allUserLeActives.add(leactiveid);

            for (String decorationid: leActive.getDecorationIds()) {
                updateAssetTimesMap(decorationid, userLeActive.createdAt, leActive.ispreactive > 0);
            }

            for (String roomid: leActive.getRoomIds()) {
                updateAssetTimesMap(roomid, userLeActive.createdAt, leActive.ispreactive > 0);
            }

            for (String monsterid: leActive.getMonsterIds()) {
                updateAssetTimesMap(monsterid, userLeActive.createdAt, leActive.ispreactive > 0);
            }
        }
    }

    /**
     * The id is recorded only if the asset lookup finds it; isPreActive selects which of the two
     * time maps receives createdAt.
     */
    public static void updateAssetTimesMap(String assetId, long createdAt, boolean isPreActive) {
        Asset asset = AssetHelper.getAsset(assetId);
        if (asset != null) {
            if(isPreActive) {
                userAssetPreActivationTimes.put(assetId, new Long(createdAt));
            } else {
                userAssetReActivationTimes.put(assetId, new Long(createdAt));
            }
        }
    }

    /**
     * Asset id to the creation time of the owning purchase, one map for pre-activation and one for
     * re-activation offers.
     */
    private static HashMap<String, Long> userAssetPreActivationTimes = new HashMap<String, Long>();
    private static HashMap<String, Long> userAssetReActivationTimes = new HashMap<String, Long>();

    /**
     * Rebuilds nothing first, so it only adds to or overwrites the existing index entries. Offers
     * that are not available at the current server time are left out.
     */
    public static void populateMarketLeItems() {
        if (allLeActives == null) {
            allLeActives = AssetHelper.getAllDbEntries(LeActive.class,1);
        }
        Iterator iterator = allLeActives.iterator();
        while (iterator.hasNext()) {
            LeActive leActive = (LeActive)iterator.next();
            if (leActive.isAvailable()) {
                // This is a collection. You collect only one leactive per collection
                if (leActive.isCollection()) {
                    // Keyed by lowercase name, so a later offer in the same collection replaces an
                    // earlier one and only one is kept per collection.
                    collectionLeActiveItems.put(leActive.collectionName.toLowerCase(Locale.ENGLISH), leActive);
                } else {
                    for (String monsterid: leActive.getMonsterIds()) {
                        assetLeActiveItems.put(monsterid, leActive);
                    }
                }

                // Quests are indexed for collection and non-collection offers alike.
                for (String questid: leActive.getQuestIds()) {
                    LeActiveQuest.questLeActiveItems.put(questid, leActive);
                }
            }
        }
    }



    public boolean isCollection() {
        return iscollection > 0;
    }

    public static boolean isLeActivated(String assetId) {
        return isLePreActivated(assetId) || isLeReActivated(assetId);
    }

    /**
     * Only a re-activation counts here, since isLeReActivated has no end check.
     */
    public static boolean isLeActivatedForever(String assetId) {
        return isLeReActivated(assetId);
    }

    public static boolean isLeActivatedAndAvailable(String assetId, long serverTime) {
        return isLeActivated(assetId) && isAssetAvailableAtTime(assetId, serverTime);
    }

    /**
     * With re-activation time 1000, server time 1500 returns true at once. Server time 900, or no
     * re-activation time, falls through to the pre-activation check: it then needs a
     * pre-activation time below the server time and an asset whose hasEnded is false.
     */
    public static boolean isAssetAvailableAtTime(String assetId, long serverTime) {
        Long reActiveTime = userAssetReActivationTimes.get(assetId);
        if (reActiveTime == null || serverTime <= reActiveTime.longValue()) {
            Long startTime = userAssetPreActivationTimes.get(assetId);
            if (startTime != null && serverTime > startTime.longValue()) {
                Asset asset = AssetHelper.getAsset(assetId);
                if (asset != null && !asset.hasEnded()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }


    /**
     * Requires both a recorded pre-activation time and an asset whose hasEnded is false.
     */
    public static boolean isLePreActivated(String assetId) {
        Long time = userAssetPreActivationTimes.get(assetId);
        if (time != null) {
            Asset asset = AssetHelper.getAsset(assetId);
            if (asset!= null && !asset.hasEnded()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLeReActivated(String assetId) {
        Long time = userAssetReActivationTimes.get(assetId);
        return time != null;
    }

    /**
     * Monster id to the available non-collection offer that contains it, filled by
     * populateMarketLeItems.
     */
    public static HashMap<String, LeActive> assetLeActiveItems = new HashMap<String, LeActive>();

    /**
     * Lowercase collection name to the single offer kept for that collection.
     */
    public static HashMap<String, LeActive> collectionLeActiveItems = new HashMap<String, LeActive>();

    /**
     * Offer id to the user's purchase record, filled by populateLeActivatedItems.
     */
    public static HashMap<Integer, UserLeActive> purchasedLeActives = new HashMap<Integer, UserLeActive>();

    /**
     * Tries the asset id as a monster id first, then as a lowercase collection name.
     */
    public static boolean isAvailableForLeReActivation(String assetId) {
        LeActive leActive = assetLeActiveItems.get(assetId);
        if (leActive == null) {
            leActive = collectionLeActiveItems.get(assetId.toLowerCase(Locale.ENGLISH));
        }
        return leActive != null && leActive.isAvailable();
    }

    /**
     * Any one of four cases suffices: no start and now before end, no end and now after start, now
     * strictly between both, or neither set. With start 100 and end 200, now 150 gives true, while
     * now 100 or now 200 gives false.
     */
    public boolean isAvailable() {
        return ((getStartTime() == 0 && GameStage.getServerTime() < getEndTime())
                || (getEndTime() == 0 && GameStage.getServerTime() > getStartTime())
                || (GameStage.getServerTime() < getEndTime() && GameStage.getServerTime() > getStartTime())
                || (getStartTime() == 0 && getEndTime() == 0)
        );
    }

    private boolean hasEnded() {
        return (getStartTime() == 0 || GameStage.getServerTime() < getStartTime());
    }

    /**
     * Only checks and deducts; the caller must run onPurchaseSuccess itself. With goldCost 20 and
     * a balance of 15, remaining is -5, so the popup asks for 5 more and false is returned with
     * nothing consumed.
     */
    public boolean onPurchase() {
        long remaining = UserResource.get(type) - goldCost;
        boolean result = true;
        if (remaining < 0) {
            NotEnoughResourcePopup.getInstance(UiStage.uiStage, type, -remaining,
                    NotEnoughResourcePopup.NotEnoughResourcePopupSource.MARKET, this.leactiveid+"", "", "");
            result = false;
        } else {
            UserResource.consume(type, goldCost);
        }
        return result;
    }

    /**
     * Uses the current server time as the purchase time, so the asset maps get the same timestamp
     * the market now shows.
     */
    public void onPurchaseSuccess() {
        if (this.ispreactive == 0) {
            ServerApi.onLeReActivation(this);
        } else {
            ServerApi.onLePreActivation(this);
        }

        populateLeActivatedItems(this.leactiveid, new UserLeActive(this.leactiveid, GameStage.getServerTime()));

        MarketTable marketTable = MarketTable.getInstance(UiStage.uiStage);
        marketTable.updateLeActivatedAsset(this);
        marketTable.updateCurrency();
        // A collection's market entry is rebuilt in full rather than updated per asset.
        if (this.isCollection()) {
            marketTable.refresh();
        }
    }

    public static LeActive getSomeLeActive() {
        return allLeActives.get(1);
    }

    public void replaceName(Table assetTable) {
        GenericTable.replaceLabel(assetTable, "name", this.collectionName);
    }

    public void replaceValues(Table assetTable) {
        GenericTable.replaceLabel(assetTable, "name", this.getName());
        GenericTable.replaceLabel(assetTable, "type", this.type);
        GenericTable.replaceLabel(assetTable, "rewardCoins", "100/min");
    }

    public void replaceDescription(Table assetTable) {
        GenericTable.replaceLabelTextResizingImmediate(assetTable, "description", this.chicletText, "regular_18", FixedGameAsset.NEW_SKIN, 2.4f, 8);
    }

    public String getCollectionShopImagePath() {
        return Game.storagePath + "collections/" + "shop" + this.collectionName + ".png";
    }

    /**
     * "leactive_12" splits on the prefix into an empty string and "12", giving 12; a bare "12"
     * also gives 12, and any other text throws NumberFormatException.
     */
    public static int getActiveId(String leActiveString) {
        if (leActiveString.startsWith(PREFIX)) {
            return Integer.parseInt(leActiveString.split(PREFIX)[1]);
        }
        return  Integer.parseInt(leActiveString);
    }

}
