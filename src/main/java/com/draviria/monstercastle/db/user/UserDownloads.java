/*
 * Queues asset, animation, quest and miscellaneous files for download by recording PendingDownload
 * rows in the database. The checkAndGetNewImages overloads compare md5 values from the server with
 * the local copies and queue a file only when the local one is missing or differs. The level-up
 * and bulk helpers queue both files for each asset in a list. initPendingDownloads runs a single
 * background thread that reads pending rows back and hands each one to Game.downloadGameAssets,
 * while correctPendingDownloads deletes certain queued rows.
 */
package com.draviria.monstercastle.db.user;

import com.badlogic.gdx.Gdx;
import com.j256.ormlite.dao.Dao;
import com.draviria.db.MiscDownload;
import com.draviria.db.PendingDownload;
import com.draviria.events.EventManager;
import com.draviria.general.Config;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.backend.ServerConfig;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.RoomAnimation;
import com.draviria.monstercastle.db.VisitorAnimation;
import com.draviria.monstercastle.db.quests.QuestImage;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class UserDownloads {
    private static final String TAG = UserDownloads.class .getSimpleName();
    /**
     * Set from the player level at the start of each asset check.
     */
    private static int xpLevel;

    /**
     * Kept so that a second call does not start another thread while the first is still running.
     */
    private static Thread pendingDownloadThread = null;

    /**
     * Does nothing below player level 3 or while the earlier thread is alive; otherwise the
     * pending rows are fetched and downloaded again off the calling thread.
     */
    public static void initPendingDownloads(){
        if(pendingDownloadThread == null || !pendingDownloadThread.isAlive()) {
            if (UserResource.get(ResourceType.LEVEL) >= 3) {
                Runnable initAllPendingDownloads = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<PendingDownload> pDownloads = AssetHelper.getAllPendingDownloads(System.currentTimeMillis() - 10000, 30L);
                            if (pDownloads != null) {
                                for (PendingDownload pDownload : pDownloads) {
                                    Gdx.app.log("4", "Reinitiating failed download for :" + pDownload.finalFileName
                                            + " from url-tail " + pDownload.urlTail);
                                    Game.downloadGameAssets(pDownload.subFolderName, pDownload.finalFileName, pDownload.urlTail, 0, pDownload.id);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure ends this pass and is logged as an event; a later call
                            // can start a fresh thread.
                            EventManager.logExceptionEvent(e, false, 0);
                        }

                    }
                };
                pendingDownloadThread = new Thread(initAllPendingDownloads, "Pending-Downloads-Thread");
                pendingDownloadThread.start();
            }
        }
    }

    /**
     * Monster images come as a zip, e.g. asset id 12 gives monsters/shop12.zip, saved in the
     * monsters folder with the asset's minimum level.
     */
    private static void downloadMonsterImages(Asset asset) {
        String fileName = "shop" + asset.id + ".zip";
        preProcessAndStartDownload("monsters", fileName, "monsters/" + fileName, asset.minLevel);
    }

    private static void downloadMonsterAnimations(Asset asset) {
        String fileName = "animation" + asset.id + ".zip";
        preProcessAndStartDownload("animations", fileName, "animations/" + fileName, asset.minLevel);
    }

    /**
     * Non-monster assets use their category id as both the folder and the URL prefix, e.g.
     * category labs and id 5 give labs/shop5.png.
     */
    private static void downloadShopImages(Asset asset) {
        String fileName = "shop" + asset.id + ".png";
        preProcessAndStartDownload(asset.assetCategory.id, fileName, asset.assetCategory.id + "/" + fileName, asset.minLevel);
    }

    /**
     * Queues the finished-state image, e.g. labs/5_finished.png for category labs and id 5.
     */
    private static void downloadFinishedImages(Asset asset) {
        String fileName = asset.id + "_finished.png";
        preProcessAndStartDownload(asset.assetCategory.id, fileName, asset.assetCategory.id + "/" + fileName, asset.minLevel);
    }

    private static void downloadQuestImages(QuestImage questImage) {
        String fileName = questImage.questImageCategory + ".zip";
        Gdx.app.log(TAG, "Download urlTail : quests/" + fileName);
        preProcessAndStartDownload("quests", fileName, "quests/" + fileName);
    }

    /**
     * Room effect images are queued at one level above the asset visibility level, not at 0.
     */
    private static void downloadRoomAnimations(RoomAnimation roomAnimation) {
        String fileName = roomAnimation.roomid + "fx.png";
        Gdx.app.log(TAG, "Download urlTail : roomAnimations/" + fileName);
        preProcessAndStartDownload("roomAnimations", fileName, "roomAnimations/" + fileName, Config.ASSET_VISIBILITY_LEVEL + 1);
    }

    private static void downloadVisitorAnimations(VisitorAnimation visitorAnimation) {
        String fileName = "visitor" + visitorAnimation.visitorid + ".zip";
        Gdx.app.log(TAG, "Download urlTail : visitors/" + fileName);
        preProcessAndStartDownload("visitors/", fileName, "visitors/" + fileName);
    }

    /**
     * Skipped entirely when ServerConfig.COPY_DATABASE is set; a room is queued only when the
     * server md5 is present and the local animation is absent, has no md5 or has a different one.
     */
    public static void checkAndGetNewImages(RoomAnimation[] roomAnimations) {
        if(!ServerConfig.COPY_DATABASE) {
            if (roomAnimations != null) {
                RoomAnimation local;
                for (RoomAnimation roomAnimation : roomAnimations) {

                    local = RoomAnimation.getAnimation(roomAnimation.roomid);

                    if (roomAnimation.imageZipMd5 != null && (local == null || local.imageZipMd5 == null || !local.imageZipMd5.equals(roomAnimation.imageZipMd5))) {
                        downloadRoomAnimations(roomAnimation);
                    }
                }
            }
        }
    }

    /**
     * Uses the same md5 rule as the room overload, looking up the local copy by visitor id and
     * type, but queues only entries whose animation type is "idle".
     */
    public static void checkAndGetNewImages(VisitorAnimation[] visitorAnimations) {
        if(!ServerConfig.COPY_DATABASE) {
            if (visitorAnimations != null) {
                VisitorAnimation local;
                for (VisitorAnimation visitorAnimation : visitorAnimations) {
                    local = VisitorAnimation.getAnimation(visitorAnimation.visitorid, visitorAnimation.animationType);
                    if (visitorAnimation.imageZipMd5 != null && (local == null || local.imageZipMd5 == null
                            || !local.imageZipMd5.equals(visitorAnimation.imageZipMd5))) {
                        if (visitorAnimation.animationType != null && visitorAnimation.animationType.equals("idle")) {
                            downloadVisitorAnimations(visitorAnimation);
                        }
                    }
                }
            }
        }

    }

    /**
     * Same md5 rule, with the local quest image looked up by id.
     */
    public static void checkAndGetNewImages(QuestImage[] questImages) {
        if(!ServerConfig.COPY_DATABASE) {

            if (questImages != null) {
                QuestImage local;
                for (QuestImage questImage : questImages) {
                    local = AssetHelper.getQuestImage(questImage.id);

                    if (questImage.imageZipMd5 != null && (local == null || local.imageZipMd5 == null
                            || !(local.imageZipMd5.equals(questImage.imageZipMd5)))) {
                        downloadQuestImages(questImage);

                    }
                }
            }
        }
    }

    /**
     * Runs two independent checks per asset: the market image md5 decides the shop image or
     * monster zip, and the image zip md5 decides the finished image or monster animation.
     */
    public static void checkAndGetNewImages(Asset[] assets) {
        if(!ServerConfig.COPY_DATABASE) {

            xpLevel = getCurrentXpLevel();

            if (assets != null) {
                for (Asset asset : assets) {
                    Gdx.app.log(TAG, "Asset ID = " + asset.id);

                    Asset localAsset = AssetHelper.getAsset(asset.id);
                    if (localAsset == null || (asset.marketImageMd5 != null
                            && (localAsset.marketImageMd5 == null
                            || !(localAsset.marketImageMd5.equals(asset.marketImageMd5))))) {
                        // Download when there is no local asset, or when the server has an image md5
                        // and the local one is missing or differs.
                        if (asset.assetCategory.id.equals("monsters")) {
                            downloadMonsterImages(asset);

                        } else {
                            downloadShopImages(asset);

                        }
                    } else {
                        Gdx.app.log(TAG, "Not Downloading as Image MD5 values are Same");
                    }

                    // A missing local asset queues this second file too, even when the server
                    // sends no md5.
                    if (localAsset == null || (asset.imageZipMd5 != null
                            && (localAsset.imageZipMd5 == null
                            || !(localAsset.imageZipMd5.equals(asset.imageZipMd5))))) {
                        if (asset.assetCategory.id.equals("monsters")) {
                            downloadMonsterAnimations(asset);

                        } else {
                            downloadFinishedImages(asset);

                        }
                    } else {
                        Gdx.app.log(TAG, "Not Downloading as Image Zip MD5 values are Same");
                    }
                }
            }
        }
    }

    /**
     * Queues a misc file again when no local row exists or its dummyVersion differs; unlike the
     * image checks, this runs even with COPY_DATABASE set.
     */
    public static void checkAndInitMiscDownloads(MiscDownload[] miscDownloads){
        if(miscDownloads != null){
            for(MiscDownload miscDownload:miscDownloads){
                MiscDownload local = AssetHelper.getMiscDownload(miscDownload.id);
                if (local == null || local.dummyVersion != miscDownload.dummyVersion) {
                    preProcessAndStartDownload(miscDownload.subFolderName, miscDownload.finalFileName, miscDownload.urlTail);
                }
            }
        }
    }

    private static int getCurrentXpLevel() {
        return UserResource.getInt(ResourceType.LEVEL);
    }

    /**
     * Queues both files for every asset with no md5 comparison.
     */
    private static void downloadAssets(List<Asset> assetList){
        if(assetList != null){
            for(Asset asset:assetList){
                if (asset.assetCategory.id.equals("monsters")) {
                    downloadMonsterImages(asset);
                    downloadMonsterAnimations(asset);
                } else {
                    downloadShopImages(asset);
                    downloadFinishedImages(asset);
                }
            }
        }
    }


    /**
     * Queues every unlocked asset that the helper returns for levels above the visibility level.
     */
    public static void populatePendingDownloadsDB(){
        List<Asset> assetsList = AssetHelper.getUnlockedAssetsAboveLevel(Config.ASSET_VISIBILITY_LEVEL);
        downloadAssets(assetsList);
    }

    /**
     * Looks ahead by the visibility level: at player level 5 with a visibility level of 3, assets
     * for level 7 are queued.
     */
    public static void downloadLevelUpAssets() {
        int bufferlevel = getCurrentXpLevel() + Config.ASSET_VISIBILITY_LEVEL - 1;

        downloadAssets(AssetHelper.getUnlockedAssetsForLevel(bufferlevel));

    }

    /**
     * The path must start with Config.APP_DOWNLOAD_DIR and have a folder below it. The prefix is
     * cut off to form the URL tail, so the download dir plus monsters/shop12.zip gives tail
     * monsters/shop12.zip, folder monsters and file shop12.zip.
     */
    public static void downloadMissingFile(String path){
        Gdx.app.log(TAG, "Downloading Missing File" + path);

        String urlTail = path.substring(Config.APP_DOWNLOAD_DIR.length());

        File f =  new File(urlTail);

        preProcessAndStartDownload(f.getParentFile().getName(), f.getName(), urlTail);
    }
    private static void preProcessAndStartDownload(String subFolderName, String actualFileName, String urlTail) {
        preProcessAndStartDownload(subFolderName, actualFileName, urlTail, 0);
    }

    /**
     * Only records a PendingDownload row; no transfer begins in this method.
     */
    private static void preProcessAndStartDownload(String subFolderName, String actualFileName, String urlTail, int minLevel) {

        PendingDownload.pushDownloadIntoDb(new PendingDownload(subFolderName, actualFileName, urlTail, minLevel));

    }
    /**
     * Capitalizes the first character and lowercases the rest, so "gOLD" becomes "Gold"; an empty
     * string throws StringIndexOutOfBoundsException.
     */
    public static String firstLettertoUpperCase(String string) {
        string = string.substring(0, 1).toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH) + string.substring(1, string.length()).toLowerCase(Locale.ENGLISH);
        return string;
    }

    /**
     * Deletes queued rows whose minLevel is Integer.MIN_VALUE, or whose folder is labs or
     * expansions and whose file name contains a digit, because && binds tighter than ||. For
     * example, labs/lab2.png is removed while labs/lab.png stays.
     */
    public static void correctPendingDownloads(){
        try {
            Dao<PendingDownload, Integer> pendingDownloadDao = DbObjectCache.getDao(PendingDownload.class, 1);
            List<PendingDownload> pendingDownloadList = pendingDownloadDao.queryForAll();
            for(PendingDownload pendingDownload: pendingDownloadList){
                if(pendingDownload.minLevel == Integer.MIN_VALUE || (pendingDownload.subFolderName.equals("labs")||
                        pendingDownload.subFolderName.equals("expansions")) && pendingDownload.finalFileName.matches(".*\\d.*")){
                    pendingDownloadDao.delete(pendingDownload);
                }
            }

        } catch (SQLException e) {
            // A database error stops the loop and is only printed, so rows not yet checked stay in
            // place.
            e.printStackTrace();
        }

    }
}
