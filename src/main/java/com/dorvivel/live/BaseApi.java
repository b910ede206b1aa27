/*
 * Base for HTTP API calls: each subclass builds its own FinalHttp request in execute and reports
 * results through the ApiCallBack given at construction. Helpers write any serializable object to
 * a file path and read it back, and parse JSON replies into a given class with Gson, reading dates
 * as millisecond timestamps. The helpers print failures and return false or null instead of
 * throwing.
 */
package com.dorvivel.live;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

import net.tsz.afinal.FinalHttp;

public abstract class BaseApi {
	
	protected FinalHttp http;
	/**
	 * May be null; LiveListApi and ScheduleApi check it before each call.
	 */
	protected ApiCallBack callBack;
	
	public BaseApi(ApiCallBack callBack){
		this.callBack = callBack;
	}
	
	public abstract void execute();
	
	protected boolean writeObject(String path, Object obj){
		ObjectOutputStream oos = null;
		try {
			// The object must be Serializable, or writeObject throws NotSerializableException, an
			// IOException, and false is returned.
			oos = new ObjectOutputStream(new FileOutputStream(path));
			oos.writeObject(obj);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}finally{
			if(oos != null){
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	protected Object readObject(String path){
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(path));
			// Returns null when the file is missing or unreadable, or when its class is unknown.
			return ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}finally{
			if(ois != null){
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	protected Object parseJson(String str, Class<? extends Object> clazz){
	    Object result = null;
	    // A null body returns null, and so does malformed JSON, since Gson's syntax errors extend
	    // JsonParseException.
	    if(str != null){
            try {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.registerTypeAdapter(Date.class,
                        new DateDeserializerUtils())
                        .setDateFormat(DateFormat.LONG).create();
                result = gson.fromJson(str, clazz);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
	    return result;
    }
	
	// Dates are sent as millisecond timestamps
	class DateDeserializerUtils implements JsonDeserializer<Date> {  
	  
	    @Override  
	    public Date deserialize(final JsonElement jsonElement,  
	            final Type typeOfT,  
	            final JsonDeserializationContext context)  
	            throws JsonParseException {  
	        // For example, 1000 becomes one second after the epoch; a non-primitive element
	        // throws.
	        return new Date(jsonElement.getAsJsonPrimitive().getAsLong());  
	    }  
	}  

}
