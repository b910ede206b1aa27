/*
 * Binds live channels to list rows. A recycled row is reused, and live_tv_item is inflated
 * otherwise. Because no holder is kept, both TextViews are looked up again on each bind.
 */
package com.dorvivel.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Channel list of the live player: the channel number (position + 1, as the player shows it)
 * and the channel name.
 */
public class TVListAdapter extends ArrayAdapter<LiveListApi.Channel> {

    private LayoutInflater mInflater;

    public TVListAdapter(Context context, List<LiveListApi.Channel> list) {
        super(context, 0, list);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent supplies only layout params. Attaching is left to the list, which adds
            // the row itself.
            convertView = mInflater.inflate(R.layout.live_tv_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.num)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).name);
        // The same row object comes back as convertView for later positions, so both texts are set
        // on every call.
        return convertView;
    }
}
