/*
 * Supplies the game-specific download hooks of StorageManager. Only removing a pending download
 * record does any work; the other two hooks are empty.
 */
package com.draviria.monsterpark.downloads;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.draviria.db.PendingDownload;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monsterpark.db.DynamicAssetsDbHelper;
import com.draviria.services.StorageManager;

public class MCStorageManager extends StorageManager {

    @Override
    protected void removePendingDownloadEntry(int downloadId) {
        try{
            PendingDownload.removeDownloadFromDb(downloadId);
        } catch (Exception e){
            e.printStackTrace();
            // The first removal threw, so the database wiring is rebuilt and the removal is tried
            // once more. The shared helper's connection source goes to AssetHelper, and
            // PendingDownload is re-initialized with the download DAO. A second failure is only
            // printed.
            try{
                // Passes this manager as the Context, which getHelper's signature requires
                // StorageManager to be.
                OrmLiteSqliteOpenHelper dbHelper = DynamicAssetsDbHelper.getHelper(this);
                ConnectionSource cs = dbHelper.getConnectionSource();
                AssetHelper.setConnectionSource(cs);
                PendingDownload.initialize(AssetHelper.getDownloadDao());
                PendingDownload.removeDownloadFromDb(downloadId);
            } catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void flushAndRemoveDownloadedEntries() {
    }

    @Override
    protected void checkAndInitiateNextDownloadBatch(int downloadId) {
    }
}
