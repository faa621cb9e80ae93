/*
 * Handles StorageTask intents on IntentService's single worker thread. It reads the operation and
 * paths, has the shared CommonStorageManager copy or unzip the file, and on success clears the
 * download's entry and notifies Config.downloadListener. Subclasses supply the entry bookkeeping
 * through three abstract hooks. Removal runs for each stored task, the next-batch check runs after
 * every task, and the flush runs once the service is destroyed.
 */
package com.draviria.services;

import android.app.IntentService;
import android.content.Intent;

import com.draviria.Log.Log;
import com.draviria.util.Config;

/**
 * The storage service: it takes the StorageTasks of the download service one at a time, copies or
 * unzips each downloaded file into place, then removes the download's pending entry so it is not
 * fetched again. A failed download keeps its entry for a later try. After each task the game may
 * queue its next downloads; when no task is left, downloaded entries are flushed.
 */
public abstract class StorageManager extends IntentService {

	public StorageManager() {
		super("StorageManager");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A value of -1 marks a task that has no download id.
		int downloadId = intent.getIntExtra(StorageTask.DOWNLOAD_ID, -1);
		String operation = intent.getStringExtra(StorageTask.OPERATION);
		String filePath = intent.getStringExtra(StorageTask.FILE_PATH);
		String destDir = intent.getStringExtra(StorageTask.DEST_DIR);
		String finalFileName = intent.getStringExtra(StorageTask.FINAL_FILE_NAME);
		String urlTail = intent.getStringExtra(StorageTask.URL_TAIL);
		CommonStorageManager storage = CommonStorageManager.getStorageManager(false);
		Log.d(Config.DOWNLOAD_TAG, "Storage task " + operation + " for download " + downloadId);

		// stored stays false for FAILED_DOWNLOAD and for unknown operations, so those never clear
		// the entry.
		boolean stored = false;
		if (StorageTask.STORAGE_OPERATION.COPY_OP.name().equals(operation)) {
			stored = storage.copyFileAndRemoveEntry(filePath, destDir, finalFileName, downloadId, false);
		} else if (StorageTask.STORAGE_OPERATION.UNZIP_OP.name().equals(operation)) {
			stored = storage.unzipFileAndRemoveEntry(filePath, destDir, downloadId, false);
		}
		if (stored) {
			removePendingDownloadEntry(downloadId);
			if (Config.downloadListener != null) {
				Config.downloadListener.onDownloadComplete(urlTail);
			}
		} else if (!StorageTask.STORAGE_OPERATION.FAILED_DOWNLOAD.name().equals(operation)
				&& Config.downloadListener != null) {
			Config.downloadListener.onDownloadFailed(urlTail, DownloadManager.DownloadStatus.POST_DOWNLOAD_ERROR);
		}
		// This runs after success and failure alike, so a failed download still lets the next
		// batch start.
		checkAndInitiateNextDownloadBatch(downloadId);
	}

	@Override
	public void onDestroy() {
		// IntentService stops itself once its queue is empty, so this flush runs after the last
		// task.
		flushAndRemoveDownloadedEntries();
		super.onDestroy();
	}

	/** Removes the pending-download entry of a stored download. */
	protected abstract void removePendingDownloadEntry(int downloadId);

	/** Removes the entries of every download stored so far. */
	protected abstract void flushAndRemoveDownloadedEntries();

	/** Starts the next downloads after this one, when the game has more waiting. */
	protected abstract void checkAndInitiateNextDownloadBatch(int downloadId);
}
