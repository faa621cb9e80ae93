/*
 * States read by PriorityIntentService's worker before each queued intent. Starting a worker,
 * including for a RESUME, sets RUNNING again.
 */
package com.draviria.services;

/**
 * Whether a PriorityIntentService's worker keeps taking queued intents (RUNNING) or stops after
 * the current one (EXIT).
 */
public enum ServiceState {
	RUNNING, EXIT
}
