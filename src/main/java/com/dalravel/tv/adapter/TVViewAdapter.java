/*
 * Builds one row per TV program for a list, showing its name and start time and coloring the row
 * by comparing a clock string with the program's start and end strings. getView inflates a row,
 * and ViewCache looks up each child view once and hands it back. The comparisons are plain string
 * comparisons, so clock, stime and etime must share a format that sorts the same way as time does.
 */
package com.dalravel.tv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravel.tv.R;
import com.dalravel.tv.bean.TVViewData;

import java.util.List;

public class TVViewAdapter extends ArrayAdapter<TVViewData> {

	private Context mCtx;
	/**
	 * Current time as a string, fixed when the adapter is built and compared lexicographically
	 * with each item's stime and etime.
	 */
	private String clock;

	public TVViewAdapter(final Context ctx, final List<TVViewData> objects, String clock) {
		super(ctx, 0, objects);
		mCtx = ctx;
		this.clock = clock;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TVViewData item = this.getItem(position);

		// Each call inflates its own row, and the ViewCache made from it is attached as the row's
		// tag.
		final View v = ((LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.tv_item, null);

		ViewCache viewCache = new ViewCache(v);
        v.setTag(viewCache);

        TextView name = viewCache.getNameView();
        name.setText(item.name);
        TextView time = viewCache.getTimeView();
        time.setText(item.stime);

        LinearLayout ll = viewCache.getLinearLayout();

        // Upcoming programs are grayed out, the one currently airing is highlighted
        if (clock.compareTo(item.stime) < 0) {
        	name.setTextColor(Color.GRAY);
        	time.setTextColor(Color.GRAY);
        }
        if (clock.compareTo(item.stime) > 0 && clock.compareTo(item.etime) < 0) {
        	name.setTextColor(Color.WHITE);
        	time.setTextColor(Color.WHITE);
        	ll.setBackgroundResource(R.drawable.play_goon);
        }

		return v;

	}
	
	/**
	 * Looks up each child view by id on its first request and keeps it, so later requests skip
	 * findViewById.
	 */
	class ViewCache{
        private View baseView;
        private TextView name;
        private TextView time;
        private LinearLayout ll;
        public ViewCache(View baseView) { 
            this.baseView = baseView;
        }

        public TextView getNameView(){
            if(name == null){
            	name = (TextView) baseView.findViewById(R.id.name);
            }  

            return name;  
        }  
        public TextView getTimeView(){
             if(time == null){
            	 time = (TextView) baseView.findViewById(R.id.time);
             }
             return time;
        }
        public LinearLayout getLinearLayout(){
            if(ll == null){
               ll = (LinearLayout) baseView.findViewById(R.id.ll);
            }
            return ll;
       }
	}
}
