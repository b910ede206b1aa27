/*
 * Appends a signed query to a URL. The key is md5.gen applied to the keyword, the current Unix
 * time in hex and the URL path, and hextime is that time. createFull pulls the path out of the
 * full URL and calls create. getKey and getHextime return the values from the most recent call.
 */
package com.dalravel.tv.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class CdnUtil {

    private URI uri;
    private Date datenow;
    private String keyword = "CDN_SECRET_PLACEHOLDER";
    private String hextime;
    private String key;
    private MD5 md5;
    
    public String getKey() {
        return key;
    }

    public String getHextime() {
        return hextime;
    }

    /**
     * create full url  
     */
    public String createFull(String str) {
    	String result = null;
    	if(str != null) {
	        int pos = str.indexOf("//");
	        if(pos != -1) {
		        String now = str.substring(pos+2);
		        pos = now.indexOf("/");
		        String path = now.substring(pos);
		        String param = create(path);
		        if(param != null) {
		        	result = str + param;
		        }
	        }       
    	}
    	return result;
    }    
    

    /**
     * 根据传递过来的http实际路径，例如"/20120612/f675fc9b441c4fbf96b58d389af502b0.flv"
     * 计算其访问CDN加密串
     */
    private String create(String str) {
    	if(md5 == null) {
    		md5 = new MD5();
    	}
        datenow = new Date();
        // Whole seconds since the epoch in lowercase hex, for example 4096 seconds gives "1000".
        long now = datenow.getTime()/1000;
        hextime = Long.toHexString(now);
        try {
            uri = new URI(str);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
        // getPath drops any query or fragment, so only the path part is signed.
        String temp = keyword+hextime+uri.getPath();
        key = md5.gen(temp);
        return "?key=" + key + "&hextime=" +hextime;
    }
    
    private String getMD5(String val) {
        MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
        
        md5.update(val.getBytes());
        byte[] m = md5.digest();
        return getString(m);
    }
    
    private String getString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < b.length; i ++) {
            sb.append(b[i]);
        }
        return sb.toString();
    }
}
