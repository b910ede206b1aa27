/*
 * Activation-code screen: the confirm button sends a GET request built from the device MAC and the
 * typed code. The JSON reply either broadcasts "refresh" and closes the screen, or shows the
 * server's message. The inherited mDialog acts as a busy indicator: it is shown before the request
 * and hidden once any reply or error arrives.
 */
package com.dalravel.tv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalravel.tv.R;
import com.dalravel.tv.utils.DeviceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ActCodeDialog extends Dialog {

	private EditText mEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_actcode);
		
		mEditText = (EditText)findViewById(R.id.edit);
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getJSONByVolley();
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActCodeDialog.this.finish();
			}
		});
	
	}
    /**
     * Colons are stripped from the MAC so it forms one path segment, e.g. AA:BB:CC:11:22:33
     * becomes AABBCC112233. The entered code is trimmed of surrounding spaces. A new request queue
     * is created on each confirm press.
     */
    private void getJSONByVolley(){
		mDialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        final String JSONDataUrl = "http://api.tvapp.example/tv/sn_act/imei/mac:" + DeviceHelper.INSTANCE(this).mac.replaceAll(":", "") 
        		+ "/sn/" + mEditText.getText().toString().trim();
        StringRequest jsonObjectRequest = new StringRequest(com.android.volley.Request.Method.GET,JSONDataUrl,
        		new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	try {
            		JSONObject json = new JSONObject(response);
            		// optInt yields 0 when "msg" is absent or not numeric, so such a reply is
            		// handled like a refusal. It then shows info, which optString turns into an
            		// empty string when missing. Values other than 0 and 1 only hide the busy
            		// dialog.
            		final int msg = json.optInt("msg");
            		final String info = json.optString("info");
            		if(msg == 1){
            			ActCodeDialog.this.sendBroadcast(new Intent("refresh"));
            			ActCodeDialog.this.finish();
            		}else if(msg == 0){
            			Toast.makeText(ActCodeDialog.this, info, Toast.LENGTH_SHORT).show();
            		}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	// This runs after the catch as well, so malformed JSON still hides the busy
            	// dialog.
            	mDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures show nothing to the user; they only hide the busy
                // dialog.
                mDialog.dismiss();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

}
