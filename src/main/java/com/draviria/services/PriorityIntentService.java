/*
 * Queues incoming intents and drains them on one background thread per service instance.
 * onStartCommand either queues an intent or, for a RESUME, bumps generation and starts a fresh
 * worker. Each worker captures the generation it started with and exits once that no longer
 * matches, so only the newest worker keeps draining. The queue, state and pause time are static
 * and shared by all subclasses; worker, generation and lastStartId are guarded by the instance
 * lock.
 */
package com.draviria.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Like an IntentService, but the intents wait in a priority queue (extra PRIORITY, higher first,
 * otherwise first come first served) and one worker thread hands them to onHandleIntent in turn.
 * Setting state to EXIT stops the worker after its current intent; a RESUME DownloadTask starts a
 * new worker that first waits pauseTimeInMillis. The service stops when the queue is empty.
 */
public abstract class PriorityIntentService extends Service {
	public static final String PRIORITY = "kiwi_intent_priority";

	/** Created with the first service; entries hold a Message whose obj is the intent. */
	protected static PriorityBlockingQueue<FifoEntry> priorityMsgQueue;
	protected static volatile ServiceState state = ServiceState.RUNNING;
	protected static volatile int pauseTimeInMillis = 0;

	private final String name;
	private Thread worker;
	private int generation;
	private int lastStartId;

	public PriorityIntentService(String name) {
		this.name = name;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (PriorityIntentService.class) {
			if (priorityMsgQueue == null) {
				// The override lets callers remove a queued message by its Message as well as by
				// its FifoEntry.
				priorityMsgQueue = new PriorityBlockingQueue<FifoEntry>() {
					// Entries are also removed by their message.
					@Override
					public boolean remove(Object o) {
						for (FifoEntry entry : this) {
							if (entry == o || entry.getEntry() == o) {
								return super.remove(entry);
							}
						}
						return false;
					}
				};
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (this) {
			lastStartId = startId;
			// A RESUME always starts a new worker, even if one is running. The old worker stops at
			// its next generation check.
			if (intent != null && DownloadTask.isResume(intent)) {
				generation++;
				startWorker(pauseTimeInMillis);
				// The pause is reset after use, so only the first resume after a pause waits.
				pauseTimeInMillis = 0;
			} else {
				if (intent != null) {
					Message msg = Message.obtain();
					msg.obj = intent;
					msg.arg1 = startId;
					msg.arg2 = intent.getIntExtra(PRIORITY, 0);
					priorityMsgQueue.add(new FifoEntry(msg));
				}
				// No worker starts while EXIT is set, so the intent stays queued until a RESUME
				// arrives.
				if (worker == null && state != ServiceState.EXIT) {
					startWorker(0);
				}
			}
		}
		return START_NOT_STICKY;
	}

	private void startWorker(final int pauseMillis) {
		state = ServiceState.RUNNING;
		final int myGeneration = generation;
		worker = new Thread(name) {
			@Override
			public void run() {
				try {
					if (pauseMillis > 0) {
						Thread.sleep(pauseMillis);
					}
					while (true) {
						FifoEntry entry;
						synchronized (PriorityIntentService.this) {
							// This is checked under the instance lock, so a stale worker cannot
							// take an entry after a newer worker has started.
							entry = state == ServiceState.EXIT || myGeneration != generation ? null
									: priorityMsgQueue.poll();
							if (entry == null) {
								if (myGeneration == generation) {
									worker = null;
									if (state != ServiceState.EXIT) {
										// Under EXIT, stopSelf is not called, so the service stays
										// alive for a later RESUME.
										stopSelf(lastStartId);
									}
								}
								return;
							}
						}
						Intent intent = (Intent) entry.getEntry().obj;
						if (intent != null) {
							// The intent is handled outside the lock, so new intents can be queued
							// while one is being processed.
							onHandleIntent(intent);
						}
					}
				} catch (InterruptedException e) {
					synchronized (PriorityIntentService.this) {
						// Only the current worker clears the field, so an interrupted stale thread
						// cannot drop a newer worker's reference.
						if (myGeneration == generation) {
							worker = null;
						}
					}
				}
			}
		};
		worker.start();
	}

	/** Runs on the worker thread, one queued intent at a time. */
	protected abstract void onHandleIntent(Intent intent);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
