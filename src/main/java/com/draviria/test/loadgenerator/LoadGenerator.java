/*
 * Runs the load test in two phases. First the creator threads register users, and all of them are
 * joined before any replay starts. Then each thread number gets a reader and a processing thread
 * linked by their own queue: the reader feeds batch URLs in, and the processor takes them one at a
 * time, re-signs each body and posts it. After the run time, main interrupts every worker and
 * waits for all of them to end.
 */
package com.draviria.test.loadgenerator;

import com.draviria.test.utility.LoadGeneratorUtility;
import com.draviria.test.utility.NewUserCreatorThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Drives a load test against the game server: the creator threads make NUM_USERS users, then for
 * each of NUM_THREADS threads a URLReaderThread replays the logged batches of the URL file for its
 * users and hands each batch URL to its ProcessingThread, which posts it to the server.
 *
 * Settings (system properties): monsterpark.server is the server's base URL, loadtest.dir the
 * folder of the URL file and the logs (LoadGeneratorUtility), loadtest.users and loadtest.threads
 * the counts, loadtest.seconds how long the replay runs before the run stops by itself.
 */
public class LoadGenerator {

	/** The processing thread of each reader thread, by thread number (from 1). */
	public static Map<Integer, ProcessingThread> processingThreadsMap = new ConcurrentHashMap<Integer, ProcessingThread>();

	public static void main(String[] args) throws InterruptedException {
		// Every setting falls back to a default when its property is absent; the counts keep
		// LoadGeneratorUtility's own defaults.
		LoadGeneratorUtility.GAME_BASE_URL = System.getProperty("monsterpark.server", "http://127.0.0.1:8080");
		LoadGeneratorUtility.NUM_USERS = Integer.getInteger("loadtest.users", LoadGeneratorUtility.NUM_USERS);
		LoadGeneratorUtility.NUM_THREADS = Integer.getInteger("loadtest.threads", LoadGeneratorUtility.NUM_THREADS);
		// Converts seconds to milliseconds as a long: the default 60 gives 60000 ms.
		long runMillis = Integer.getInteger("loadtest.seconds", 60) * 1000L;

		// The creator threads all add to this list at once.
		LoadGeneratorUtility.testUserIds = Collections.synchronizedList(LoadGeneratorUtility.testUserIds);
		List<Thread> creators = new ArrayList<Thread>();
		// Creators are numbered from 0, while the reader threads below are numbered from 1.
		for (int i = 0; i < LoadGeneratorUtility.NUM_THREADS; i++) {
			Thread creator = new NewUserCreatorThread(i);
			creators.add(creator);
			creator.start();
		}
		for (Thread creator : creators)
			creator.join();

		List<Thread> workers = new ArrayList<Thread>();
		for (int threadNumber = 1; threadNumber <= LoadGeneratorUtility.NUM_THREADS; threadNumber++) {
			BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
			ProcessingThread processor = new ProcessingThread(queue);
			// Stored under the same number as its reader, so code that knows a thread number can
			// find the processor and read its state.
			processingThreadsMap.put(threadNumber, processor);
			URLReaderThread reader = new URLReaderThread(queue);
			reader.setThreadNumber(threadNumber);
			workers.add(processor);
			workers.add(reader);
			processor.start();
			reader.start();
		}

		// Sleeps for the run time, then interrupts every worker; a processor busy in post keeps
		// its interrupt flag and stops at the next take, which throws at once.
		Thread.sleep(runMillis);
		for (Thread worker : workers)
			worker.interrupt();
		for (Thread worker : workers)
			worker.join();
	}

	/**
	 * Posts the batch URLs of one reader thread: the part before URL_SUFFIX is the address, the
	 * part after it the posted batch data (re-signed, see resign). Each answer is logged with its time and status.
	 */
	public static class ProcessingThread extends Thread {

		private final BlockingQueue<String> processingQueue;
		/**
		 * Volatile because other threads read it through getProcessingState while this thread
		 * changes it.
		 */
		private volatile LoadGeneratorUtility.ProcessingStates processingState = LoadGeneratorUtility.ProcessingStates.IDLE;

		public ProcessingThread(BlockingQueue<String> processingQueue) {
			this.processingQueue = processingQueue;
		}

