/*
 * Search entry screen: the typed text, or a tapped hot keyword, is passed as the "key" extra to
 * SearchEndActivity. The hot keyword list starts empty and the grid's adapter is bound to it. A
 * background task then fills the list from the server and tells the adapter to redraw.
 */
package com.dalravel.tv.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravel.tv.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMainActivity extends StatisticsActivity{
	
	private Button mSearch;
	private EditText edit;
	private ZhaduiApplication mApp;
	private GridView hGridView;
	private ArrayList<String> mHotList;
	private GridViewAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		mApp=(ZhaduiApplication) getApplication();
		mHotList=new ArrayList<String>();
		setupSearch();
		setupHot();
		// The task is started last, so mAdapter already exists when the task's onPostExecute calls
		// it.
		new SearchHotTask().execute();
	}
	
	private void setupSearch(){
		edit = (EditText)findViewById(R.id.edit);
		edit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 boolean flag = false;
				 // Pressing Center or Enter in the field opens the soft keyboard and consumes the
				 // key. Other keys and key-up events pass through.
				 if((event.getAction() == KeyEvent.ACTION_DOWN) 
					&&((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) 
					||(keyCode == KeyEvent.KEYCODE_ENTER)))
				{
				  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				  imm.showSoftInput(edit, 0);  
				  flag = true; 
				}
				return flag;
			}
		});
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.showSoftInput(edit, 0); 
				// Every editor action is consumed, so the keyboard's action key never starts a
				// search; only the button does.
				return true; 
			}
		});
		
		mSearch= (Button) findViewById(R.id.btn_search);
		mSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mSearchText = edit.getText().toString();
				// Only a fully empty field gets the toast. Text made only of spaces is still sent
				// as a key.
				if(mSearchText.equals("") || mSearchText == null || mSearchText == ""){
					Toast.makeText(SearchMainActivity.this, getString(R.string.search_null), Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.putExtra("key", mSearchText);
					intent.setClass(SearchMainActivity.this, SearchEndActivity.class);
					startActivity(intent);
				}
				
			}
		});
	}
	
	private void setupHot(){
		hGridView=(GridView) findViewById(R.id.hot_search_gridview);
		// The adapter holds mHotList itself, so entries that SearchHotTask adds appear after
		// notifyDataSetChanged.
		mAdapter=new GridViewAdapter(this, mHotList);
		hGridView.setAdapter(mAdapter);
		hGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// The click position indexes the same list the adapter shows.
				intent.putExtra("key", mHotList.get(arg2));
				intent.setClass(SearchMainActivity.this, SearchEndActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	class GridViewAdapter extends ArrayAdapter<String>{

		public GridViewAdapter(Context context,List<String> objects) {
			// Resource id 0 is passed because getView below builds every cell itself.
			super(context,0,objects);
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			LayoutInflater mInflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new cell is inflated on each call and the recycled view in arg1 is not reused. The
			// grid receives the inner TextView, not the inflated root.
			View view=mInflate.inflate(R.layout.search_text_grid, null);
			TextView tv=(TextView) view.findViewById(R.id.search_hot_text);
			tv.setText(mHotList.get(arg0));
			return tv;
		}
	}
	
	class SearchHotTask extends AsyncTask<Integer, Integer, Integer>{
		JSONObject json;
		
		@Override
		protected Integer doInBackground(Integer... arg0) {
			json=mApp.mHCH.searchHotkey();
			// This runs off the UI thread. A null reply maps to 2, so nothing is added and the
			// grid stays empty.
			return (json!=null)?0:2;
		}
		@Override
		protected void onPostExecute(Integer result) {
			if(result==0){
				JSONArray ja=json.optJSONArray("list");
				for(int i=0;i<ja.length();i++){
					// Entries are appended in the server's order, and each one is read as a
					// string.
					mHotList.add(ja.optString(i));
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
