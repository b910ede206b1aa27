/*
 * Downloads URL contents into named files and returns File objects for them. Files go under
 * /estream/ on external storage if it was mounted when the single instance was created, and into
 * the app's private files directory otherwise. Downloads to external storage skip files that
 * already exist and first prune the directory when it holds over 40 MB or free space is under 10
 * MB; private downloads always overwrite. ProgressListener receives a percentage while data
 * arrives, -1 on success and -2 on failure.
 */
package com.dalravel.tv.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Comparator;

public class FileApkUtil {
    public static final String APP_DIR = "/estream/";
    private Context mCtx;
    
    /**
     * MB is 2^20 bytes, so CACHE_SIZE is 41943040 bytes and FREE_SIZE is 10485760 bytes.
     */
    private static final double MB = 1048576;
    private static final double CACHE_SIZE = 40 * MB;
    private static final double FREE_SIZE = 10 * MB;
    public String mAppPath;
    
    private static FileApkUtil instance;
    /**
     * The first context passed in is kept for the life of the process, and so is the storage
     * choice made with it.
     */
    public static FileApkUtil getInstance(Context ctx) {
        if(instance == null) {
            instance = new FileApkUtil(ctx);
        }
        return instance;
    }
    
    private FileApkUtil(Context ctx) {
        mCtx = ctx;
        initPath();
    }
    
    private boolean hasSDCard() {  //是否安装了SD卡 
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }      
    
    private void initPath() {
        if(hasSDCard()) {
            mAppPath = Environment.getExternalStorageDirectory().getPath()+APP_DIR;
            new File(mAppPath).mkdirs();
        } else {
            mAppPath = null;
        }
    }
    
    /**
     * @param url
     * @return null if url is null
     */
    public File getFile(String url) {
        // Returns a File for the name without checking that it exists.
        if(url == null) return null;
        
        File file = null;
        if(mAppPath == null) {
            file = getFileMemory(url);
        } else {
            file = getFileSDCard(url);
            if(file == null) {
                file = getFileMemory(url);
            }
        }
        return file;
    }
    
    private File getFileMemory(String url) {
        if(url == null) return null;
        // getFileStreamPath resolves a plain name inside the private files directory and throws
        // IllegalArgumentException if the name contains a path separator.
        return mCtx.getFileStreamPath(url);
    }
    
    private File getFileSDCard(String url) {
        if(mAppPath == null) return null;
        return new File(mAppPath, url);
    }
    
    /**
     * save url data to dir, if yet exists, don't need recreate. 
     * Without SD card, saves to the app's files dir.
     * @param url
     * @param name
     * @return if return false maby create file failed !! 
     */
    public boolean saveUrl(String url, String name, ProgressListener listener) {
        boolean result;
        
        if (url == null || name == null) {
            result = false;
        } else {
            if (mAppPath == null) {
                result = saveUrlMemory(url, name, listener);
            } else {
                result = saveUrlSDCard(url, name, listener);
            }
        }
        return result;
    }
    
