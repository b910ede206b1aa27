/*
 * Passes each received broadcast on to the static callListener, and ignores the broadcast while
 * that field is null.
 */
package com.dalravel.live.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallReceiver extends BroadcastReceiver {
    public static CallListener callListener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callListener != null) {
            callListener.onReceive(context, intent);
        }
    }

}
