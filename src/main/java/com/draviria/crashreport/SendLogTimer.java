/*
 * Reports an exception to ErrorReporterWrapper, and to Crittercism in Android mode, once after a
 * delay on a Timer thread. The log event type is set to REQUEST_FROM_SERVER at construction, not
 * when the task fires.
 */
package com.draviria.crashreport;

import com.crittercism.app.Crittercism;
import com.draviria.util.Config;

import java.util.Timer;
import java.util.TimerTask;

public class SendLogTimer
{
	Timer timer;

	public SendLogTimer(int duration) {
		timer = new Timer();
		// Although the task is scheduled to repeat every duration milliseconds, it cancels the
		// timer after its first run, so it reports once.
		timer.schedule(new Task(), duration, duration);
		AndroidCustomLogger.getInstance().setEventType(LogEventType.REQUEST_FROM_SERVER);
	}
	
	public SendLogTimer(Throwable throwable, int duration) {
		timer = new Timer();
		timer.schedule(new Task(throwable), duration, duration);
		AndroidCustomLogger.getInstance().setEventType(LogEventType.REQUEST_FROM_SERVER);
	}

	private class Task extends TimerTask
	{
		Throwable throwable = null;
		
		public Task() {
			super();			
		}
		
		public Task(Throwable throwable) {
			super();
			this.throwable = throwable;
		}
		
		public void run()
		{
			// A task built with the no-argument constructor passes a null throwable here.
			ErrorReporterWrapper.getInstance().handleException(throwable);
			if(Config.RunningMode.ANDROID.equals(Config.MODE)) {
				// enable Crittercism only for Android
				Crittercism.logHandledException(throwable);
			}
			timer.cancel(); 
		}
	}
}
