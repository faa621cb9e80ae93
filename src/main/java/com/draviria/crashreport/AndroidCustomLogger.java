/*
 * Gathers crash context for ACRA error reports and Crittercism. A one-time static init installs
 * ACRA, a bounded in-memory log buffer and the default uncaught-exception handler. After that, the
 * singleton's methods add custom key-value data, buffer log lines and report handled exceptions.
 * All state is static, so every instance shares the buffer, the initialised flag and the custom
 * handler. Most methods do nothing until init has run, but the Crittercism calls depend only on
 * Config.MODE.
 */
package com.draviria.crashreport;

import android.app.Application;

import com.crittercism.app.Crittercism;
import com.draviria.crashreport.CircularBuffer;
import com.draviria.util.Config;

import org.acra.ACRA;
import org.acra.ErrorReporter;

import java.util.List;

public class AndroidCustomLogger implements ICustomLogger {
	/**
	 * Created by init with DEFAULT_SIZE entries; it stays null before init, which getBulkLog
	 * treats as no logs.
	 */
	private static CircularBuffer<String> logBuffer;
	public static final String DEFAULT_TAG = "Log";
	public static final String CUSTOM_LOG_TAG = "CUSTOM_LOG";
	private static final int DEFAULT_SIZE = 200;
	private static AndroidCustomLogger customLogger;
	/**
	 * Set once init has run; it blocks repeat setup and gates most methods.
	 */
	private static boolean acraInitialzed = false;	
	public static ICustomExceptionHandler customExceptionHandler;
	public static final String USER_ID_TAG = "user_id";
	public static final String LEVEL_TAG = "level";
	public static final String PAYER_FLAG_TAG = "payer_flag";
	public static final String GAME_ID_TAG = "game_id";
	public static final String LOG_EVENT_TAG = "log_event";
	
	/**
	 * Lazily creates the shared instance on first call.
	 */
	public static AndroidCustomLogger getInstance() {
		if(customLogger==null) {
			customLogger = new AndroidCustomLogger();
		}
		
		return customLogger;
	}
	
	public static void init(Application app, String url, ICustomExceptionHandler customHandler) {
		// A second call is ignored entirely, even with a different url or handler.
		if(!acraInitialzed) {
			logBuffer = new CircularBuffer<String>(DEFAULT_SIZE);
			
			//Enable ACRA
			ACRA.init(app);
			getInstance().setEventType(LogEventType.UNCAUGHT_EXCEPTION);
			Thread.setDefaultUncaughtExceptionHandler(ErrorReporterWrapper.getInstance());
			acraInitialzed = true;
			
			//Set the admin url
			if(url!=null) {
				getInstance().setServerUrl(url);
			}
			
			//Set the custom handler
			if(customHandler != null) {
				getInstance().setCustomExceptionHandler(customHandler);
			}
			
				
		}
	}
	
	public static void init(Application app, String url) {
		init(app, url, null);
	}
	
	public static void init(Application app) {
		init(app, null, null);
	}
	/**
	 * Log the Key-value pair to log server
	 * @param key
	 * @param value
	 */
	public void logKeyValuePair(String key, String value) {
		
		if(acraInitialzed) {
			try{ 
				// Any exception from ACRA is swallowed, so a failed put is silently lost.
				ErrorReporter.getInstance().putCustomData(key, value); 
			}
			catch(Exception e) {
				return;
			}
		}
		
	}

	/**
	 * Log a Message with a tag to a circular-buffer
	 * 
	 * @param tag
	 * @param message
	 */
	public void log(String tag, String message) {
		if(acraInitialzed) {
			
			String logMessage = message;
			// Only non-default tags are prefixed: tag "Net" with "timeout" buffers "Net: timeout",
			// while tag "Log" buffers just "timeout".
			if (!DEFAULT_TAG.equals(tag)) {
				logMessage = tag + ": " + message;
			}
			if(logBuffer != null)
				logBuffer.add(logMessage);
		}		
	}

	/**
	 * Log a message to a circular-buffer
	 * @param message
	 */
	public void log(String message) {
		if(acraInitialzed) {
			getInstance().log(DEFAULT_TAG, message);
		}		
		// The breadcrumb is left even before init, whenever Config.MODE is ANDROID.
		leaveBreadCrumbs(message);
	}
	
	/**
	 * Get all buffered logs sent by different modules
	 */
	public String getBulkLog() {
		String bulkLog = "";
		if(logBuffer==null) {
			return bulkLog;
		}
		
		List<String> logList = logBuffer.toList();
		for(String log:logList) {
			// Each entry is preceded by a carriage return, so entries "a" and "b" give "\ra\rb",
			// with a leading separator.
			bulkLog += "\r" + log;
		}
	
		return bulkLog;
		
	}

	/**
	 * Initializes Custom Data to be sent to
	 * Error receiving server.
	 * 
	 * This can have user-id, level and payer flag 
	 * 
	 * @param userId
	 * @param userLevel
	 * @param payerFlag
	 */
	public void initCustomData(String userId, String userLevel, String payerFlag) {
		if(acraInitialzed) {
			getInstance().logKeyValuePair(USER_ID_TAG, userId);
			getInstance().logKeyValuePair(LEVEL_TAG, userLevel);
			getInstance().logKeyValuePair(PAYER_FLAG_TAG, payerFlag);
		}		
	}
	
	/**
	 * log user_id
	 * 
	 * @param userId
	 */
	public void setUserId(String userId) {
		if(acraInitialzed) {
			getInstance().logKeyValuePair(USER_ID_TAG, userId);
			}		
	}
	
	
	public void setEventType(LogEventType eventType) {
		if(acraInitialzed) {
			getInstance().logKeyValuePair(LOG_EVENT_TAG, eventType.name());
			}		
	}
	
	public void setCustomExceptionHandler(ICustomExceptionHandler customExceptionHandler) {
		AndroidCustomLogger.customExceptionHandler = customExceptionHandler;
	}
	
	public void handleException(Throwable throwable) {
		if(acraInitialzed) {
			// Reporting goes through ErrorReporterWrapper, the same object init installs as the
			// default uncaught-exception handler.
			ErrorReporterWrapper.getInstance().handleException(throwable);
		}
		if(Config.RunningMode.ANDROID.equals(Config.MODE)) {
			// enable Crittercism only for Android
			Crittercism.logHandledException(throwable);
		}
	}
	
	public void handleException(Throwable throwable, int delay) {
		if(acraInitialzed) {
			// The report is deferred to a timer thread that fires after delay milliseconds; see
			// SendLogTimer.
			new SendLogTimer(throwable, delay);
		}		
	}
	
	public void handleException(Throwable throwable, LogEventType logEvent) {
		if(acraInitialzed) {
			// The event type is set first so it is already in the custom data when the report is
			// sent.
			setEventType(logEvent);
			handleException(throwable);
		}		
	}
	
	public void setServerUrl(String url) {
		ACRA.getConfig().setFormUri(url);	
	}
	
	private void leaveBreadCrumbs(String breadcrumb) {
		if(Config.RunningMode.ANDROID.equals(Config.MODE)) {
			// enable Crittercism only for Android
			Crittercism.leaveBreadcrumb(breadcrumb);
		}
	}
	
	public static void setAcraEnabled(boolean value) {
		if(acraInitialzed) {
			ErrorReporter.getInstance().setEnabled(value);
			ACRA.getErrorReporter().setEnabled(value);			
		}		
	}
	
}