    private boolean saveUrlMemory(String url, String name, ProgressListener listener) {
        boolean result;
        if(url == null || name == null) {
            result = false;
        } else {
            InputStream in = null;
            OutputStream out = null;
            try {
                URL u = new URL(url);
                URLConnection conn = u.openConnection();
    
                in = conn.getInputStream();
                byte[] temp = new byte[1024];
                int contentLength = 0;
                int allContentLength = conn.getContentLength();
    
                // MODE_PRIVATE truncates an existing file, so this path always downloads again.
                out = mCtx.openFileOutput(name, Context.MODE_PRIVATE);
                int len = 0;
                while ((len = in.read(temp)) != -1) {
                	out.write(temp, 0, len);
                    contentLength += len;
                    if (listener != null && allContentLength > 0) {
                        // Example: 2621440 of 5242880 bytes gives 50. The 100L keeps the product
                        // in long arithmetic, since in int it would overflow past about 21 MB.
                        // When the length is unknown (-1), no percentages are sent, only the final
                        // -1.
                        listener.onProgress((int) (contentLength * 100L / allContentLength));
                    }
                }
                out.close();
                in.close();
                result = true;
                if (listener != null) {
                    listener.onProgress(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Closes whatever streams were opened before the failure; errors while closing are
                // ignored.
                close(in);
                close(out);
                if (listener != null) {
                    listener.onProgress(-2);
                }
                result = false;
            }
        }
        return result;
    }
    
    private boolean saveUrlSDCard(String url, String name, ProgressListener listener) {
        boolean result;
        if(mAppPath == null) {
            result = false;
        } else {
            if(url == null || name == null) {
                result = false;
            } else {
                // Pruning runs before the existence check, so it may delete the very file
                // requested, which is then downloaded again.
                removeCache();
                File file = new File(mAppPath, name);
                if(file.exists()) {
                    // An existing file counts as success, with no progress callbacks at all.
                    result = true;
                } else {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        file.createNewFile();
                        
                        URL u = new URL(url);
                        URLConnection conn = u.openConnection();
            
                        in = conn.getInputStream();
                        byte[] temp = new byte[1024];
                        int contentLength = 0;
                        int allContentLength = conn.getContentLength();
            
                        out = new FileOutputStream(file);
                        int len = 0;
                        while ((len = in.read(temp)) != -1) {
                        	out.write(temp, 0, len);
                            contentLength += len;
                            if (listener != null && allContentLength > 0) {
                                listener.onProgress((int) (contentLength * 100L / allContentLength));
                            }
                        }
                        out.close();
                        in.close();
                        result = true;
                        if (listener != null) {
                            listener.onProgress(-1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        close(in);
                        close(out);
                        // a partial file would pass for a finished download next time
                        file.delete();
                        if (listener != null) {
                            listener.onProgress(-2);
                        }
                        result = false;
                    }
                }                
            }
        }
        return result;
    }
    
    /**
     * Swallows errors from close so that cleanup in the catch blocks can continue.
     */
    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (Exception e) {
        }
    }
    
    private File getParentDir() {
        if(mAppPath != null) {
            return new File(mAppPath);
        } else {
            // Used only when no external storage was mounted when the instance was created.
            return new File(mCtx.getFilesDir().getAbsolutePath());
        }
    }
    
    /**
     * 使用磁盘空间已经大于 最大可缓存空间，已经有到了预留空间了【剩余空间小于空闲空间】
     */
    private void removeCache() {
        File dir = getParentDir();
        File[] files = dir.listFiles();
        if(files == null || files.length == 0) return;
        
        int cacheSize = 0;
        for(int i=0; i<files.length; i++) {
            // Adds up the length of each direct entry; a subdirectory's length does not include
            // its contents.
            cacheSize += files[i].length();
        }
        
        if(cacheSize > CACHE_SIZE || FREE_SIZE > getFreeSpace()) {//use more than max cache or less than space
            // Example: 10 files give (int)(4 + 1) = 5, so the five oldest are deleted; a single
            // file gives (int)1.4 = 1, so it is deleted.
            int removeFactor = (int)(0.4 * files.length + 1);
            Arrays.sort(files, new FileLastModifiedSort());
            for(int i = 0; i < removeFactor; i++){
                files[i].delete();
            }            
        }
    }
    
    private int getFreeSpace() {
        File parentDir = getParentDir();
        StatFs stat = new StatFs(parentDir.getAbsolutePath());
        // Available blocks times block size, in bytes. A cast from double to int saturates, so any
        // amount above Integer.MAX_VALUE reads as Integer.MAX_VALUE, which still exceeds
        // FREE_SIZE.
        double sdFreeBytes = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize());
        return (int)sdFreeBytes;
    }
    
    class FileLastModifiedSort implements Comparator<File> {
        /**
         * Orders by ascending modification time, so the oldest files come first and are the ones
         * removeCache deletes.
         */
        public int compare(File arg0, File arg1) { 
            if(arg0.lastModified() > arg1.lastModified()) {
                return 1;
            } else if(arg0.lastModified() == arg1.lastModified()){
                return 0;
            } else {
                return -1;
            }
        }
    }
    
    /**
     * Receives 0 to 100 while downloading, -1 when finished and -2 on failure.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }
}
