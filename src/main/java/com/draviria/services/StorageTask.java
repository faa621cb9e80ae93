/*
 * Intent subclass that carries a storage job as extras, which StorageManager reads back under the
 * same keys.
 */
package com.draviria.services;

import android.content.Context;
import android.content.Intent;

/**
 * An intent for a storage service (a StorageManager subclass): what to do with a finished or failed
 * download, and the download's pending entry to clear.
 */
public class StorageTask extends Intent {
	public static final String DOWNLOAD_ID = "storage_download_id";
	public static final String OPERATION = "storage_operation";
	public static final String FILE_PATH = "storage_file_path";
	public static final String DEST_DIR = "storage_dest_dir";
	public static final String FINAL_FILE_NAME = "storage_final_file_name";
	public static final String URL_TAIL = "storage_url_tail";

	public enum STORAGE_OPERATION {
		FAILED_DOWNLOAD, COPY_OP, UNZIP_OP
	}

	public StorageTask(Context context, int downloadId, STORAGE_OPERATION operation, String filePath,
			String destDir, String finalFileName, String urlTail,
			Class<? extends CommonStorageManager> storageManagerClass) {
		// With a null class, no component is set, so the intent addresses no service until one is
		// set.
		if (storageManagerClass != null) {
			setClass(context, storageManagerClass);
		}
		putExtra(DOWNLOAD_ID, downloadId);
		// The operation is stored as the enum name, which StorageManager compares with each
		// constant's name(). Any other string is treated as neither copy nor unzip.
		putExtra(OPERATION, operation.name());
		putExtra(FILE_PATH, filePath);
		putExtra(DEST_DIR, destDir);
		putExtra(FINAL_FILE_NAME, finalFileName);
		putExtra(URL_TAIL, urlTail);
	}
}
