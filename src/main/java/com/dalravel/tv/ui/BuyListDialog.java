/*
 * Lists purchase options fetched from the payment endpoint, then acts on the chosen one. Mode 1
 * requests a payment URL for this device and opens a QR code screen with it. Mode 4 opens an
 * activation-code screen. getJSONByVolley creates the request queue that the mode-1 request later
 * uses, and onDestroy stops it. A "refresh" broadcast closes the screen.
 */
package com.dalravel.tv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dalravel.tv.R;
import com.dalravel.tv.bean.BuyListBean;
import com.dalravel.tv.utils.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyListDialog extends Dialog {

	private LayoutInflater inflater;
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Options in response order; the adapter reads this list directly.
	 */
	private List<BuyListBean> list = new ArrayList<BuyListBean>();
	private BroadCast mBroadCast = new BroadCast();
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_list);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListView = (ListView) findViewById(R.id.listview);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh");
		// The receiver is registered here and unregistered in onDestroy, so it only fires while
		// this screen exists.
		registerReceiver(mBroadCast, intentFilter);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Makes the list focusable in touch mode and selects the tapped row, so the
				// selection highlight follows touches as well as key focus.
				mListView.setFocusable(true);
				mListView.setFocusableInTouchMode(true);
				mListView.requestFocusFromTouch();
				mListView.setSelection(position);
				BuyListBean item = list.get(position);
				// mode 1: QR code payment, mode 4: activation code
				if (item.mode == 1) {
					getZFBByVolley(item);
				} else if (item.mode == 4) {
					startActivity(new Intent(BuyListDialog.this, ActCodeDialog.class).putExtra("item", item));
				}
			}
		});
		// Must run in onCreate before any tap, because it creates requestQueue, which
		// getZFBByVolley and onDestroy use.
		getJSONByVolley();
	}

	private void getZFBByVolley(final BuyListBean item) {

		mDialog.show();

		// The device MAC is sent with its colons removed, for example "aa:bb" becomes "aabb",
		// followed by the option's otype.
		String JSONDataUrl = "https://api.paysite.example/tv/pay_zfb/imei/mac:" + DeviceHelper.INSTANCE(this).mac.replaceAll(":", "")
				+ "/otype/" + item.otype;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, JSONDataUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						// The URL is stored on the tapped item itself, and that item is handed to
						// QRCodeDialog.
						item.url = response.optString("url");
						System.out.println("url:"+item.url);
						startActivity(new Intent(BuyListDialog.this, QRCodeDialog.class).putExtra("item", item));

						mDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mDialog.dismiss();
					}
				});
		requestQueue.add(jsonObjectRequest);
	}

	private void getJSONByVolley() {
		mDialog.show();

		// The one queue of this screen; the QR payment requests use it too.
		requestQueue = Volley.newRequestQueue(this);
		String JSONDataUrl = "https://api.paysite.example/tv/pay_type/";

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, JSONDataUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						JSONArray ja = response.optJSONArray("list");

						// Each entry of "list" is parsed into a BuyListBean and appended, keeping
						// server order.
						for (int i = 0; i < ja.length(); i++) {
							BuyListBean item = BuyListBean.parse(ja.optJSONObject(i));
							list.add(item);
						}

						mAdapter.notifyDataSetChanged();

						// When options exist, the first one gets focus and selection so a remote
						// can act on it at once.
						if (list.size() > 0) {
							mListView.setFocusable(true);
							mListView.setFocusableInTouchMode(true);
							mListView.requestFocusFromTouch();
							mListView.setSelection(0);
						}

						mDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mDialog.dismiss();
					}
				});
		requestQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate and stops the queue's dispatchers.
		unregisterReceiver(mBroadCast);
		requestQueue.stop();
	}

	/**
	 * Any broadcast with the "refresh" action closes this screen, whatever the intent carries.
	 */
	class BroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			BuyListDialog.this.finish();
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions because the beans are only addressed by index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored.
			View view = inflater.inflate(R.layout.buy_list_item, null);

			TextView tv0 = (TextView) view.findViewById(R.id.name);
			TextView tv1 = (TextView) view.findViewById(R.id.pirce);
			TextView tv2 = (TextView) view.findViewById(R.id.old_pirce);
			TextView tv3 = (TextView) view.findViewById(R.id.sale_off);

			BuyListBean item = (BuyListBean) getItem(position);
			tv0.setText(item.info);
			tv1.setText(item.price + "元");
			// Prices are strings with a yuan suffix, for example "30" shows "30元", and a price of
			// exactly "0" hides the field.
			if (item.price.equals("0")) {
				tv1.setVisibility(View.GONE);
			}
			tv2.setText(item.base + "元");
			// The base price is drawn struck through and is hidden when it is "0".
			tv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			if (item.base.equals("0")) {
				tv2.setVisibility(View.GONE);
			}
			tv3.setText(item.discount);
			// An empty discount string hides the discount label.
			if (item.discount.equals("")) {
				tv3.setVisibility(View.GONE);
			}

			return view;
		}
	}
}
