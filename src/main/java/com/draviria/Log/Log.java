/*
 * Static logging front end: each level method checks the current level, echoes the message to
 * Android's log or standard output when logging is enabled, and, when file logging is on, hands it
 * to writeLog. writeLog queues a producer task on the shared pool that timestamps the line and
 * puts it into the current LogBuffer, and a consumer task started by enableFileLogging drains that
 * buffer into the file. Both tasks synchronize on Log.class around the file pointer, and writing
 * restarts at offset 0 once the pointer reaches maxLogFileSize kilobytes.
 */
package com.draviria.Log;

import com.draviria.util.Config;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Log {

	private static boolean loggingEnabled = true;
	private static boolean fileLoggingEnabled = false;
	private static RandomAccessFile logFile;
	private static String logFileName;
	private static File logFD;
	/**
	 * Three daemon pool threads share the work; the consumer loop holds one while its buffer is
	 * current, leaving two for producers, so queued lines may reach the buffer out of call order.
	 */
	private static ExecutorService logWriter = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Set when a file is opened and never cleared, so close() still acts on that file after file
	 * logging is turned off.
	 */
	private static boolean logFileCreated = false;
	/**
	 * In kilobytes: the producer compares the file pointer with maxLogFileSize * 1024, so the
	 * default 512 restarts writing at 524288 bytes.
	 */
	private static int maxLogFileSize = 512;
	/**
	 * At this default level i, w and e pass their checks while d and v are dropped.
	 */
	private static LOG_LEVEL currentLogLevel = LOG_LEVEL.LOG_LVL2;

	/**
	 * Volatile so a running consumer loop sees at once when enableFileLogging swaps in a new
	 * buffer, which is its signal to stop.
	 */
	private static volatile LogBuffer logBuffer;

	/**
	 * Takes effect at the next producer's check; a size of 0 sends the pointer back to offset 0
	 * before every queued line.
	 */
	public static void setLogFileSize(int size) {
		maxLogFileSize = size;
	}

	public static int getLogFileSize() {
		return maxLogFileSize;
	}

	public static void enableLogging() {
		loggingEnabled = true;
	}

	public static void disableLogging() {
		loggingEnabled = false;
	}

	public static void setLogLevel(LOG_LEVEL lvl) {
		Log.currentLogLevel = lvl;
	}

	/**
	 * Any existing file at this path is deleted, so each call starts an empty log; every call also
	 * starts a new consumer loop on the shared pool, and the previous one ends once its buffer is
	 * replaced.
	 */
	public static void enableFileLogging(String logFilePath) {
		logFileName = logFilePath;
		try {
			logFD = new File(logFileName);
			if (logFD.exists())
				logFD.delete();
			logFD.createNewFile();
			// Mode "rwd" makes each write reach the storage device before writeBytes returns.
			logFile = new RandomAccessFile(logFD, "rwd");
			logFile.seek(0);
			logFileCreated = true;
			fileLoggingEnabled = true;
			logBuffer = new LogBuffer();
			bootLogConsumerThread();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the flag stops new lines from being queued; lines still in the buffer are not
	 * written, because the consumer's write to the closed file throws and ends its loop.
	 */
	public static void disableFileLogging() {
		if (fileLoggingEnabled) {
			fileLoggingEnabled = false;
			close();
		}
	}

	public static String getLogFileName() {
		return logFileName;
	}

	/**
	 * Exceptions from closing are ignored and neither flag is cleared, so calling close() alone
	 * leaves fileLoggingEnabled true.
	 */
	public static void close() {
		if (logFileCreated) {
			try {
				logFile.close();
			} catch (Exception e) {
			}
		}
	}

	public static boolean isFileLoggingEnabled() {
		return fileLoggingEnabled;
	}

	/**
	 * The timestamp is taken when the pool runs the producer, not when the caller logged, and any
	 * exception inside the task is dropped without notice.
	 */
	private static void writeLog(final String TAG, final String logString) {

		final Runnable logProducer = new Runnable() {
			public void run() {
				try {

					// wrap around to the start once the file reaches its size limit
					synchronized (Log.class) {
						// Seeking back does not truncate, so new lines overwrite old ones from the
						// start while later old content remains; lines already buffered are
						// written after this check, so the file can pass the limit by that much.
						if (logFile.getFilePointer() >= (maxLogFileSize * 1024)) {
							logFile.seek(0);
						}
					}
					// A call Log.i("Net", "up") yields a line of the form "<millis>,Net,up"
					// followed by a newline.
					String log = Calendar.getInstance().getTimeInMillis() + "," + TAG
							+ "," + logString + "\n";
					logBuffer.putLog(log);
				} catch (Exception e) {
				}
			}
		};
		logWriter.execute(logProducer);
	}

	private static void bootLogConsumerThread() {
		final Runnable logConsumer = new Runnable() {
			public void run() {
				// Polls every three seconds when the buffer is empty; an interrupt resumes
				// polling, and a failed write or a replaced buffer ends the loop for good.
				final LogBuffer buffer = logBuffer;
				while (buffer == logBuffer) {
					String logString = buffer.getLog();
					if (logString == null) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							continue;
						}
					} else {
						try {
							synchronized (Log.class) {
								// writeBytes keeps only the low eight bits of each char, so
								// characters outside Latin-1 are stored altered.
								logFile.writeBytes(logString);
							}
						} catch (IOException e) {
							break;
						}
					}
				}
			}
		};

		logWriter.execute(logConsumer);

	}

	/**
	 * Passes at LOG_LVL1 and LOG_LVL2; the message goes to the console and, independently of
	 * loggingEnabled, to the file.
	 */
	public static void i(String tag, String string) {
		if (currentLogLevel == LOG_LEVEL.LOG_LVL1
				|| currentLogLevel == LOG_LEVEL.LOG_LVL2) {
			if (loggingEnabled) {
				if ((Config.MODE == Config.RunningMode.ANDROID)) {
					android.util.Log.i(tag, string);
				} else {
					System.out.println("I/" + tag + " : " + string);
				}
			}

			if (fileLoggingEnabled) {
				writeLog(tag, string);
			}
		}
	}

	/**
	 * The exception reaches the Android log or the console text, but only tag and message are
	 * queued for the file.
	 */
	public static void i(String tag, String string, Exception exp) {

		if (currentLogLevel == LOG_LEVEL.LOG_LVL1
				|| currentLogLevel == LOG_LEVEL.LOG_LVL2) {
			if (loggingEnabled) {
				if ((Config.MODE == Config.RunningMode.ANDROID)) {
					android.util.Log.i(tag, string, exp);
				} else {
					System.out.println("I/" + tag + " : " + string + ", "
							+ exp.getMessage());
				}
			}

			if (fileLoggingEnabled) {
				writeLog(tag, string);
			}
		}
	}

	/**
	 * Error is the only level that also passes at LOG_LVL3.
	 */
	public static void e(String tag, String string) {

		if (currentLogLevel == LOG_LEVEL.LOG_LVL1
				|| currentLogLevel == LOG_LEVEL.LOG_LVL2
				|| currentLogLevel == LOG_LEVEL.LOG_LVL3) {

			if (loggingEnabled) {
				if ((Config.MODE == Config.RunningMode.ANDROID)) {
					android.util.Log.e(tag, string);
				} else {
					System.out.println("E/" + tag + " : " + string);
				}
			}

			if (fileLoggingEnabled) {
				writeLog(tag, string);
			}
		}
	}

	public static void e(String tag, String string, Exception exp) {

		if (currentLogLevel == LOG_LEVEL.LOG_LVL1
				|| currentLogLevel == LOG_LEVEL.LOG_LVL2
				|| currentLogLevel == LOG_LEVEL.LOG_LVL3) {

			if (loggingEnabled) {
				if ((Config.MODE == Config.RunningMode.ANDROID)) {
					android.util.Log.e(tag, string, exp);
				} else {
					System.out.println("E/" + tag + " : " + string + ", "
							+ exp.getMessage());
				}
			}

			if (fileLoggingEnabled) {
				writeLog(tag, string);
			}
		}
	}

	/**
	 * Debug output passes only at LOG_LVL1.
	 */
	public static void d(String tag, String string) {

		if (currentLogLevel == LOG_LEVEL.LOG_LVL1) {

			if (loggingEnabled) {
				if ((Config.MODE == Config.RunningMode.ANDROID)) {
					android.util.Log.d(tag, string);
				} else {
					System.out.println("D/" + tag + " : " + string);
				}
			}

			if (fileLoggingEnabled) {
				writeLog(tag, string);
			}
		}
	}

	public static void d(String tag, String string, Exception exp) {

		if (currentLogLevel == LOG_LEVEL.LOG_LVL1) {

			if (loggingEnabled) {
				if ((Config.MODE == Config.RunningMode.ANDROID)) {
					android.util.Log.d(tag, string, exp);
				} else {
					System.out.println("D/" + tag + " : " + string + ", "
							+ exp.getMessage());
				}
			}

			if (fileLoggingEnabled) {

				writeLog(tag, string);
			}

		}
	}

	/**
	 * Verbose lines follow debug's rule and appear only at LOG_LVL1.
	 */
	public static void v(String tag, String string) {

		if (currentLogLevel == LOG_LEVEL.LOG_LVL1) {

			if (loggingEnabled) {
				if ((Config.MODE == Config.RunningMode.ANDROID)) {
					android.util.Log.v(tag, string);
				} else {
					System.out.println("V/" + tag + " : " + string);
				}
			}

			if (fileLoggingEnabled) {
				writeLog(tag, string);
			}
		}
	}

	public static void v(String tag, String string, Exception exp) {

		if (currentLogLevel == LOG_LEVEL.LOG_LVL1) {

			if (loggingEnabled) {
				if ((Config.MODE == Config.RunningMode.ANDROID)) {
					android.util.Log.v(tag, string, exp);
				} else {
					System.out.println("V/" + tag + " : " + string + ", "
							+ exp.getMessage());
				}
			}

			if (fileLoggingEnabled) {
				writeLog(tag, string);
			}
		}
	}

	/**
	 * Warnings pass at the same levels as i.
	 */
	public static void w(String tag, String string) {

		if (currentLogLevel == LOG_LEVEL.LOG_LVL1
				|| currentLogLevel == LOG_LEVEL.LOG_LVL2) {
			if (loggingEnabled) {
				if ((Config.MODE == Config.RunningMode.ANDROID)) {
					android.util.Log.w(tag, string);
				} else {
					System.out.println("W/" + tag + " : " + string);
				}
			}
			if (fileLoggingEnabled) {
				writeLog(tag, string);
			}
		}
	}

	/**
	 * As with the other exception overloads, the file line leaves out the exception.
	 */
	public static void w(String tag, String string, Exception exp) {

		if (currentLogLevel == LOG_LEVEL.LOG_LVL1
				|| currentLogLevel == LOG_LEVEL.LOG_LVL2) {
			if (loggingEnabled) {
				if ((Config.MODE == Config.RunningMode.ANDROID)) {
					android.util.Log.w(tag, string, exp);
				} else {
					System.out.println("W/" + tag + " : " + string + ", "
							+ exp.getMessage());
				}
			}
			if (fileLoggingEnabled) {
				writeLog(tag, string);
			}
		}
	}
}
