package com.draviria.monsterpark;

import android.app.Application;

import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

/**
 * Reports go to formUri; the logcat arguments keep the last 200 lines with timestamps, filtered to
 * lines containing com.draviria.crashreport.
 */
@ReportsCrashes(formKey = "",
formUri = MPApplication.SERVER_LOGGER_URL, customReportContent = {
		ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
		ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA,
		ReportField.STACK_TRACE, ReportField.LOGCAT},
		logcatArguments = { "-t", "200", "-v", "time", "|", "grep", "com.draviria.crashreport" })
public class MPApplication extends Application {

	public static final String SERVER_LOGGER_URL = "https://crash-logger.example/mc/logger/log";
}
