/*
 * Downloads asset files over HTTP to local paths, retries on failure and falls back to a backup
 * URL, then copies or unzips them into place and tells the configured download listener.
 * getDownloadManager creates one shared instance and fetches the storage manager that
 * post-processing uses. downloadAndUnzip derives a relative name, deletes any old file, calls the
 * recursive downloadFile and then postProcessDownload. Per-server counters and file-name sets are
 * static, updated under the requestCount lock, and sent as one metrics event by logCDNMetrics.
 * Repeated failures on the primary server move later downloads to the backup server for a limited
 * time.
 */
package com.draviria.services;

import com.draviria.Log.Log;
import com.draviria.events.EventManager;
import com.draviria.util.Config;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommonDownloadManager{

	/**
	 * Per-server counters: index 0 is the primary URL and index 1 the backup URL; all of them
	 * change only while the requestCount monitor is held.
	 */
	private static volatile int[] downloadCount = new int[2];
	private static volatile int[] failureCount = new int[2];
	private static volatile long[] downloadedFilesSize = new long[2];
	private static volatile long[] timeTaken = new long[2];
	private static volatile int[] requestCount = new int[2];
	private static CommonDownloadManager downloadManager;
	private static CommonStorageManager storageManager;

	private boolean desktopMode = false;

	/**
	 * While useCloudFront is on, downloads that have a backup URL start on the backup server; it
	 * turns off once Config.maxTimeOnSecondaryServer has passed since cloudFrontUsageStartTime.
	 */
	private static volatile boolean useCloudFront = false;
	private static volatile int consecutiveFailuresOnPrimaryServer = 0;
	private static volatile long cloudFrontUsageStartTime = 0l;

	/**
	 * File names for the next metrics event, split by success or failure and by on-demand or not;
	 * image names are stored without their extension.
	 */
	private static volatile Set<String> successfullFileDownloadList = new HashSet<String>();
	private static volatile Set<String> failedFileDownloadList = new HashSet<String>();
	private static volatile Set<String> onDemandSuccessfullFileDownloadList = new HashSet<String>();
	private static volatile Set<String> onDemandFailedFileDownloadList = new HashSet<String>();

	private CommonDownloadManager(boolean desktopMode) {
		this.desktopMode = desktopMode;
	}

	/**
	 * desktopMode takes effect only on the first call; later calls return the existing instance
	 * whatever they pass.
	 */
	public static synchronized CommonDownloadManager getDownloadManager(boolean desktopMode){
		if(downloadManager == null){
			downloadManager = new CommonDownloadManager(desktopMode);
			storageManager = CommonStorageManager.getStorageManager(desktopMode);
		}
		return downloadManager;
	}

	public boolean downloadAndUnzip(int id, String urlPath, String filePath, String unzipPath, String finalFileName,boolean postProcess, boolean onDemand){
		// With no backup URL, the download never switches servers, so only three primary attempts
		// are made.
		return downloadAndUnzip(id, urlPath, null,filePath, unzipPath,finalFileName, postProcess,onDemand);
	}

	public boolean downloadAndUnzip(int id, String urlPath, String backupUrlPath,String filePath, String unzipPath,String finalFileName, boolean postProcess,boolean onDemand){
		// A null relative name (no listener, or paths that don't fit the assets root) stops the
		// download before any file is deleted.
		String urlTail = getRelativePathName(filePath, unzipPath,finalFileName);
		if(urlTail == null)
		{
			Log.d("DOWNLOADDEBUG", "urlTail null for fileName: " + finalFileName);
			return false;
		}

		CommonStorageManager.deleteExistingFile(filePath);

		DownloadManager.DownloadStatus downloadStatus = downloadFile(urlPath, backupUrlPath,filePath, onDemand,urlTail);

		// Any status other than SUCCESS, such as FILE_NOT_FOUND or ERROR, is reported to the
		// listener and returns here, so post-processing never runs.
		if(downloadStatus != DownloadManager.DownloadStatus.SUCCESS){
			if(Config.downloadListener != null)
				Config.downloadListener.onDownloadFailed(urlTail, downloadStatus);
			return false;
		}

		boolean postProcessStatus = false;
		if(downloadStatus == DownloadManager.DownloadStatus.SUCCESS && postProcess){
			// Copy or unzip the downloaded file into place
			postProcessStatus =	postProcessDownload(id, filePath, unzipPath, finalFileName, urlPath);
		}

		if(downloadStatus == DownloadManager.DownloadStatus.SUCCESS){
			// Without post-processing the method returns true but never calls onDownloadComplete;
			// only post-processed downloads report completion.
			if(!postProcess) return true;

			if(postProcessStatus){
				if(Config.downloadListener != null)
					Config.downloadListener.onDownloadComplete(urlTail);
				return true;
			} else {
				if(Config.downloadListener != null)
					Config.downloadListener.onDownloadFailed(urlTail, DownloadManager.DownloadStatus.POST_DOWNLOAD_ERROR);
				return false;
			}
		}
		
		return false;
	}

	/**
	 * Builds the asset path relative to the listener's assets root. With a final name it is
	 * unzipPath minus the root plus that name, so root "/a/", unzipPath "/a/img/" and "x.png" give
	 * "img/x.png". Otherwise it appends filePath from one character before unzipPath's length. Bad
	 * lengths throw StringIndexOutOfBoundsException, which is swallowed, so null is returned.
	 */
	public String getRelativePathName(String filePath, String unzipPath,String finalFileName){
		String relativePath = null;
		if(Config.downloadListener != null){
			String rootPath = Config.downloadListener.getAssetsRootPath();
			try{
				if(finalFileName!=null && !finalFileName.equals("")){
					relativePath = unzipPath.substring(rootPath.length()) + finalFileName;
				}
				else{
					relativePath = unzipPath.substring(rootPath.length())+filePath.substring(unzipPath.length()-1);
				}
			} catch(StringIndexOutOfBoundsException e){
				// Do nothing
			}
		}
		return relativePath;
	}

	private DownloadManager.DownloadStatus downloadFile(String urlPath, String backupUrlPath,String filePath,boolean onDemand,String urlTail){
		// Starts with two retries left; the first attempt uses the backup server only when a
		// backup URL exists and backup mode is on.
		return downloadFile(urlPath, backupUrlPath,filePath, 2, backupUrlPath == null ? false : useCloudFront,onDemand,urlTail);
	}

	/**
	 * Recursive: every failure is counted, then retried on the same server while retriesLeft is
	 * above zero, giving each server three attempts. With a backup URL, a run that starts on the
	 * primary goes primary at 2, 1, 0 retries left, then backup at 2, 1, 0, then returns the final
	 * status.
	 */
	private DownloadManager.DownloadStatus downloadFile(String urlPath, String backupUrlPath, String filePath, int retriesLeft,
			boolean useBackupServer, boolean onDemand,String urlTail) {
		Log.d(Config.DOWNLOAD_TAG, "Common Download Manager downloading file: "+filePath);

		int serverIndex = useBackupServer ? 1 : 0;
		InputStream input = null;
		OutputStream output = null;

		try{
			// An interrupt before connecting or after connecting ends the download with ERROR and
			// no retry.
			if(Thread.interrupted()) throw new InterruptedException();
			URL url;
			if(useBackupServer){
				url = new URL(backupUrlPath);
				synchronized(requestCount) {
					// On a backup download, time-limited backup mode is switched off once it has
					// lasted past the configured maximum, and the primary failure count restarts
					// at zero.
					if(useCloudFront && System.currentTimeMillis() - cloudFrontUsageStartTime > Config.maxTimeOnSecondaryServer){
						useCloudFront = false;
						consecutiveFailuresOnPrimaryServer = 0;
					}
				}
			} else{
				url = new URL(urlPath);
			}

			long downloadStartTime = System.currentTimeMillis();

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Connect and read timeouts of 20 seconds each, in milliseconds.
			con.setReadTimeout(20000);
			con.setConnectTimeout(20000);

			con.setRequestMethod("GET");
			con.connect();

			if(Thread.interrupted()) throw new InterruptedException();

			input = new BufferedInputStream(url.openStream());

			// create file and its parent directories if needed
			new File(filePath).getParentFile().mkdirs();

			output = new FileOutputStream(filePath);

			byte[] dataArr = new byte[4096];
			int count;
			long fileSize = 0;
			while ((count = input.read(dataArr)) != -1) {
				output.write(dataArr, 0, count);
				fileSize += count;
			}

			Log.d(Config.DOWNLOAD_TAG, "Download finished for "+filePath);

			long downloadEndTime = System.currentTimeMillis();

			// A success adds to this server's totals and file set under the shared lock; a primary
			// success also resets the consecutive-failure count.
			synchronized(requestCount) {
				downloadedFilesSize[serverIndex] = downloadedFilesSize[serverIndex] + fileSize;
				timeTaken[serverIndex] = timeTaken[serverIndex] + (downloadEndTime - downloadStartTime);
				downloadCount[serverIndex]++;
				requestCount[serverIndex]++;
				if(onDemand){
					addFilePathToList(urlTail,onDemandSuccessfullFileDownloadList);
				}
				else{
					addFilePathToList(urlTail,successfullFileDownloadList);
				}
				
				if (!useBackupServer) {
					consecutiveFailuresOnPrimaryServer = 0;
				}
				logCDNMetrics(useBackupServer, serverIndex);
			}

			output.flush();
			output.close();
			input.close();

			Log.d(Config.DOWNLOAD_TAG, "DOWNLOAD SUCCESSFUL : "+	url.toExternalForm());
			return DownloadManager.DownloadStatus.SUCCESS;
		}catch (Exception e) {
			closeQuietly(output);
			closeQuietly(input);
			if(e instanceof InterruptedException){
				// Restores the interrupt flag that Thread.interrupted cleared, so callers still
				// see the interrupt.
				Thread.currentThread().interrupt();
				return DownloadManager.DownloadStatus.ERROR;
			}
			String failedUrl;
			synchronized(requestCount) {
				if(useBackupServer){
					failedUrl = backupUrlPath;
				} else{
					failedUrl = urlPath;
				}
				// Every failed attempt counts as a request, including ones that will be retried,
				// so one file can land in both the failed and the successful sets.
				failureCount[serverIndex]++;
				requestCount[serverIndex]++;
				if(onDemand){
					addFilePathToList(urlTail,onDemandFailedFileDownloadList);
				}
				else{
					addFilePathToList(urlTail,failedFileDownloadList);
				}
				logCDNMetrics(useBackupServer, serverIndex);
			}
			if(retriesLeft > 0){
				Log.d(Config.DOWNLOAD_TAG, "DOWNLOAD FAILED : "+failedUrl+" ::: Retry Counts Left - "+retriesLeft);
				return downloadFile(urlPath, backupUrlPath, filePath, retriesLeft-1, useBackupServer, onDemand,urlTail);//Download again
			} else if(retriesLeft == 0 && backupUrlPath != null && !useBackupServer){
				consecutiveFailuresOnPrimaryServer++;
				if(consecutiveFailuresOnPrimaryServer >= Config.maxConsecutiveFailuresOnPrimaryServer){
					cloudFrontUsageStartTime = System.currentTimeMillis();
					useCloudFront = true;
				}
				Log.d(Config.DOWNLOAD_TAG, "DOWNLOAD FAILED : "+urlPath+" TRYING BACKUP : "+backupUrlPath);
				return downloadFile(urlPath, backupUrlPath, filePath, 2, true, onDemand, urlTail);//Download again using backup server
			}
			else{
				Log.d(Config.DOWNLOAD_TAG, "DOWNLOAD FAILED FOREVER : "+failedUrl);
				e.printStackTrace();

				// Only an exact FileNotFoundException, not a subclass, maps to FILE_NOT_FOUND.
				if(e.getClass().equals(FileNotFoundException.class))
					return DownloadManager.DownloadStatus.FILE_NOT_FOUND;

				return DownloadManager.DownloadStatus.ERROR;
			}
		}
	}

	/**
	 * Runs while the requestCount lock is held. Once this server's request count reaches
	 * Config.requestCountToSendCDNBiEvent, its totals go out in one event and are reset; the four
	 * file-name sets, shared by both servers, are cleared as well.
	 */
	private void logCDNMetrics(boolean useBackupServer, int serverIndex) {
		if(requestCount[serverIndex] >= Config.requestCountToSendCDNBiEvent){
			Log.d("BI EVENT","logging cdn_metrics BI event; request count: "+
					requestCount[serverIndex]+" download count:" + downloadCount[serverIndex] + "failure count:"+failureCount[serverIndex]+"  downloaded files size: " +
					+ downloadedFilesSize[serverIndex] + " time taken: "+timeTaken[serverIndex]+
					(useBackupServer ? " on secondary " : " on primary")+"server");

			Map<String, String> extraParams = new HashMap<String, String>();
			extraParams.put("request_count", requestCount[serverIndex]+"");
			extraParams.put("download_count", downloadCount[serverIndex]+"");
			extraParams.put("failure_count", failureCount[serverIndex]+"");
			// "1" marks totals from the backup server and "0" totals from the primary.
			extraParams.put("secondary_flag", useBackupServer?"1":"0");
			addFileListParam(extraParams, successfullFileDownloadList,"successful_downloads");
			addFileListParam(extraParams, failedFileDownloadList,"failed_downloads");
			addFileListParam(extraParams, onDemandSuccessfullFileDownloadList,"ondemand_successful_downloads");
			addFileListParam(extraParams, onDemandFailedFileDownloadList,"ondemand_failed_downloads");
			EventManager.logCDNMetricsEvent(downloadedFilesSize[serverIndex], timeTaken[serverIndex], extraParams);

			requestCount[serverIndex] = 0;
			timeTaken[serverIndex] = 0;
			downloadCount[serverIndex] = 0;
			failureCount[serverIndex] = 0;
			downloadedFilesSize[serverIndex] = 0;
			successfullFileDownloadList.clear();
			failedFileDownloadList.clear();
			onDemandSuccessfullFileDownloadList.clear();
			onDemandFailedFileDownloadList.clear();
		}
	}
	
	private void addFilePathToList(String filePath,Set<String>filePathList){
		// Image paths lose their extension, e.g. "img/x.png" becomes "img/x"; other paths are kept
		// whole, and the set drops duplicates.
		if(filePath.endsWith(".png") || filePath.endsWith(".jpg") || filePath.endsWith(".jpeg")){
			filePathList.add(filePath.substring(0,filePath.lastIndexOf('.')));
		}
		else
			filePathList.add(filePath);
	}

	/**
	 * Joins the names with commas and drops the final comma, e.g. a set of a and b gives "a,b" in
	 * set order; an empty set adds no key.
	 */
	private void addFileListParam(Map<String, String> extraParams,Set<String> filePathList, String key){
		if(!filePathList.isEmpty()){
			String finalFileString ="";
			for(String fileString:filePathList)
			{
				finalFileString += fileString+ ",";
			}
			String value = finalFileString.substring(0,finalFileString.length()-1);
			extraParams.put(key,value);
		}
	}

	/**
	 * Close errors are ignored so the failure path can go on to its retry or final status.
	 */
	private static void closeQuietly(Closeable c){
		if(c == null) return;
		try{
			c.close();
		} catch(IOException e){
			// Do nothing
		}
	}

	/**
	 * A URL ending in any of Config.validFileFormats is copied to its final name; otherwise only a
	 * ".zip" URL is unzipped, and anything else is logged and returns false. The format list is
	 * checked first, so it wins if it also contains ".zip".
	 */
	private boolean postProcessDownload(int downloadId, String filePath,String unzipPath, String finalFileName, String urlPath){
		boolean postProcessStatus = false;
		for(String validFormat: Config.validFileFormats){
			if(urlPath.endsWith(validFormat)){
				return storageManager.copyFileAndRemoveEntry(filePath, unzipPath,finalFileName, downloadId, true);	
			}
		}
		if(urlPath.endsWith(".zip")){
			postProcessStatus = storageManager.unzipFileAndRemoveEntry(filePath, unzipPath, downloadId, true);
		}
		else
			Log.d(Config.DOWNLOAD_TAG, "UNSUPPORTED FILE DOWNLOAD : " + filePath);
		return postProcessStatus;
	}
}
