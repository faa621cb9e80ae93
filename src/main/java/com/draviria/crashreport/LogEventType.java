/*
 * Labels what triggered a crash report: a crash, a server request or an in-app purchase.
 */
package com.draviria.crashreport;

/**
 * Why a report was sent; it travels with the report as custom data "log_event".
 */
public enum LogEventType {
	UNCAUGHT_EXCEPTION, REQUEST_FROM_SERVER, IN_APP_PURCHASE
}
