/*
 * Stores a list of AndroidVideoCaptureDevice objects in a file under StorageManager's cache
 * directory using Java object serialization, and reads the list back. Both getStorageEntities and
 * saveList2SDCard find the file through getFile, which creates it empty when it is missing.
 * Failures are printed, logged through ECLogger and swallowed, never thrown. A read that fails
 * yields null, and a write that fails gives the caller no signal.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.core.storage.StorageManager;
import com.yuntongxun.ecsdk.core.logging.ECLogger;
import com.yuntongxun.ecsdk.core.voip.AndroidVideoCaptureDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class CacheCaptureDeviceUtil {


    /**
     * Joins the cache path and the name with the platform separator, so "devices" becomes
     * "<cache>/devices". If creating the file fails, the error is only printed and the File is
     * still returned, so opening it later fails inside the caller's catch block.
     */
    public static File getFile(String fileName) {
        String fileAbsolutePath = StorageManager.getCachePath()+File.separator+fileName;
        File file = new File(fileAbsolutePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;

    }

    /**
     * Returns null when anything goes wrong. That includes a file getFile has just created empty,
     * because ObjectInputStream reads a stream header in its constructor and hits end of file. The
     * cast checks only that the object is a List, not the type of its elements.
     */
    @SuppressWarnings("unchecked")
    public static List<AndroidVideoCaptureDevice> getStorageEntities(String fileName) {
        List<AndroidVideoCaptureDevice> entitiesList = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            File f = getFile(fileName);
            fis = new FileInputStream(f.toString());
            ois = new ObjectInputStream(fis);
            entitiesList = (List<AndroidVideoCaptureDevice>) ois.readObject();
            ECLogger.debug("ECDeviceSDK","getStorageEntities SUCCESS" + (entitiesList!=null?entitiesList.size():0));
        } catch (Exception e) {
            e.printStackTrace();
            ECLogger.error("ECDeviceSDK","getStorageEntities get exception");
        } finally {
            // Each close has its own try, so a failure closing the object stream does not skip
            // closing the file stream. Closing the object stream also closes the file stream it
            // wraps, which makes the second close a no-op.
            try {
                if (ois != null) {
                    ois.close();
                    ECLogger.debug("ECDeviceSDK","getStorageEntities objectInputStream close...");
                }
            } catch (IOException e) {
                e.printStackTrace();
                ECLogger.error("ECDeviceSDK","getStorageEntities get exception1");
            }
            try {
                if (fis != null) {
                    fis.close();
                    ECLogger.debug("ECDeviceSDK","getStorageEntities fileInputStream close...");
                }
            } catch (IOException e) {
                e.printStackTrace();
                ECLogger.error("ECDeviceSDK","getStorageEntities get exception2");
            }
        }
        return entitiesList;
    }

    public static void saveList2SDCard(List<AndroidVideoCaptureDevice> list, String fileName) {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            File f = getFile(fileName);
            // FileOutputStream truncates the existing file, so each save replaces the previous
            // list instead of appending to it.
            fileOutputStream = new FileOutputStream(f.toString());
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(list);
            ECLogger.debug("ECDeviceSDK","saveList2SDCard SUCCESS" + (list!=null?list.size():0));
        } catch (Exception e) {
            e.printStackTrace();
            ECLogger.error("ECDeviceSDK","saveList2SDCard get exception1");
        } finally {
            try {
                // The object stream is closed first because closing it flushes its buffered
                // serialized bytes into the file stream; closing the file stream first would lose
                // them.
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                    ECLogger.debug("ECDeviceSDK","saveList2SDCard objectOutputStream close...");
                }
            } catch (IOException e) {
                e.printStackTrace();
                ECLogger.error("ECDeviceSDK","saveList2SDCard get exception2");
            }
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                    ECLogger.debug("ECDeviceSDK","saveList2SDCard fileOutputStream close...");
                }
            } catch (IOException e) {
                e.printStackTrace();
                ECLogger.error("ECDeviceSDK","saveList2SDCard get exception3");
            }
        }
    }
}
