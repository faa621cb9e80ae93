/*
 * Replays a recorded request log against the game server for many test users, pass after pass
 * without end. Each pass reopens the URL file, skips its first line and stops at the first blank
 * line. Every other line holds a timestamp and logged requests, which are batched through a
 * LoadGeneratorUtility instance. After sleeping to match the logged gap, the thread builds one URL
 * per user in its share and swaps in that user's id. It then waits until its paired processing
 * thread in LoadGenerator.processingThreadsMap is IDLE and puts the URL on the shared queue.
 */
package com.draviria.test.loadgenerator;

import com.draviria.test.utility.LoadGeneratorUtility;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;

public class URLReaderThread extends Thread {

	/**
	 * One-based; selects this thread's slice of the user ids file and its entry in
	 * processingThreadsMap, so set it before start.
	 */
	private int threadNumber = 1;
	private int offset = 0;
	boolean isFirstLine = true;
	private long oldTimestamp = 0, newTimestamp = 0, entryTime = 0, exitTime = 0;
	private final BlockingQueue<String> processingQueue;
	/**
	 * Counts lines handled in the current pass; sent as server_request_count on batches that are
	 * not diff calls.
	 */
	private int serverRequestCount = 0;
	private boolean isDiff = false;
	private LoadGeneratorUtility utility;

	public URLReaderThread(BlockingQueue<String> processingQueue){
		this.processingQueue = processingQueue;
		utility = new LoadGeneratorUtility();
	}

	public void run() {
		FileInputStream fstream;
		try {
			// Open the file
			
			while(true)
			{
				Thread.sleep((long)(Math.random()*1000));
				fstream = new FileInputStream(LoadGeneratorUtility.FILE_PATH);
				
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String batchSetUrl;
				serverRequestCount = 0;
	
				//Read File Line By Line
				while ((batchSetUrl = br.readLine()) != null && !batchSetUrl.trim().isEmpty())   {
					offset = 0;
					if(isFirstLine)
					{
						isFirstLine = false;
						continue;
					}
					
					//Process batch
					String[] urlArray = batchSetUrl.split(LoadGeneratorUtility.TEST_LOG_TIME_DELIMITER);
					String singleUrl = "",batchUrl = "";
					
					//collect the logged requests of this line into one batch
					for(int i = 1;i<urlArray.length;i++)
					{
						// Index 0 holds the logged timestamp, so requests start at 1; singleUrl
						// keeps the last request for the user id lookup below.
						singleUrl = urlArray[i];
						if(singleUrl!=null && !singleUrl.isEmpty())
						{
							utility.addRequestToBatch(LoadGeneratorUtility.GAME_BASE_URL + singleUrl);
						}
						
						//remember whether the last request is a diff call
						if(singleUrl.contains("diff"))
						{
							isDiff = true;
							continue;
						}
						else
						{
							isDiff = false;
						}
					}
					
					String userId = LoadGeneratorUtility.getIdValue(singleUrl, "user_id");
					String postUrl = utility.getBatchUrlData(userId);
					// Clearing after encoding makes the next line's batch keys start again at u_0.
					utility.removeAllInBatchRequestMap();
					//sleep for the gap between the logged timestamps, less the time spent since the previous batch
					Thread.sleep(getSleepDuration(Long.parseLong(urlArray[0])));
					//iterating over all users  
			        while (offset != LoadGeneratorUtility.NUM_USERS / LoadGeneratorUtility.NUM_THREADS) {
			        	String newUserId = LoadGeneratorUtility.getNewUserId(threadNumber,offset);
			        	
	        			batchUrl = LoadGeneratorUtility.GAME_BASE_URL + "/batch/process?&locale_code=en&uid=" + newUserId + 
	        					(isDiff ? 
	        						"&diff=true"
	        						:"&device_id="+LoadGeneratorUtility.INITIAL_DEVICE_ID+"&server_request_count=" + serverRequestCount);
        			
			        	String url = batchUrl;
			        	url = url.replace("uid=" + userId, "uid=" + newUserId);
			        	url = url.replace("user_id=" + userId, "user_id=" + newUserId);
			        	
			        	
			        	//for replacing higher level or contained ids
			        	url +=  LoadGeneratorUtility.URL_SUFFIX + postUrl.replace("user_id%3D" + userId, "user_id%3D" + newUserId).replace("user_id=" + userId, "user_id=" + newUserId);
			        	
			        	// The batch data is URL-encoded, so %26 and %3D mark its key/value pairs.
			        	String[] urlArr = url.split(LoadGeneratorUtility.URL_SPLITTER);
			        	
			        	//replace the user id inside encoded *_id parameters
			        	for(String keyValPair : urlArr)
			        	{
			        		String[] keyValArr = keyValPair.split(LoadGeneratorUtility.URL_VALUE_SPLITTER);
			        		if(keyValArr.length>1 && keyValArr[0].contains("_id"))
			        			url = url.replace(keyValArr[0] + "%3D" + keyValArr[1], keyValArr[0] + "%3D" + keyValArr[1].replace(userId, newUserId));
			        	}
			        	url = url.replace(userId, newUserId);

			        	// Polls every 100 ms, so a URL is queued only while the paired processing
			        	// thread reports IDLE.
			        	while(LoadGenerator.processingThreadsMap.get(threadNumber).getProcessingState() != LoadGeneratorUtility.ProcessingStates.IDLE)
			        		Thread.sleep(100);
			        	
			        	processingQueue.put(url);
			        	offset += 1;
			        }
			        
			        serverRequestCount += 1;
				} 
				in.close();
				isFirstLine = true;
				offset = 0;
				newTimestamp = oldTimestamp = exitTime = entryTime = 0;
			}
        } catch (FileNotFoundException fnfEx) {//Catch exception if any
        	LoadGeneratorUtility.logInFile(LoadGeneratorUtility.TEST_LOG_ERROR_FILE_PATH,"URLReaderThread : "+fnfEx.toString());
        	
        } catch (IOException ioEx) {//Catch exception if any
        	LoadGeneratorUtility.logInFile(LoadGeneratorUtility.TEST_LOG_ERROR_FILE_PATH,"URLReaderThread : "+ioEx.toString());
        }catch (InterruptedException iEx) {//Catch exception if any
        	LoadGeneratorUtility.logInFile(LoadGeneratorUtility.TEST_LOG_ERROR_FILE_PATH,"URLReaderThread : "+iEx.toString());
        	Thread.currentThread().interrupt();
        }
	}
	
	/**
	 * Returns the logged gap between this line and the previous one, less the wall-clock time
	 * since the previous call, and never below zero; logged timestamps are therefore read as
	 * milliseconds. The first call of a pass returns 0. Then, with logged times 1000 and 2500 and
	 * 300 ms elapsed between calls, it returns 2500 - 1000 - 300 = 1200.
	 */
	private long getSleepDuration(long newEntryTime) {
		long entryDiff =0;
		exitTime = entryTime;
		entryTime = System.currentTimeMillis();
		
		if(exitTime!=0)
			entryDiff = entryTime - exitTime;
		
		oldTimestamp = newTimestamp;
		newTimestamp = newEntryTime;
		
		return (oldTimestamp != 0 && (newTimestamp - oldTimestamp - entryDiff) > 0) ? (newTimestamp - oldTimestamp - entryDiff) : 0;
	}

	public int getThreadNumber() {
		return threadNumber;
	}

	public void setThreadNumber(int threadNumber) {
		this.threadNumber = threadNumber;
	}

}
