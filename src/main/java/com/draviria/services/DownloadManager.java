/*
 * Handles one download per intent on the PriorityIntentService worker, passing its id, URLs, temp
 * and destination paths to the shared CommonDownloadManager. On success, the URL's ending picks a
 * StorageTask that copies or unzips the file, and the worker then sleeps for
 * Config.DOWNLOAD_RETRY_INTERVAL; on failure, a FAILED_DOWNLOAD StorageTask is started instead.
 * The static helpers work on the inherited priority queue: one logs the queued file names, the
 * other prunes on-demand entries and starts a RESUME DownloadTask.
 */
package com.draviria.services;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.draviria.util.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManager extends PriorityIntentService {

	public static String TAG = "GENERAL|DOWNLOADS";
	/**
	 * Obtained once when the class loads, with desktopMode false.
	 */
	private static CommonDownloadManager downloadManager = CommonDownloadManager.getDownloadManager(false);

	public enum DownloadStatus {
		SUCCESS, FILE_NOT_FOUND, ERROR, POST_DOWNLOAD_ERROR
	};

	public DownloadManager() {
		super("DownloadManager");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Log.d(Config.DOWNLOAD_TAG, "Handling download intent...");
		int id = intent.getIntExtra(DownloadTask.DOWNLOAD_ID, -1);
		String urlPath = intent.getStringExtra(DownloadTask.DOWNLOAD_URL);
		String backupUrlPath = intent.getStringExtra(DownloadTask.DOWNLOAD_BACKUP_URL);
		String filePath = intent.getStringExtra(DownloadTask.LOCAL_ABSOLUTE_TEMP_FILEPATH);
		String unzipPath = intent.getStringExtra(DownloadTask.LOCAL_ABSOLUTE_UNZIP_PATH);
        String finalFileName = intent.getStringExtra(DownloadTask.LOCAL_FINAL_FILE_NAME);
        Log.d("DOWNLOADDEBUG", "Downloadmanager handle intent called for: " + finalFileName + " path: "+ filePath);
		boolean onDemand = intent.getBooleanExtra(DownloadTask.ON_DEMAND,false);
		intent.getIntExtra(PriorityIntentService.PRIORITY, 0);
		// The storage-manager class travels as a serializable extra and is handed on unchanged to
		// every StorageTask.
		@SuppressWarnings("unchecked") 
		Class<? extends CommonStorageManager> storageManagerClass = 
		    (Class<? extends CommonStorageManager>)intent.getSerializableExtra(
                DownloadTask.STORAGE_MANAGER_CLASS);
		intent.getStringExtra(DownloadTask.URL_TAIL);

		if (downloadManager.downloadAndUnzip(id, urlPath, backupUrlPath, filePath, unzipPath, finalFileName, false, onDemand)) {

			postProcessDownload(id, filePath, unzipPath, finalFileName, urlPath, storageManagerClass);

			// Sleeping blocks this worker thread, which delays the next queued intent; an
			// interrupt just ends the pause early.
			try {
				Thread.sleep(Config.DOWNLOAD_RETRY_INTERVAL);
			} catch (InterruptedException interrupt) {
			}
		} else {
			StorageTask task = new StorageTask(this, id,
					StorageTask.STORAGE_OPERATION.FAILED_DOWNLOAD, filePath, unzipPath,
					finalFileName, "", storageManagerClass);
			startService(task);
		}
	}

	/**
	 * Config.validFileFormats is checked first: a matching suffix whose relative path resolves
	 * becomes a copy, while a null relative path falls through to the later checks. Zips unzip
	 * even when their relative path is null, URLs with the graph host are copied with an empty
	 * tail, and anything else is only logged.
	 */
	private void postProcessDownload(int downloadId, String filePath, String destDir,
			String finalFileName, String urlPath,  Class<? extends CommonStorageManager> storageManagerClass) {

		for(String validFormat:Config.validFileFormats){
			if (urlPath.endsWith(validFormat)) {
				String urlTail = downloadManager.getRelativePathName(filePath, destDir, finalFileName);
				if (urlTail != null) {
					StorageTask task = new StorageTask(this, downloadId, StorageTask.STORAGE_OPERATION.COPY_OP, filePath, destDir, finalFileName, urlTail, storageManagerClass);
					startService(task);
					return;
				}
			}	
		}

		if (urlPath.endsWith(".zip")) {
			String urlTail = downloadManager.getRelativePathName(filePath, destDir, finalFileName);
			StorageTask task = new StorageTask(this, downloadId, StorageTask.STORAGE_OPERATION.UNZIP_OP, filePath, destDir, finalFileName, urlTail, storageManagerClass);
			startService(task);

		}
		else if (urlPath.contains("https://graph.facebook.com/")) {
			StorageTask task = new StorageTask(this, downloadId, StorageTask.STORAGE_OPERATION.COPY_OP, filePath, destDir , finalFileName, "", storageManagerClass);
			startService(task);
		}
		else {
			Log.i(TAG, "UNSUPPORTED FILE DOWNLOAD : " + filePath);
		}

	}
	
	/**
	 * Logs each queued intent's final file name, in the queue iterator's order.
	 */
	public static void printAllIntents()
    {
        Iterator<FifoEntry> itr = priorityMsgQueue.iterator();
        while(itr.hasNext())
        {
            Message msg = itr.next().getEntry();
            Intent intent = (Intent) msg.obj;
            String fileName = intent.getStringExtra(DownloadTask.LOCAL_FINAL_FILE_NAME);
            Log.d("DOWNLOADDEBUG", "fileName: "+ fileName);
        }
    }
	
	/**
	 * Sets the inherited state to EXIT, then removes each queued message whose intent is on-demand
	 * or whose arg2 is positive. Matches are collected first so the queue is not changed while it
	 * is being iterated, and removed messages are recycled. Does nothing at all when the queue is
	 * null.
	 */
	public static void clearOnDemandPendingDownloads(Context ctx, int dldPauseTimeonGameStart) {
		if(priorityMsgQueue != null) {
			List<Message> removeMessage = new ArrayList<Message>();
	        Log.d("DOWNLOADDEBUG", "Clearing priorityQueue");
	        state = ServiceState.EXIT;
	        for(FifoEntry fifoEntry : priorityMsgQueue) {
	        	Message msg = fifoEntry.getEntry();
	            Intent intent = (Intent) msg.obj;
	            if (intent!=null && (intent.getBooleanExtra(DownloadTask.ON_DEMAND, false) || msg.arg2 > 0)) {
	            	removeMessage.add(msg);
	            }
	        } 
	        for (Message msg : removeMessage) {
	        	priorityMsgQueue.remove(msg);
				msg.recycle();
			}
	        // The pause is stored before the RESUME task starts, so that task runs with the new
	        // value already in place.
	        pauseTimeInMillis = dldPauseTimeonGameStart;
			DownloadTask dldTask = new DownloadTask(ctx, DownloadTask.DownloadTaskType.RESUME);
			ctx.startService(dldTask);
		}
		
    }
	

}