		public LoadGeneratorUtility.ProcessingStates getProcessingState() {
			return processingState;
		}

		public void run() {
			try {
				while (true) {
					// Blocks until the reader queues a URL; an interrupt here ends the loop.
					String url = processingQueue.take();
					processingState = LoadGeneratorUtility.ProcessingStates.PROCESSING;
					try {
						post(url);
					} catch (IOException ioEx) {
						// A failed post is logged, and the loop goes on to the next URL.
						LoadGeneratorUtility.logInFile(LoadGeneratorUtility.TEST_LOG_ERROR_FILE_PATH, "ProcessingThread : " + ioEx.toString());
					} finally {
						processingState = LoadGeneratorUtility.ProcessingStates.IDLE;
					}
				}
			} catch (InterruptedException iEx) {
				Thread.currentThread().interrupt();
			}
		}

		private void post(String url) throws IOException {
			int split = url.indexOf(LoadGeneratorUtility.URL_SUFFIX);
			// Without the suffix, the whole string is the address and an empty body is posted.
			String address = split < 0 ? url : url.substring(0, split);
			String data = split < 0 ? "" : resign(url.substring(split + LoadGeneratorUtility.URL_SUFFIX.length()));
			long start = System.currentTimeMillis();
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(LoadGeneratorUtility.TIMEOUT_TIME);
			connection.setReadTimeout(LoadGeneratorUtility.TIMEOUT_TIME);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			// Asking for the code sends the request and waits for the answer; below 400 the body
			// comes from the input stream, otherwise from the error stream.
			int code = connection.getResponseCode();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					code < 400 ? connection.getInputStream() : connection.getErrorStream()));
			// The body is read to its end and discarded, so the logged time covers the whole
			// answer.
			while (in.readLine() != null) {
			}
			in.close();
			// Writes one line per request: start time, elapsed milliseconds, status code and
			// address, joined by the delimiter.
			LoadGeneratorUtility.logInFile(LoadGeneratorUtility.TEST_LOG_FILE_PATH, start
					+ LoadGeneratorUtility.TEST_LOG_TIME_DELIMITER + (System.currentTimeMillis() - start)
					+ LoadGeneratorUtility.TEST_LOG_TIME_DELIMITER + code
					+ LoadGeneratorUtility.TEST_LOG_TIME_DELIMITER + address);
		}

		/**
		 * The reader puts each test user's id into the batch data after the data was signed, so the
		 * md5 verifiers are made again for the request urls as they are sent.
		 */
		private static String resign(String data) throws IOException {
			// Walks the pairs in order and keeps each u_ value decoded, so that later verifier
			// keys can be computed again. Example:
			// "u_0=a%20b&verifier_request_url_u_0=x&verifier=y" gives
			// "&u_0=a%20b&verifier_request_url_u_0=md5(a b)&verifier=md5(##a b)".
			StringBuilder signed = new StringBuilder(), appended = new StringBuilder();
			Map<String, String> requests = new HashMap<String, String>();
			try {
				for (String pair : data.split("&")) {
					int eq = pair.indexOf('=');
					if (eq < 0)
						continue;
					String key = pair.substring(0, eq), value = pair.substring(eq + 1);
					if (key.startsWith("u_")) {
						requests.put(key, URLDecoder.decode(value, "UTF-8"));
						// Each request adds "##" plus its decoded text, so the overall verifier
						// depends on the order of the u_ pairs.
						appended.append("##").append(requests.get(key));
					} else if (key.startsWith("verifier_request_url_") && requests.containsKey(key.substring(21))) {
						// Cutting off the 21 characters of "verifier_request_url_" names the u_
						// key; only a u_ pair that came earlier in the string is found.
						value = LoadGeneratorUtility.getMD5(requests.get(key.substring(21)));
					} else if (key.equals("verifier")) {
						// Covers only the u_ pairs seen before the verifier key.
						value = LoadGeneratorUtility.getMD5(appended.toString());
					}
					// Every pair, the first one included, is written with a leading '&'; u_ values
					// keep their original encoding, and pairs with no '=' are left out.
					signed.append('&').append(key).append('=').append(value);
				}
			} catch (NoSuchAlgorithmException nsaEx) {
				throw new IOException(nsaEx);
			}
			return signed.toString();
		}
	}
}
