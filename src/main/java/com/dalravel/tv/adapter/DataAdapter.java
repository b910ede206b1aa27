/*
 * Backs a grid of stored apps with a TableAppDB cursor whose rows carry name, pkg, count and an
 * icon blob. Reordering and removal write to the database by package, close the old cursor and
 * replace it with a fresh select, then notify the grid. exchange also records the target position,
 * and getView keeps that cell invisible while showItem is false.
 */
package com.dalravel.tv.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravel.tv.R;
import com.dalravel.tv.utils.TableAppDB;

/**
 * 应用程序列表GridView中应用项的数据加载器
 */
public class DataAdapter extends BaseAdapter {
	private Context mCtx;

	private Cursor mCursor;

	private TableAppDB mDB;

	private boolean isChanged = false;

	private int holdPosition;

	private boolean showItem = false;

	public DataAdapter(Context ctx, Cursor cur) {
		mCtx = ctx;
		mCursor = cur;
		mDB = new TableAppDB(ctx);
	}

	/**
	 * Swaps the count values of two rows, reading both before writing so that each package
	 * receives the other's old count; the grid then follows the order that the new select returns.
	 */
	public void exchange(int startPosition, int endPosition) {
		System.out.println(startPosition + "--" + endPosition);
		holdPosition = endPosition;
		System.out.println(startPosition + "========" + endPosition);
		Log.d("ON", "startPostion ==== " + startPosition);
		Log.d("ON", "endPosition ==== " + endPosition);
		int start_count = 0;
		int end_count = 0;
		// If a position lies outside the cursor, its count stays 0 and the other row is given 0.
		if (mCursor.moveToPosition(startPosition)) {
			start_count = mCursor.getInt(mCursor.getColumnIndex("count"));
		}
		if (mCursor.moveToPosition(endPosition)) {
			end_count = mCursor.getInt(mCursor.getColumnIndex("count"));
		}

		if (mCursor.moveToPosition(startPosition)) {
			mDB.update(mCursor.getString(mCursor.getColumnIndex("pkg")),
					end_count);
		}

		if (mCursor.moveToPosition(endPosition)) {
			mDB.update(mCursor.getString(mCursor.getColumnIndex("pkg")),
					start_count);
		}

		isChanged = true;
		mCursor.close();
		mCursor = mDB.select();
		
		// When the target is one past the last row, this calls itself with getCount() and
		// getCount()-1. That nested call sets holdPosition to the last row, and because its end
		// position never equals getCount(), it does not recurse again.
		if(endPosition == getCount()  )
		{
			exchange(getCount(),getCount()-1);
		}
		notifyDataSetChanged();
	}

	/**
	 * Deletes the row by package; if the position is out of range, nothing is deleted and the
	 * current cursor is kept.
	 */
	public void removeItem(int position) {
		if (mCursor.moveToPosition(position)) {
			mDB.delete(mCursor.getString(mCursor.getColumnIndex("pkg")));
			mCursor.close();
			mCursor = mDB.select();
		}

		notifyDataSetChanged();
	}

	public void showDropItem(boolean showItem) {
		this.showItem = showItem;
	}

	@Override
	public int getCount() {
		return mCursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a new cell and decodes the icon blob on every call; the label joins name and count
	 * with a dash, for example "Player-3".
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mCtx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View grid_item = inflater.inflate(R.layout.my_apps_grid_item, null);
		mCursor.moveToPosition(position);
		ImageView iv = (ImageView) grid_item
				.findViewById(R.id.my_apps_grid_item_img);
		TextView tv = (TextView) grid_item
				.findViewById(R.id.my_apps_grid_item_name);

		String name = mCursor.getString(mCursor.getColumnIndex("name"));
		String pkg = mCursor.getString(mCursor.getColumnIndex("pkg"));
		int count = mCursor.getInt(mCursor.getColumnIndex("count"));

		byte[] icon = mCursor.getBlob(mCursor.getColumnIndex("icon"));
		Bitmap bm = BitmapFactory.decodeByteArray(icon, 0, icon.length);
		Drawable d = new BitmapDrawable(bm);

		tv.setText(name + "-" + count);
		iv.setBackgroundDrawable(d);

		// A cell is hidden only when its package is non-empty, an exchange has happened, it sits
		// at holdPosition and showItem is false.
		if (pkg != null && pkg.length() != 0) {
			if (isChanged) {
				if (position == holdPosition && !showItem) {
					grid_item.setVisibility(View.INVISIBLE);
				}
			}
		}

		return grid_item;
	}

}
