/*
 * Callback that CallReceiver hands each received broadcast to.
 */
package com.dalravel.tv.player;

import android.content.Context;
import android.content.Intent;

public interface CallListener {
	void onReceive(Context context, Intent intent);
}
