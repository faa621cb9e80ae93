/*
 * Maps rows of the collector_editions table to limited-stock offers tied to an asset, and keeps a
 * static map from asset id to edition plus an in-memory count of purchases. Stock left is worked
 * out on demand: the asset's collector-edition quantity decays exponentially with the seconds
 * since the start time, less the purchases counted so far. The map loads lazily from the database
 * on first use and drops rows whose asset isn't in the object cache. dispose() empties both maps
 * so that the next lookup reloads them. Market, purchase and HUD code all read this same map and
 * these same counts.
 */
package com.draviria.monstercastle.db.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.CollectorEditionIcon;
import com.draviria.monstercastle.ui.CollectorEditionUIAnimation;
import com.draviria.monstercastle.ui.MarketTable;
import com.draviria.monstercastle.ui.UiHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = "collector_editions")
public class CollectorEdition extends BaseDaoEnabled<CollectorEdition, String> {
    @DatabaseField(columnName = "collector_edition_id",id = true)
    public int id;
    @DatabaseField(columnName = "asset_id")
    public String assetid;

    @DatabaseField(columnName = "exponent")
    public String exponent;

    @DatabaseField(columnName = "description")
    public String description;

    @DatabaseField(columnName = "background")
    public String background;

    @DatabaseField(columnName = "image")
    public String image;

    @DatabaseField(columnName = "popup_title")
    public String popupTitle = null;

    @DatabaseField(columnName = "start_time")
    private String startTime = null;

    @DatabaseField(columnName = "end_time")
    private String endTime = null;

    @DatabaseField(columnName = "display_order")
    private int displayOrder;

    /**
     * Purchases per asset id, held only in memory; an id with no entry counts as zero, and nothing
     * here writes the counts to the database.
     */
    private static HashMap<String, Integer> collectorEditionCount = new HashMap<String, Integer>();
    /**
     * Null means not loaded yet; initializeCollectorEditions fills it and dispose sets it back to
     * null.
     */
    private static HashMap<String, CollectorEdition> collectorEditions = null;
    private Asset asset;

    /**
     * Parsed start and end times in seconds; null until first parsed, and 0 if the stored text
     * failed to parse.
     */
    Long startTimeInt = null;
    Long endTimeInt = null;

    private Float exponentFloat;

    /**
     * -1 marks these as not yet computed; their getters fill them on first call.
     */
    int totalSecs = -1;
    int initialQuantity = -1;


    public static CollectorEdition getCollectorEdition(String assetId){
        if(collectorEditions == null){
            initializeCollectorEditions();
        }
        return collectorEditions.get(assetId);
    }

    /**
     * Keys entries by asset id, so if two rows share an asset id, the later one in the query
     * result replaces the earlier one.
     */
    private static void initializeCollectorEditions() {
        if(collectorEditions == null){
            List<CollectorEdition> allCollectorEditions = AssetHelper.getAllDbEntries(CollectorEdition.class, 1);

            collectorEditions = new HashMap<String, CollectorEdition>();
            for(CollectorEdition cEdition:allCollectorEditions){
               if(cEdition.getAsset()!=null){
                collectorEditions.put(cEdition.assetid,cEdition);}
            }
        }
    }

    /**
     * An edition is shown only while the current time lies strictly between its start and end, its
     * asset is unlocked and at least one unit remains; the map is loaded first if needed.
     */
    public static List<CollectorEdition> getValidCollectorEditionsToShow(){
        List<CollectorEdition> validEntries = new ArrayList<CollectorEdition>();
        initializeCollectorEditions();
        for(CollectorEdition  cEdition:collectorEditions.values()){

           if(cEdition.getStartTime()<UiHelper.getTime() && cEdition.getEndTime()>UiHelper.getTime() &&
                   !cEdition.getAsset().isLocked() && cEdition.getRemaining() > 0){
               validEntries.add(cEdition);
           }
        }
        return validEntries;
    }

    /*
        Returns the start time in seconds, parsed once from the start_time column and cached.
     */
    public long getStartTime() {
        if(startTimeInt!=null){
            return startTimeInt;
        }
        if(startTime!=null){
            // The text is read in the device's default time zone, and the resulting milliseconds
            // are divided by 1000 to give seconds.
            SimpleDateFormat startDate = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            Date date;
            try {
                // Single quotes in the stored value are stripped before parsing.
                date = startDate.parse(startTime.replaceAll("'",""));
                startTimeInt = date.getTime()/1000;


            } catch (ParseException e) {
                // A parse failure caches 0, so the bad text is not parsed again and the start
                // reads as the epoch.
                startTimeInt = 0l;
                e.printStackTrace();
            }

        }
        return startTimeInt;
    }

