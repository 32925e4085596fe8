/*
 * Classifies the active network as wifi (1), mobile (2) or none (0), and on each connectivity
 * broadcast that carries extras, pushes that value to AssessmentManager.
 */
package com.draledor.mobile_and.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.draledor.mobile_and.services.AssessmentManager;

public class NetworkStatusReceiver extends BroadcastReceiver {
	/* Network types */
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	/**
	 * Never assigned, so it holds the int default 0.
	 */
	public static int TYPE_NONE;

	public static int getNetworkType(Context context) {
		int status = TYPE_NONE;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// With no active network, the result is TYPE_NONE.
		if (null != networkInfo) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				status = TYPE_WIFI;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				status = TYPE_MOBILE;
			}
		} else {
			status = TYPE_NONE;
		}
		return status;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("NetworkStatusReceiver", "Network Connectivity Change");
		// Broadcasts without extras leave the stored network state unchanged.
		if (intent.getExtras() != null) {
			AssessmentManager.setNetworkState(NetworkStatusReceiver.getNetworkType(context));
		}
	}
}
