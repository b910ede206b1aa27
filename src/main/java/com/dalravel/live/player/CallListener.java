/*
 * Listener handed a broadcast's context and intent.
 */
package com.dalravel.live.player;

import android.content.Context;
import android.content.Intent;

public interface CallListener{

	public void onReceive(Context context, Intent intent);

}