    /**
     * Same parse-and-cache steps as getStartTime, for the end_time column; a cached 0 keeps the
     * edition out of the valid list, because the end must be later than now.
     */
    public long getEndTime(){
        if(endTimeInt!=null){
            return endTimeInt;
        }
        if(endTime!=null){
            SimpleDateFormat endDate = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            Date date;
            try {
                date = endDate.parse(endTime.replaceAll("'",""));
                endTimeInt = date.getTime()/1000;
            } catch (ParseException e) {
                endTimeInt = 0l;
                e.printStackTrace();
            }
        }
        return endTimeInt;
    }

    /**
     * Clears both maps and the UI animation state; setting collectorEditions to null forces a
     * reload from the database on the next lookup.
     */
    public static void dispose(){
        collectorEditionCount.clear();
        if(collectorEditions != null){
            collectorEditions.clear();
        }
        collectorEditions = null;
        CollectorEditionUIAnimation.dispose();
    }

    public static int getBoughtCount(String assetId){
        return collectorEditionCount.get(assetId)==null?0:collectorEditionCount.get(assetId);
    }

    /**
     * Pre-increments and stores the new count, then returns it: an asset never bought goes from 0
     * to 1 and the call returns 1.
     */
    public static int updateBoughtCount(String assetId){
        int boughtCount = getBoughtCount(assetId);
        collectorEditionCount.put(assetId,++boughtCount);
        return boughtCount;
    }

    /**
     * Reads collectorEditions directly, so the map must already be loaded; the market table is
     * told whether this purchase left the edition sold out.
     */
    public static void onPurchase(String assetId){
        long l = updateBoughtCount(assetId);
        Asset instance = DbObjectCache.getInstance(Asset.class, assetId);
        UiStage.marketTable.updateCollectorEditionItems(assetId,collectorEditions.get(assetId).getRemaining()<=0);
    }

    /**
     * Refreshes the market entry of every loaded edition and flags those with no units left.
     */
    public static void updateMarketCEEntries(MarketTable marketTable){
        initializeCollectorEditions();
        for(String assetId:collectorEditions.keySet()){
            marketTable.updateCollectorEditionItems(assetId,collectorEditions.get(assetId).getRemaining()<=0);
        }
    }


    /**
     * Builds text such as "29 of 100 left" from the remaining count and the asset's full
     * collector-edition quantity.
     */
    public static String getMarketDescription(String assetid){
            Asset asset = DbObjectCache.getInstance(Asset.class, assetid);
            long maxQuantity = asset.getCollectorEditionQuantity();
            long remQuantity = CollectorEdition.getCollectorEdition(asset.id).getRemaining();
        return remQuantity+" of "+maxQuantity + " left";
    }

    /**
     * Creates one CollectorEditionIcon per entry and pairs it with its asset from the object
     * cache; the created objects are not kept here.
     */
    public static void addIconsToHud(List<CollectorEdition> validCollectorEditionsToShow) {
        for (CollectorEdition cEdition : validCollectorEditionsToShow){
            new CollectorEditionIcon(cEdition, DbObjectCache.getInstance(Asset.class, cEdition.assetid));
        }
    }

    /**
     * Remaining is initial × 10^(−exponent × seconds since start), cut to an int, minus the number
     * bought. Example: initial 100, exponent 0.0001 and 5000 seconds elapsed give 10^−0.5 ≈ 0.316,
     * so 31 after the cast; with 2 bought the result is 29. The result goes negative if purchases
     * outnumber the decayed stock.
     */
    public int getRemaining(){
        return (int) (getInitialQuantity()*Math.pow(10,-getExponent()*getLastedSecs())) - getBoughtCount(assetid);
    }

    /**
     * Parses the exponent column once and caches it; if the value fails to parse, the call throws
     * and nothing is cached.
     */
    public float getExponent(){
        if(exponentFloat==null){
            exponentFloat = Float.parseFloat(exponent);
        }
        return exponentFloat;
    }

    /**
     * Length of the offer window in seconds, end minus start, cached on first call.
     */
    public int getTotalSecs(){

            if(totalSecs == -1){
                totalSecs =  (int) (getEndTime()-getStartTime());
        }
        return totalSecs;
    }

    /**
     * Cached from the asset's collector-edition quantity; a stored quantity of -1 would be fetched
     * again on every call, because -1 is the not-computed marker.
     */
    public int getInitialQuantity(){
        if(initialQuantity == -1){
            initialQuantity = getAsset().getCollectorEditionQuantity();
        }
        return initialQuantity;
    }

    public Asset getAsset(){
        if(asset == null){
            asset = DbObjectCache.getInstance(Asset.class, assetid);
        }
        return asset;
    }

    /**
     * Seconds since the start time, measured with UiHelper.getTime(); this value drives the decay
     * in getRemaining, so stock shrinks as time passes.
     */
    public int getLastedSecs(){
        return (int) (UiHelper.getTime()-getStartTime());
    }
}
