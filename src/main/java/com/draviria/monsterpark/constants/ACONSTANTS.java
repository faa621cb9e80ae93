/*
 * Holds static constants for the game's log tag and storage locations. The storage paths are built
 * once, when the class loads, from Config values and the device's external-storage and data
 * directories.
 */
package com.draviria.monsterpark.constants;

import android.os.Environment;

import com.draviria.general.Config;

public class ACONSTANTS
{
    public static String GAME_TAG = "MONSTER_CASTLE";  //name of this game
    public static final String RELATIVE_PATH = Config.APP_ROOT_DIR;  // path relative to internal/external mem root

    public static final String STORAGE_APP_DATA = Environment.getExternalStorageDirectory() + "/Android/data/" + Config.APP_PACKAGE_NAME;
    /**
     * Equals STORAGE_APP_DATA followed by "/files/assets/".
     */
    public static final String STORAGE_PATH = Environment.getExternalStorageDirectory() + "/Android/data/" + Config.APP_PACKAGE_NAME + "/files/assets/";
    public static boolean DISABLE_DM = false;

    // storage roots
    public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String INTERNAL_MEM_ROOT = Environment.getDataDirectory().getAbsolutePath();
}
