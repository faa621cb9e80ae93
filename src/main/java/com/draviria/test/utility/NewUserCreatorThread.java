/*
 * Creates one thread's share of test users and records their ids. The first line of the URL file
 * serves as a template request. For each user, its device_id and email are rewritten, the request
 * is sent as a GET to GAME_BASE_URL, and the itemId field of the JSON reply is added to
 * LoadGeneratorUtility.testUserIds. When all are made, the user ids file is rewritten from that
 * shared list. An IO or JSON failure logs and ends the thread before that write.
 */
package com.draviria.test.utility;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This thread will create users for the url processing threads and record the user id's in testUserIds
 * and the user ids file.
 */
public class NewUserCreatorThread extends Thread
{
	private static RandomString randomString = new RandomString(10);	
	/**
	 * Shared by all creator threads, so obtain is done under a lock on the pool.
	 */
	private static LoadGeneratorUtility.StringBuilderPool stringBuilderPool = new LoadGeneratorUtility.StringBuilderPool();
	private int threadId = -1;
	
	public NewUserCreatorThread(int threadId){
		this.threadId = threadId;	
	}
	
	public void run() {
		FileInputStream fstream;
		try {
			//Open the file
			fstream = new FileInputStream(LoadGeneratorUtility.FILE_PATH);
			DataInputStream inStream = new DataInputStream(fstream);
		    String strLine = new BufferedReader(new InputStreamReader(inStream)).readLine();
			//Close the input stream
		    inStream.close();
		    
		    URL url;
			// With 50 users per thread, threadId 2 gives 3000000 + 50 * 2 = 3000100.
			int serialZero = LoadGeneratorUtility.INITIAL_DEVICE_ID + (LoadGeneratorUtility.NUM_USERS / LoadGeneratorUtility.NUM_THREADS) * threadId;
			//use the file contents to get the url of the request
			for (int i = 0; i < LoadGeneratorUtility.NUM_USERS / LoadGeneratorUtility.NUM_THREADS; i++){
				
				boolean tryAgain = true;
				// serialZero and i are joined as text, not added: 3000100 and 7 give
				// device_id=30001007. The email becomes a random string at a fixed domain.
				String newUserUrl = LoadGeneratorUtility.GAME_BASE_URL + strLine.replace("device_id="+LoadGeneratorUtility.getIdValue(strLine, "device_id"), 
						"device_id=" + serialZero + i).replace("email="+LoadGeneratorUtility.getIdValue(strLine, "email="), 
								"email="+randomString.nextString() + "@loadtest.example");
				
				// A non-200 response repeats the same request with no limit, pausing TIMEOUT_TIME between tries.
				while(tryAgain){
									        	 
					//create the url connection
					//Sending get request
			        url = new URL(newUserUrl);
			        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	
			        urlConnection.setConnectTimeout(LoadGeneratorUtility.TIMEOUT_TIME);
			        urlConnection.setReadTimeout(LoadGeneratorUtility.TIMEOUT_TIME);
			        // getResponseCode sends the request and waits for the status.
			        int requestResponseCode = urlConnection.getResponseCode(); 
			        if (requestResponseCode != HttpURLConnection.HTTP_OK){
					    tryAgain = true;
					    urlConnection.disconnect();
					    try {
					    	Thread.sleep(LoadGeneratorUtility.TIMEOUT_TIME);
					    } catch (InterruptedException intEx) {
					    	// An interrupt ends the thread without writing the user ids file.
					    	Thread.currentThread().interrupt();
					    	return;
					    }
			        	continue;
			        }
			       
				    InputStream doneHandlerStream = new LoadGeneratorUtility.DoneHandlerInputStream( urlConnection.getInputStream() );

			        BufferedReader in = new BufferedReader( new InputStreamReader(doneHandlerStream));    
			        String inputLine;
			        StringBuilder outputStingBuilder;
			        synchronized( stringBuilderPool ) {
			        	outputStingBuilder = stringBuilderPool.obtain();
			        }
			        // A pooled builder may hold text from earlier use, so it is emptied first.
			        outputStingBuilder.setLength( 0 );
			        while ((inputLine = in.readLine()) != null) {
			        	outputStingBuilder.append(inputLine);
			        }
			        in.close();
				    JSONObject jsonobj;
				    jsonobj = new JSONObject(outputStingBuilder.toString());
				    String userId =  jsonobj.getString("itemId").trim();
				    LoadGeneratorUtility.testUserIds.add(userId);
				    
				    tryAgain = false;
				                
				}
						
			}
			// Writes every id in the shared list at this moment, including ids added by other
			// creator threads.
			LoadGeneratorUtility.logTestUserIds();
		} catch (FileNotFoundException fnfEx) {
			LoadGeneratorUtility.logInFile(LoadGeneratorUtility.TEST_LOG_ERROR_FILE_PATH,"LoadGenerator : " + fnfEx.toString());
		} catch (IOException ioEx) {
			LoadGeneratorUtility.logInFile(LoadGeneratorUtility.TEST_LOG_ERROR_FILE_PATH,"LoadGenerator : " + ioEx.toString());
		} catch (JSONException jsEx) {
			LoadGeneratorUtility.logInFile(LoadGeneratorUtility.TEST_LOG_ERROR_FILE_PATH,"LoadGenerator : " + jsEx.toString());
		}	
	}

}
