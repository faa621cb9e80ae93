/*
 * Stores queued downloads in the pending_downloads table and starts them. initialize must be
 * called with the DAO first. pushDownloadIntoDb then queues or updates a row and asks Game to
 * download the file, passing the row id so removeDownloadFromDb can delete the row once the file
 * is stored.
 */
package com.draviria.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.Game;

import java.sql.SQLException;
import java.util.List;

/**
 * A file still to be downloaded into a sub folder of the storage path. Rows stay until the storage
 * service has stored the file, so failed downloads are tried again, lowest minLevel first.
 */
@DatabaseTable(tableName = "pending_downloads")
public class PendingDownload extends BaseDaoEnabled<PendingDownload, Integer> {

	/**
	 * Generated by the database on create; ORMLite writes it back to the object, and it names the
	 * row for removal.
	 */
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String subFolderName;

	@DatabaseField
	public String finalFileName;

	@DatabaseField
	public String urlTail;

	@DatabaseField
	public int minLevel;

	private static Dao<PendingDownload, Integer> downloadDao;

	public PendingDownload() {
	}

	public PendingDownload(String subFolderName, String finalFileName, String urlTail, int minLevel) {
		this.subFolderName = subFolderName;
		this.finalFileName = finalFileName;
		this.urlTail = urlTail;
		this.minLevel = minLevel;
	}

	public static void initialize(Dao<PendingDownload, Integer> dao) {
		downloadDao = dao;
	}

	/**
	 * Queues the file once (a file already queued for the same url tail keeps its row and takes
	 * the new minLevel), then starts its download when the game is running; the row stays until
	 * the storage service removes it, so a failed download is tried again later. SQL errors are
	 * only printed.
	 */
	public static void pushDownloadIntoDb(PendingDownload download) {
		// Before initialize, nothing is queued or downloaded.
		if (downloadDao == null) {
			return;
		}
		PendingDownload queued = download;
		try {
			// urlTail is the key that prevents duplicates; if several rows already match, the
			// first one is reused.
			List<PendingDownload> existing = downloadDao.queryForEq("urlTail", download.urlTail);
			if (existing.isEmpty()) {
				downloadDao.create(download);
			} else {
				queued = existing.get(0);
				queued.minLevel = download.minLevel;
				downloadDao.update(queued);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// On a database error the download is not started either.
			return;
		}
		// Without a running game the row is only stored.
		if (Game.app != null) {
			Game.downloadGameAssets(queued.subFolderName, queued.finalFileName, queued.urlTail, 0, queued.id);
		}
	}

	public static void removeDownloadFromDb(int downloadId) {
		try {
			downloadDao.deleteById(downloadId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
