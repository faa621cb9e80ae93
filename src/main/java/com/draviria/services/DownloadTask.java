/*
 * Intent subclass that addresses DownloadManager and carries a download job as extras under the
 * keys declared here. The short constructor records only the task type, which is all a RESUME
 * needs. The long constructor chains to it and adds the file, URLs, paths, priority and storage
 * class. PriorityIntentService uses isResume to decide whether an incoming intent restarts its
 * worker or is queued, and it orders the queue by the priority extra.
 */
package com.draviria.services;

import android.content.Context;
import android.content.Intent;

/**
 * An intent for the download service (DownloadManager). A DOWNLOAD task carries, as extras, what to
 * fetch (DOWNLOAD_URL, with DOWNLOAD_BACKUP_URL tried after repeated failures), where it goes
 * (LOCAL_ABSOLUTE_TEMP_FILEPATH, then LOCAL_ABSOLUTE_UNZIP_PATH + LOCAL_FINAL_FILE_NAME) and the
 * storage service class that stores it (STORAGE_MANAGER_CLASS). A RESUME task restarts the service
 * after its queue was paused.
 */
public class DownloadTask extends Intent {
	public static final String DOWNLOAD_ID = "download_id";
	public static final String DOWNLOAD_URL = "download_url";
	public static final String DOWNLOAD_BACKUP_URL = "download_backup_url";
	public static final String LOCAL_ABSOLUTE_TEMP_FILEPATH = "local_absolute_temp_filepath";
	public static final String LOCAL_ABSOLUTE_UNZIP_PATH = "local_absolute_unzip_path";
	public static final String LOCAL_FINAL_FILE_NAME = "local_final_file_name";
	public static final String ON_DEMAND = "on_demand";
	public static final String STORAGE_MANAGER_CLASS = "storage_manager_class";
	public static final String URL_TAIL = "url_tail";
	public static final String TASK_TYPE = "download_task_type";

	public enum DownloadTaskType {
		DOWNLOAD, RESUME
	}

	public DownloadTask(Context context, DownloadTaskType type) {
		super(context, DownloadManager.class);
		// The type is stored as the enum name string, which isResume compares against.
		putExtra(TASK_TYPE, type.name());
	}

	/**
	 * A DOWNLOAD task for the file at urlTail, fetched from url (backupUrl after repeated failures);
	 * higher priority goes first.
	 */
	public DownloadTask(Context context, int downloadId, String url, String backupUrl, String urlTail,
			String tempFilePath, String unzipPath, String finalFileName, boolean onDemand, int priority,
			Class<? extends StorageManager> storageManagerClass) {
		this(context, DownloadTaskType.DOWNLOAD);
		putExtra(DOWNLOAD_ID, downloadId);
		putExtra(DOWNLOAD_URL, url);
		putExtra(DOWNLOAD_BACKUP_URL, backupUrl);
		putExtra(LOCAL_ABSOLUTE_TEMP_FILEPATH, tempFilePath);
		putExtra(LOCAL_ABSOLUTE_UNZIP_PATH, unzipPath);
		putExtra(LOCAL_FINAL_FILE_NAME, finalFileName);
		putExtra(ON_DEMAND, onDemand);
		// The priority goes under PriorityIntentService's key, so the queue orders this task by
		// it. Intents without the extra default to 0.
		putExtra(PriorityIntentService.PRIORITY, priority);
		// A Class is Serializable, so it travels as a serializable extra.
		putExtra(STORAGE_MANAGER_CLASS, storageManagerClass);
		putExtra(URL_TAIL, urlTail);
	}

	static boolean isResume(Intent intent) {
		// The constant comes first in the comparison, so an intent with no type extra gives false
		// and is treated as queued work.
		return DownloadTaskType.RESUME.name().equals(intent.getStringExtra(TASK_TYPE));
	}
}
