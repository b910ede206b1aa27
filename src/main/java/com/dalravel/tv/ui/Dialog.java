package com.dalravel.tv.ui;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.dalravel.tv.R;

/**
 * Base of the dialog-like screens: holds the progress dialog shown while they wait for the server.
 */
public class Dialog extends StatisticsActivity {

	protected ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.user_wait));
	}
}
