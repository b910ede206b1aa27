/*
 * Finds, lists, deletes and installs files in one media directory, which is a folder under
 * external storage when that storage is mounted and the app's cache directory otherwise. getFiles,
 * deleteFiles and findFile choose the directory through hasSDCard, and only deleteFile falls back
 * from the external folder to the cache. findFile builds on getFiles. The two install methods
 * launch the system package installer with a file URI, and CopyAndInstallAPK first copies an asset
 * into the app's files directory. Errors are swallowed throughout, so callers get no failure
 * signal.
 */
package com.dalravel.tv.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileInfo {
    
    public static int MSG_OK = 0;
    public static int MSG_ERROR = 1;
    public static int MSG_NO_SDCARD = 2;
    public static int MSG_SDCARD_FULL = 3;
    public static int MSG_EMPTY = 4;
    
    /**
     * Appended directly to the external storage root string, so it needs its leading slash and no
     * trailing one.
     */
    public static String MEDIA_PATH = "/estream/media";
    
    /**
     * Only MEDIA_MOUNTED counts, so read-only mounted storage returns false and callers use the
     * cache directory instead.
     */
    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the absolute path of the first match, or null when nothing matches or the directory
     * is missing; fileName must be non-null whenever the directory has entries.
     */
    public static String findFile(Context ctx, String fileName) {
        String rvalue = null;
        List<File> files = getFiles(ctx);
        for (int i = 0; i < files.size(); i++) {
            String name = files.get(i).getName();
            // Compares the name with its last extension removed, so "intro.mp4" matches "intro"
            // (a name without a dot is compared whole); the match is exact and case-sensitive, and
            // the first hit wins.
            if (name.lastIndexOf(".") >= 0)
                name = name.substring(0, name.lastIndexOf("."));
            if (fileName.equals(name)) {
                rvalue = files.get(i).getAbsolutePath();
                break;
            }
        }
        
        return rvalue;
    }
    
    /**
     * Lists direct entries only, subdirectories included as entries; if listFiles returns null,
     * the resulting exception is caught and an empty list comes back.
     */
    public static List<File> getFiles(Context ctx) {
        List<File> files = new ArrayList<File>();
        try {
            File targetDir = null;
            if (hasSDCard()) {
                File root = Environment.getExternalStorageDirectory();
                targetDir = new File(root.toString() + MEDIA_PATH);
            } else {
                targetDir = ctx.getCacheDir();
            }
            if (targetDir.exists()) {
                File[] fals = targetDir.listFiles();
                for (int i = 0; i < fals.length; i++) {
                    files.add(fals[i]);
                }
            }
            
        } catch (Exception e) {
        }
        return files;
    }
    
    /**
     * Unlike findFile, fn must include the extension, since it is joined to the directory path
     * unchanged; the result of delete is not checked.
     */
    public static void deleteFile(Context ctx, String fn) {
        try{
            File targetFile = null;
            if (hasSDCard()) {
                File root = Environment.getExternalStorageDirectory();
                targetFile = new File(root.toString() + MEDIA_PATH + "/" + fn);
                
                System.out.println(targetFile);
                
                if (targetFile.exists()) {
                    targetFile.delete();
                } else {
                    // not on the SD card, fall back to the cache directory
                    targetFile = new File(ctx.getCacheDir().toString() + "/" + fn);

                    try {
                        if (targetFile.exists())
                            targetFile.delete();
                    } catch (Exception e) {
                    }
                }
            } else {
                targetFile = new File(ctx.getCacheDir().toString() + "/" + fn);
                
                System.out.println(targetFile);
                if (targetFile.exists())
                    targetFile.delete();
            }

        } catch (Exception e) {
        }

    }
    
    /**
     * Deletes only the directory's direct entries, and File.delete fails without notice on
     * non-empty subdirectories.
     */
    public static void deleteFiles(Context ctx) {
        try{
            File targetDir = null;
            if (hasSDCard()) {
                File root = Environment.getExternalStorageDirectory();
                targetDir = new File(root.toString() + MEDIA_PATH);
            } else {
                targetDir = ctx.getCacheDir();
            }
            if (targetDir.exists()) {
                File[] fals = targetDir.listFiles();
                for (int i = 0; i < fals.length; i++) {
                    fals[i].delete();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null fullName does nothing. FLAG_ACTIVITY_NEW_TASK lets the installer start from a
     * non-activity context.
     */
    public static void installApk(Context context, String fullName) {
        if (fullName != null) {
            File f = new File(fullName);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = "application/vnd.android.package-archive";
            intent.setDataAndType(Uri.fromFile(f), type);
            intent.putExtra("FromApkStore", true);
            context.startActivity(intent);
        }

    }
    
    /**
     * fileName names both the asset and the target in getFilesDir(), which is where openFileOutput
     * writes. An existing copy is reused without comparing contents, so a changed asset is not
     * recopied. Any exception abandons the install silently.
     */
    public static void CopyAndInstallAPK(Context ctx, String fileName)
	{
    	Intent intentInstall = new Intent();
    	// directory of the app's private files, where the APK is copied to
    	String apkPath = ctx.getFilesDir().toString();
    	String apkName = fileName;
    	File file = new File(apkPath, apkName); 
    	InputStream is = null;
    	FileOutputStream fos = null;
    	try 
    	{
    		// copy the APK out of the assets on first use
    		is = ctx.getAssets().open(fileName);
    		if (!file.exists()) 
    		{	
    			// private, then made readable by the chmod below (world-readable mode throws since N)
    			fos = ctx.openFileOutput(fileName,Context.MODE_PRIVATE);
    			int datasize;
                 byte[] buffer = new byte[512];
                 // Copies in 512-byte chunks until read returns -1 at end of stream.
                 while ((datasize = is.read(buffer)) > 0) {
                     fos.write(buffer, 0, datasize);
                 }
                 // Closing before the chmod flushes everything, so the permission change applies
                 // to the complete file.
                 fos.close();
                 is.close();
                 // make the copied APK readable by the package installer (rw-r--r--)
                 String commands = "chmod 644"+" "+apkPath+"/"+apkName;
                 Constants.runCommand(commands);
             }
             intentInstall.setAction(Intent.ACTION_VIEW);
             intentInstall.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
             intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
             ctx.startActivity(intentInstall);
    	} 
    	catch (Exception e) 
    	{			
    		
    	}
    	finally
    	{
    		// Closes whatever is still open, including the asset stream when the file already
    		// existed. Closing the already-closed streams again has no effect.
    		try {
    			if (fos != null) fos.close();
    			if (is != null) is.close();
    		} catch (Exception e) {
    		}
    	}
	}
    
}
