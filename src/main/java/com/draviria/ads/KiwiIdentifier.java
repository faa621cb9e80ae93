/*
 * Returns a per-install identifier made of kiwi- plus a random UUID, writing it to a file on first
 * use and keeping it in a static field. The file lives under Utility.getRootDir() when
 * WRITE_EXTERNAL_STORAGE is granted, and in the app's files directory otherwise.
 */
package com.draviria.ads;

import android.content.Context;
import android.content.pm.PackageManager;

import com.draviria.ads.events.EventManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class KiwiIdentifier {
    private final static String IDENTIFIER = "IDENTIFIER";

    private static String sID = null;

    /**
     * Synchronized so that only one thread can create the file. Any failure leaves sID null, which
     * becomes unknown and is then kept, so later calls return unknown without trying again.
     */
    public synchronized static String id(Context context) {
        if (sID == null) {
            File identifierFile = getIdentifierFile(context);
            try {
                if (!identifierFile.exists()) {
                    writeIdentifierFile(identifierFile); 
                }
                sID = readIdentifierFile(identifierFile);
            } catch (Exception e) {
                if(AdConfig.DEBUG){
                    e.printStackTrace();
                }
                EventManager.logExceptionEvent(e, false, 0);
            }
        }

        if(sID == null){
            sID = "unknown";
        }
        return sID;
    }

    /**
     * The location depends on the permission at call time, so a change in the permission points to
     * another file and can give a different id.
     */
    public static File getIdentifierFile(Context context) {
        File idfr;
        if(checkWriteExternalPermission(context)){
            File file = Utility.getRootDir();
            idfr = new File(file, IDENTIFIER);
        }
        else{
            idfr =  new File(context.getFilesDir(), IDENTIFIER);
        }
        return idfr;
    }
    
    private static boolean checkWriteExternalPermission(Context context) {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        int res = context.checkCallingOrSelfPermission(permission);
        boolean result = res == PackageManager.PERMISSION_GRANTED ? true : false;
        return result;
    }

    private  static String readIdentifierFile(File idfr) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(idfr, "r");
        // Reads the whole file; in the writer's format that is 41 bytes, five for the prefix and
        // 36 for the UUID.
        byte[] bytes = new byte[(int) raf.length()];
        raf.readFully(bytes);
        raf.close();
        return new String(bytes);
    }

     private static void writeIdentifierFile(File idfr) throws IOException {
        FileOutputStream out = new FileOutputStream(idfr);
        String idSuffix = UUID.randomUUID().toString();
        String idPrefix= "kiwi-";
        String id = idPrefix + idSuffix;
        out.write(id.getBytes());
        out.close();
    }
}
