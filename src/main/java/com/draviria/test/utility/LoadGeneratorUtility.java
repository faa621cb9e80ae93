/*
 * Holds the static settings and helpers shared by the load-test threads: run sizes, base URL
 * selection, file locations under loadtest.dir, user id lookup, file logging and MD5 hex digests.
 * Each instance also keeps its own batch of request URLs. A caller fills it with
 * addRequestToBatch, encodes it with getBatchUrlData and empties it with
 * removeAllInBatchRequestMap.
 */
package com.draviria.test.utility;

import com.badlogic.gdx.utils.Pool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadGeneratorUtility {
	/**
	 * Stores the list of user ids
	 */
	public static List<String> testUserIds = new ArrayList<String>();
	/**
	 * Milliseconds; used as connect and read timeout and as the pause between user creation
	 * retries.
	 */
	public static int TIMEOUT_TIME = 120000;
	public static int NUM_THREADS = 20;
	/**
	 * Each thread gets NUM_USERS / NUM_THREADS users by integer division, 50 here; any remainder
	 * is never used.
	 */
	public static int NUM_USERS = 1000;
	public static String GAME_BASE_URL = "";
	public static String PROD_BASE_URL = "http://g#-live.game.example";
	public static String QA_BASE_URL = "http://qa#.game.example";
	public static String TEST_ENV = "prod";
	public static String GAME_ID = "19";
	public static String QA_ID = "3";
	public static String URL_SUFFIX = "=========";
	public static int INITIAL_DEVICE_ID = 3000000;
	public static String TEST_LOG_TIME_DELIMITER = "::::";
	
	public static String URL_SPLITTER = "%26";
	public static String URL_VALUE_SPLITTER = "%3D";
	public static String BASE_URL_DELIMITER = "#";
	
	/**
	 * Until set, getBatchUrlData writes the text null for these shards.
	 */
	public static String USER_SHARD = null; 
	public static String USER_SOCIAL_SHARD = null;
	
	/** The folder of the URL file and the logs: the setting loadtest.dir. */
	public static final String LOADTEST_DIR = System.getProperty("loadtest.dir", "/opt/loadtest");
	public static final String FILE_PATH = LOADTEST_DIR + "/gameUrls"; 
	public static final String TEST_USERIDS_FILE_PATH = LOADTEST_DIR + "/userIds";
	public static final String TEST_LOG_ERROR_FILE_PATH = LOADTEST_DIR + "/errorLog";
	public static final String TEST_LOG_FILE_PATH = LOADTEST_DIR + "/outputLog";
	
	/**
	 * Matches TEST_ENV to the enum names ignoring case, and GAME_BASE_URL stays empty until this
	 * runs. With GAME_ID 19 and QA_ID 3, prod gives the prod host with # as 19 plus /g19.
	 * Otherwise it uses the QA host with # as 3: qa adds /g19, and dev adds /g19-dev.
	 */
	public static void setBaseUrl() {
		GAME_BASE_URL = TEST_ENV.equalsIgnoreCase(TestEnvironments.PROD.toString()) 
				? PROD_BASE_URL.replace(BASE_URL_DELIMITER,GAME_ID) + "/g"
				+ GAME_ID  
				: QA_BASE_URL.replace(BASE_URL_DELIMITER,LoadGeneratorUtility.QA_ID) + "/g" 
				+ GAME_ID
				+ (TEST_ENV.equalsIgnoreCase(TestEnvironments.QA.toString()) ? "" :"-" + TEST_ENV);
	}
		
	// reads the user id for the given thread and offset from the stored user ids
	public static String getNewUserId(int threadNumber,int offset)
	{
		String user_id = null;
		int numOfUsersPerThread = NUM_USERS/NUM_THREADS;
		int startIndex = ((threadNumber - 1) * numOfUsersPerThread) + 1;
		int lineNum = 0;
		try{
			FileReader fileReader = new FileReader(TEST_USERIDS_FILE_PATH);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			while((user_id = bufferedReader.readLine())!=null) 
			{
				lineNum++;
				if(lineNum == startIndex + offset)
					break;
			}
			bufferedReader.close();
		}
		catch(FileNotFoundException fnfEx){
			fnfEx.printStackTrace();
		}
		catch(IOException ioex){
			ioex.printStackTrace();
		}
		return user_id;
	}
	
	/**
	 * Returns the text after the first = in the first &-separated part containing id by substring
	 * match; for a=1&user_id=42 and user_id that is 42. A missing uid falls back to user_id;
	 * anything else not found gives an empty string.
	 */
	public static String getIdValue(String url, String id){
		String idValue = "";
		String[] parts  = url.split("&");
		
		for ( int i = 0; i < parts.length ; i++){
			if (parts[i].contains(id)){
				idValue = parts[i].split("=")[1];
				return idValue;
			}
		}
		
		if(id.equalsIgnoreCase("uid"))
			return getIdValue(url, "user_id");
		
		return idValue;
	}
	
	//writes the test user ids to the user ids file
	public static synchronized void logTestUserIds() {
		try{
			File file = new File(TEST_USERIDS_FILE_PATH);
			if (!file.exists()){
				file.createNewFile();
			}
			
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			synchronized (testUserIds) {
				for(String userId : testUserIds)
					bw.append(userId + "\n");
			}
			bw.close();
		}
		catch(IOException ioex){
			System.out.println("tester! : Exception in trying to write log in file");
			ioex.printStackTrace();
		}
	}
	
	//appends a line of data to the given file
	public static void logInFile(String filePath, String data) {
		try{
			File file = new File(filePath);
			FileWriter fw;
			if (!file.exists()){
				file.createNewFile();
				fw = new FileWriter(file.getAbsoluteFile());
			}
			else
			{
				fw = new FileWriter(file.getAbsoluteFile(),true);
			}
			
			BufferedWriter bw = new BufferedWriter(fw);
			bw.append(data + "\n");
			bw.close();
		}
		catch(IOException ioex){
			System.out.println("tester! : Exception in trying to write log in file");
			ioex.printStackTrace();
		}
	}
	
	//These 2 variables are used while batching requests for the same user
	private static final String REQ_KEY_PREFIX = "u_";
	/**
	 * Keys run u_0, u_1, ... without gaps, because they come only from the map's size and the map
	 * is only cleared whole; getBatchUrlData reads them in that order.
	 */
	private Map<String, String> serverRequests = new HashMap<String, String>();

	/**
	 * An empty batch gives an empty string. For two requests it gives u_0 and u_1, each
	 * URL-encoded with its own MD5 verifier, then num_requests=2, a nanoTime batch_timestamp,
	 * user_id, both shards, and a verifier hashing ##first##second over the unencoded URLs.
	 */
	public String getBatchUrlData(String userId)
	{
		StringBuilder batchData = new StringBuilder();

		try{
			if (!serverRequests.isEmpty()){
				StringBuilder appenededUrls = new StringBuilder();
				for (int i = 0; i < serverRequests.size(); i++){
					String key = REQ_KEY_PREFIX + i;
					String requestUrl = serverRequests.get(key);
					String url = URLEncoder.encode(requestUrl, "UTF-8");
					appenededUrls.append("##" + requestUrl);
					batchData.append("&" + key + "=" + url);
					try{
						batchData.append("&verifier_request_url_" + key + "=" + getMD5(requestUrl));
					} catch (NoSuchAlgorithmException e1) {
						e1.printStackTrace();
					}
				}
	
				batchData.append("&num_requests=" + serverRequests.size());
				batchData.append("&batch_timestamp=" + System.nanoTime());
				String appendedUrlsString = appenededUrls.toString();
	
				batchData.append("&" + "user_id=" + userId);
				batchData.append("&" + "user_shard=" + USER_SHARD);
				batchData.append("&" + "user_social_shard=" + USER_SOCIAL_SHARD);
				try{
					batchData.append("&verifier=" + getMD5(appendedUrlsString));
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
			}
		}
		catch(UnsupportedEncodingException ueEx) {
			ueEx.printStackTrace();
		}
		return batchData.toString();

	}

	public boolean addRequestToBatch(String param)
	{
		serverRequests.put((REQ_KEY_PREFIX + serverRequests.size()), param);
		return true;
	}

	public void removeAllInBatchRequestMap(){
		serverRequests.clear();
	}
	
	public static String getMD5(String inputString) throws NoSuchAlgorithmException{
		MessageDigest md5Digest;
		md5Digest = MessageDigest.getInstance("MD5");

		return toHex(md5Digest.digest(inputString.getBytes())); // returning hex
																// string
	}

	private static String toHex(byte[] bytes){
		BigInteger bi = new BigInteger(1, bytes);
		// Pads to two hex digits per byte, so a 16-byte digest always gives 32 characters with
		// leading zeros kept.
		return String.format("%0" + (bytes.length << 1) + "x", bi);
	}
	
	
	/**
	 * Once the wrapped stream reports end of data on a buffered read, every later buffered read
	 * returns -1 without calling it again; single-byte read is not overridden.
	 */
	public static final class DoneHandlerInputStream extends FilterInputStream {

		private boolean done;
	
		public DoneHandlerInputStream( InputStream delegate ) {
			super( delegate );
		}
	
		@Override
		public int read( byte[] buffer, int offset, int count ) throws IOException {
			int result;
			if( !done ) {
				result = super.read( buffer, offset, count );
				if( result != -1 ) {
					return result;
				}
			}
			done = true;
			return -1;
		}
	
	}
	
	public static enum TestEnvironments {
		QA, CMS, DEV, PROD
	}
	public static enum ProcessingStates {
		IDLE, PROCESSING
	}
	/**
	 * Pool creates builders through newObject when it has none free; callers here lock it around
	 * obtain.
	 */
	public static class StringBuilderPool extends Pool<StringBuilder> {

		@Override
		protected StringBuilder newObject() {
			return new StringBuilder();
		}
	}
}
