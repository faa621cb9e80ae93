/*
 * Moves downloaded files into their final place on device storage. It unpacks zip archives entry
 * by entry, or renames a single file into a target directory, and deletes the stale .cim file
 * beside any image it writes. When asked, it also removes the matching pending-download record.
 * One instance is shared through getStorageManager, and its first call fixes desktopMode; the
 * static 16 KB copy buffer is shared by every unzip call. Free-space checks turn StatFs block
 * counts into whole megabytes and compare them with Config.MIN_SIZE_FOR_DOWNLOADS, while the
 * file-moving helpers log failures and report them as a false return.
 */
package com.draviria.services;

import android.os.Environment;
import android.os.StatFs;

import com.draviria.Log.Log;
import com.draviria.db.PendingDownload;
import com.draviria.util.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public  class CommonStorageManager {

	private static String TAG = "StorageManager";
	private static CommonStorageManager storageManager = null;
	private boolean desktopMode = false;
	/**
	 * Copy buffer shared by all unzip calls; the constructor allocates 16 KB, and unzip allocates
	 * the same size if no instance has been created yet.
	 */
	private static byte[] buffer;

	private CommonStorageManager(boolean desktopMode) {
		this.desktopMode = desktopMode;
		buffer = new byte[16384];
	}

	/**
	 * Lazily creates the single instance under the class lock, so a desktopMode passed after the
	 * first call is ignored.
	 */
	public synchronized static CommonStorageManager getStorageManager(
			boolean desktopMode) {
		if (storageManager == null) {
			storageManager = new CommonStorageManager(desktopMode);
		}
		return storageManager;
	}

	/**
	 * Returns false, after a log line, when the archive is missing or unzip throws anything, so
	 * callers learn of failure only through the return value.
	 */
	private static boolean unzipFile(String zipFile, String destDir) {
		boolean unzipped = false;
		Log.d(Config.DOWNLOAD_TAG, "Unzipping " + zipFile);
		try {
			File fileHandle = new File(zipFile);
			if (fileHandle.exists()) {
				unzipped = unzip(zipFile, destDir);
			}
		} catch (Exception ex) {
			Log.d(Config.DOWNLOAD_TAG, "****Unzipping FAILED**** : "
					+ zipFile +" to destDir"+ destDir+ " Failed");
		}
		return unzipped;
	}

	/**
	 * Joins location and dir by plain concatenation, so location must end with a separator:
	 * "/sdcard/app/" plus "assets" gives "/sdcard/app/assets". Returns true only once an empty
	 * .nomedia file, which tells the Android media scanner to skip the folder, has been written
	 * there; if mkdirs failed, that write throws and false is returned.
	 */
	protected boolean checkAndCreateDirectory(String dir, String location) {
        boolean created = false;
        try {
            Log.d(TAG, "Creating Directory : " + location + dir);
            File dirFile = new File(location + dir);
            if (dirFile != null && !dirFile.exists()) {
                dirFile.mkdirs();
            }

            try {
                OutputStream out = new FileOutputStream(location + dir
                        + "/.nomedia");
                out.flush();
                out.close();
                created = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return created;
    }

	/**
	 * Writes each non-directory entry to dir plus the entry name, after checking that its
	 * canonical path stays under the base prefix; entries that resolve elsewhere, such as "../x",
	 * are skipped. The archive is deleted only after every entry is handled; an IOException stops
	 * extraction, keeps files already written, and returns false.
	 */
	private static boolean unzip(String source, String dir) {
		try {
			ZipFile zip = new ZipFile(source);
			Enumeration<? extends ZipEntry> zippedFiles = zip.entries();
			// Computed once, because every entry is compared against the same canonical base.
			String basePrefix = canonicalBasePrefix(dir);

			while (zippedFiles.hasMoreElements()) {
				ZipEntry entry = zippedFiles.nextElement();
				InputStream is = zip.getInputStream(entry);
				String name = entry.getName();
				int numread = 0;
				String path = dir;
				// No separator is inserted, so a dir without a trailing one glues names onto its
				// last segment ("/a/b" plus "c.txt" gives "/a/bc.txt"), and canonicalBasePrefix
				// then uses "/a/" as the base.
				File outputFile = new File(path + name);


				String outputPath = outputFile.getCanonicalPath();
				// The prefix ends in a separator, so a base of "/data/app/" does not accept
				// "/data/app2/x".
				if (!outputPath.startsWith(basePrefix)) {
					Log.d(Config.DOWNLOAD_TAG, "Skipping zip entry outside destDir: " + name);
					is.close();
					continue;
				}
				// Splits the canonical path into folder and file name; mkdirs then creates every
				// missing parent, even when no directory entry for it precedes this file in the
				// archive.
				String fileName = outputPath.substring(outputPath
						.lastIndexOf(System.getProperty("file.separator")) + 1);
				outputPath = outputPath.substring(0,
						outputPath.lastIndexOf(System.getProperty("file.separator")));

				outputFile = new File(outputPath);
				outputFile = new File(outputPath, fileName);
				outputFile.getParentFile().mkdirs();

				// Directory entries write nothing here; the folders of the files inside them come
				// from the mkdirs call above.
				if (!entry.isDirectory()) {
					FileOutputStream os = new FileOutputStream(
							outputFile.getAbsolutePath());
					if (buffer == null) {
						buffer = new byte[16384];
					}
					// Stops when read returns 0 or -1, the end of the entry's stream.
					while ((numread = is.read(buffer)) > 0) {
						os.write(buffer, 0, numread);
					}
					is.close();
					os.close();

					// The stale .cim is removed before the listener hears of the new file.
					removeCorrespondingCimFile(outputFile.getAbsolutePath());

					// Callback implemented for individual file unzipping done
					// success.
					Config.downloadListener.onUnzip(outputFile.getPath());
				}
			}
			zip.close();
			File theZipFile = new File(source);
			theZipFile.delete();
			Log.d(Config.DOWNLOAD_TAG, "*****Unzipping SUCCESS *****sourceFile: "
					+ source + " to destDir: " + dir);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d(Config.DOWNLOAD_TAG, "***UnZipping FAILED for file *** : " + source);
		return false;
	}


	/**
	 * Returns the canonical folder that extracted paths must stay within, always ending in a
	 * separator. A dir ending in a separator is used as it is, and otherwise its parent is used:
	 * "/x/out/" gives "/x/out/", while "/x/out" gives "/x/". An empty dir resolves to the working
	 * directory.
	 */
	private static String canonicalBasePrefix(String dir) throws IOException {
		File base = new File(dir).getAbsoluteFile();
		if (dir.length() > 0 && !dir.endsWith("/") && !dir.endsWith(File.separator)) {
			base = base.getParentFile();
		}
		String basePath = base.getCanonicalPath();
		return basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	}

	/**
	 * Appends 1, 2, and so on to the whole path, after any extension, until no file exists: if
	 * "a.zip" and "a.zip1" exist, it returns "a.zip2". A free path comes back unchanged.
	 */
	public static String uniquifyFilepath(String filepath) {
        String retVal = new String(filepath);
        File fileHandle = new File(retVal);
        int count = 0;
        while (fileHandle.exists()) {
            count++;
            retVal = filepath + Integer.toString(count);
            fileHandle = new File(retVal);
        }
        return retVal;
    }

    public static void deleteExistingFile(String filePath) {
        File fileHandle = new File(filePath);
        if (fileHandle.exists()) {
            fileHandle.delete();
        }
    }

	/**
	 * True means the file existed when delete was called, not that it is now gone.
	 */
	private boolean deleteFile(File file) {
        boolean deleted = false;
        Log.d(TAG, "Initiate : Deleting file: " + file.getName());
        try {
            if (file.exists()) {
                file.delete();
                deleted = true;
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed : Deleting file: " + file.getName());
        }
        return deleted;
    }

	/**
	 * Builds the .cim name by replacing the image extension text, so "/a/icon.png" becomes
	 * "/a/icon.cim". Files with other extensions are left alone.
	 */
	private static void removeCorrespondingCimFile(String fileName) throws IOException {
		File file;
		Log.d(Config.DOWNLOAD_TAG, "Removing CIM file for " + fileName);
		String extension = null;
		if (fileName.endsWith(".png")) {
			extension = ".png";
		} else if(fileName.endsWith(".jpg")) {
			extension = ".jpg";
		} else if(fileName.endsWith(".jpeg")) {
			extension = ".jpeg";
		}

		// If non-null remove file.
		if (extension != null) {
			file = new File(fileName.replace(extension, ".cim"));
			if (file.exists()) {
				file.delete();
				Log.d(Config.DOWNLOAD_TAG, "Removed the cim file " + file.getAbsolutePath()+ " - since we downloaded new version for this file");
			}
		}
		return;
	}

	/**
	 * Moves the file by rename rather than copying bytes, and returns false, leaving the original
	 * in place, when the rename did not succeed.
	 */
	private static boolean copyFileToAnotherDir(String filePath, String destDir, String fileName) {
		Log.d(Config.DOWNLOAD_TAG, "Copying file to dest dir: " + filePath);
		try {
			File original = new File(filePath);
			File dstFile = new File(destDir, fileName);
			// Creates destDir and any missing parents so the rename has a folder to land in.
			dstFile.getParentFile().mkdirs();

			// File.renameTo can fail, for example across storage volumes; the source then stays
			// where it is.
			if (!original.renameTo(dstFile)) {
				Log.d(Config.DOWNLOAD_TAG, "***Copying FAILED for file *** : " + filePath);
				return false;
			}
			original.delete();
			Log.d(Config.DOWNLOAD_TAG, "*****Copying DONE *****sourceFile: "
					+ filePath + " to destDir: " + destDir + " :: destFile: "+ dstFile.getAbsolutePath());

			// Matches unzip: a newly placed image invalidates its .cim.
			removeCorrespondingCimFile(dstFile.getAbsolutePath());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Moves everything in externalStoragePath up one level: plain files go into the parent, and
	 * each subfolder's children go into a same-named folder there, so "/s/app/tmp/img/a.png" ends
	 * up at "/s/app/img/a.png". Failed renames are ignored, and DeleteRecursive then removes
	 * whatever stayed. Any exception, including a null listing when the path is not a folder, is
	 * swallowed.
	 */
	private void reOrgAssetsFolder(String externalStoragePath) {
        try {
            File file = new File(externalStoragePath);
            File parentFile = new File(file.getParent());
            File[] List = file.listFiles();
            for (File tempFile : List) {
                if (tempFile.isDirectory()) {
                    File parentTempfile = new File(parentFile
                            .getAbsolutePath()
                            + "/"
                            + tempFile.getName());
                    if (!parentTempfile.exists()) {
                        parentTempfile.mkdir();
                    }
                    File[] templList = tempFile.listFiles();
                    for (File templListFile : templList) {
                        templListFile.renameTo(new File(parentTempfile
                                .getAbsolutePath(), templListFile.getName()));
                    }
                } else {
                    tempFile.renameTo(new File(parentFile.getAbsolutePath(),
                            tempFile.getName()));
                }
            }
            DeleteRecursive(file);
        } catch (Exception e) {

        }

    }

	/**
	 * Checks free space on the internal data partition, in whole megabytes rounded down; a value
	 * equal to Config.MIN_SIZE_FOR_DOWNLOADS counts as enough.
	 */
	public static boolean isSpaceAvailableOnMemory() {

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Both values are held as long before multiplying, so large volumes do not overflow int.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long sizeAvailable = getSizeInMB(availableBlocks * blockSize);

		if (sizeAvailable >= Config.MIN_SIZE_FOR_DOWNLOADS) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Works depth-first, so children are deleted before their folder.
	 */
	private void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }
        deleteFile(fileOrDirectory);
    }

	/**
	 * Drops the pending-download row whenever removeEntry is set, whether or not the unzip
	 * succeeded.
	 */
	public boolean unzipFileAndRemoveEntry(String filePathToUnzip, String unzipAbsolutePath, int dlId, boolean removeEntry) {
		boolean unziped = unzipFile(filePathToUnzip, unzipAbsolutePath);
		if (removeEntry) {
			Log.d(Config.DOWNLOAD_TAG, "Removing Pending Download Entry for "+ filePathToUnzip);
			removePendingDownloadEntry(dlId, true);
		}
		return unziped;
	}

	/**
	 * With finalAttempt set, the row is removed even if the move failed.
	 */
	public  boolean copyFileAndRemoveEntry(String fileName,String localDirectory, String finalFileName , int dlId, boolean finalAttempt) {
		boolean isFileCopied = copyFileToAnotherDir(fileName, localDirectory, finalFileName);
		if (finalAttempt) {
			Log.d(Config.DOWNLOAD_TAG, "Removing Pending Download Entry for "+ fileName);
			PendingDownload.removeDownloadFromDb(dlId);
		}
		return isFileCopied;
	}
	
	private void removePendingDownloadEntry(int downloadId, boolean removeEntry) {
		if (removeEntry) {
			PendingDownload.removeDownloadFromDb(downloadId);
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
	 */
	public static boolean mediaUsable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Same threshold as isSpaceAvailableOnMemory, applied to external storage; returns false when
	 * that storage is not mounted.
	 */
	public static boolean isSpaceAvailableOnMedia() {
		if (mediaUsable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			long sizeAvailable = getSizeInMB(availableBlocks * blockSize);
			if (sizeAvailable >= Config.MIN_SIZE_FOR_DOWNLOADS) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Integer division truncates: 1,572,864 bytes gives 1.
	 */
	public static long getSizeInMB(long size) {
		return size / (1024 * 1024);
	}

	/**
	 * Deletes depth-first and stops at the first child that cannot be deleted, leaving the rest in
	 * place.
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
}
