package com.draviria.monsterpark;

import android.os.Debug;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.draviria.Log.Log;
import com.draviria.events.EventManager;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.util.Constants;
import com.draviria.util.Utilities;

import java.io.IOException;

/**
 * Handles uncaught exceptions that are thrown by the Game.
 * Outside production it makes a heap dump on memory and GDX runtime errors,
 * then logs the exception event.
 * 
 * When exit is set, the session end is registered as a crash and the
 * previous default exception handler is called afterwards.
 */
public class MCExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
    private boolean exit;
    private boolean prodEnv;
    
    public MCExceptionHandler(boolean exit, boolean prodEnv) {
        this.exit = exit;
        // Captured when the handler is built, so it must be constructed before it is installed as
        // the default; otherwise it would capture and call itself.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.prodEnv = prodEnv;
    }

    public void uncaughtException(Thread t, Throwable e) {
        String stack = Utilities.stackToString(e);
        Log.w("DEBUG", "Caught Exception: " + e.getClass().getName());
        Log.w("DEBUG", "Stack Trace: " + stack);

        // Only dump this on dev builds
        if (!prodEnv && (e.getClass().equals(OutOfMemoryError.class) ||
           e.getClass().equals(GdxRuntimeException.class))) {
            try {
                Debug.dumpHprofData("/sdcard/dump.hprof");
            } catch (IOException e1) {
                e1.printStackTrace();
            } // end try
        }
        // Logged on every call, whether or not exit is set, so a handler built with exit false
        // only records the exception and lets the thread end.
        EventManager.logExceptionEvent(e, true, UserResource.getInt(ResourceType.LEVEL));
        
        if(!exit){
        	return;
        }
        
        // Short pause before registering the close with the crash mode
        try {
            // Gives the exception event logged above a second to go out before the crash close is
            // recorded.
            Thread.sleep(1000L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        registerGameClosed();

        // Hand the exception on to the previous default handler
        defaultUncaughtExceptionHandler.uncaughtException(t, e);
    }
    
    /**
     * Logs the session length with the crash close mode and forces a final server sync.
     */
    public void registerGameClosed() {
        EventManager.logSessionLengthEvent(Game.getSessionLength(), 
        		Constants.GAME_CLOSE_MODE.CRASH.toString(), UserResource.getInt(ResourceType.LEVEL));
        // Sync is skipped when no sync manager exists yet, e.g. a crash during start-up.
        if (Game.serverSyncManager != null) {
        	// Batch mode is turned off first so the forced sync sends at once.
        	Game.serverSyncManager.setForcedBatchMode(false);
        	Game.serverSyncManager.forceSync();
        }
    }
}
