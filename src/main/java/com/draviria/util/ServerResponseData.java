package com.draviria.util;

/**
 * Server response timings for a metrics event. The game builds it empty (nothing measured), and
 * EventManager.logMetricsEvent then reports no server timing.
 */
public class ServerResponseData {
}
