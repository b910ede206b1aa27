/*
 * Shows the device's subscription state and reloads it on request. onCreate registers a receiver
 * for the "refresh" action and starts a background task that fetches pay status through the
 * application's shared HTTP helper. The task then fills two text views and an image from the
 * returned "verify" and "indate" values. The verify field, set only by that task, controls whether
 * a click opens the purchase list. Each refresh broadcast resets the views and runs the task
 * again, and the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.dalravel.tv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalravel.tv.R;
import com.dalravel.tv.utils.DeviceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends Dialog {

	private ZhaduiApplication mApp;
	private TextView mTV;
	private TextView mTV2;
	private ImageView mIV;

	/**
	 * 0 until a status arrives and after an unsubscribed reply, 1 once subscribed; only
	 * onPostExecute writes it.
	 */
	private int verify;
	private BroadCast mBroadCast = new BroadCast();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		mApp=(ZhaduiApplication)getApplication();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh");
		// Paired with the unregisterReceiver call in onDestroy, so the receiver lives exactly as
		// long as this screen.
		registerReceiver(mBroadCast, filter);
		// The views are looked up below, after this call; that still works because onPostExecute
		// runs on the main thread only after onCreate has returned.
		new GetListAsyncTask().execute();

		findViewById(R.id.tab0_iv0).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Because verify starts at 0, a click before the status arrives also opens
						// the purchase list.
						if (verify == 0) {
							startActivity(new Intent(UserCenterActivity.this,
									BuyListDialog.class));
						}
					}
				});
		mTV = (TextView) findViewById(R.id.fb_jilu);
		mTV2 = (TextView) findViewById(R.id.buy);
		mIV = (ImageView) findViewById(R.id.iv1);
		TextView tv = (TextView) findViewById(R.id.userName);
		// The MAC with its colons stripped becomes the user name, so "00:11:22:33:44:55" is shown
		// as "001122334455".
		tv.setText(DeviceHelper.INSTANCE(this).mac.replaceAll(":", ""));
	}

	private void getJSONByVolley() {
		RequestQueue mRequestQueue = Volley.newRequestQueue(this);
		// GET的URL
		String JSONDataUrl="http://api.tvservice.example/tv/pay_status/imei/mac:" + DeviceHelper.INSTANCE(this).mac.replaceAll(
				":", "");

		// 创建一个StringRequest对象，该对象就封装了一个请求，该请求采用get方式，请求URL为JSONDataUrl
		StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET,
				JSONDataUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("response:" + response);
						try {
							JSONObject json = new JSONObject(response);
							int verify = json.optInt("verify");
							String indate = json.optString("indate");
							if (verify == 0) {
								mTV.setText("未订购");
								mTV2.setText("订购");
							} else if (verify == 1) {
								mTV.setVisibility(View.VISIBLE);
								mTV.setText("已订购VIP会员　"+"剩余使用天数："+indate);
								mTV2.setText("已购买");
								mIV.setBackgroundResource(R.drawable.has_buy);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});

		// 发送请求
		mRequestQueue.add(jsonObjectRequest);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadCast);
	}

	/**
	 * Returns 0 when the helper produced a JSON object and 2 when it returned null; only 0 leads
	 * to view updates.
	 */
	class GetListAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		JSONObject json ;

		@Override
		protected void onPreExecute() {
			mDialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On result 2 the views keep whatever they showed before, and verify keeps its
			// previous value.
			if (result == 0) {
				// optInt yields 0 for a missing key, so a reply without "verify" is shown as not
				// subscribed.
				verify = json.optInt("verify");
				String indate = json.optString("indate");
				// A verify value other than 0 or 1 leaves the views unchanged.
				if (verify == 0) {
					mTV.setText("未订购");
					mTV2.setText("订购");
				} else if (verify == 1) {
					mTV.setVisibility(View.VISIBLE);
					mTV.setText("已订购VIP会员　"+"剩余使用天数："+indate);
					mTV2.setText("已订购");
					mIV.setBackgroundResource(R.drawable.has_buy);
				}
			}
			// The dialog is dismissed on both the success and the failure path.
			mDialog.dismiss();
		}

		@Override  
		protected Integer doInBackground(Integer... params) {
			 // Runs on a worker thread; the object is stored in the field so onPostExecute can
			 // read it on the main thread.
			 json=mApp.mHCH.payStatus();
			if (json != null) {
				return 0;
			}
			return 2;
		}

	}

	class BroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The views return to the unsubscribed look before the new fetch, so a failed fetch
			// does not leave an old "subscribed" display behind.
			mTV.setText("");
			mTV.setVisibility(View.GONE);
			mTV2.setText("");
			mIV.setBackgroundResource(R.drawable.usercenter);
			new GetListAsyncTask().execute();
		}

	}
}
