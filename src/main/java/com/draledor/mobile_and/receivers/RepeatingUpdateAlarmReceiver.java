package com.draledor.mobile_and.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.LastReceivedService;
import com.draledor.mobile_and.services.appupdate.AppUpdateService;

public class RepeatingUpdateAlarmReceiver extends BroadcastReceiver {
	private final String logTag = getClass().getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(logTag, "LR broadcast received.");
		
		// Skipped in offline mode. It pushes stored offline data, then asks LastReceivedService
		// to update and AppUpdateService to check for new versions.
		if (!AssessmentManager.isOfflineMode()) {
			// sync data
			AssessmentManager.syncOfflineData();

			// update
			Intent updateServiceIntent = new Intent(context,
					LastReceivedService.class);
			updateServiceIntent.setAction("update");
			context.startService(updateServiceIntent);
			
			//check for app updates as well
			Intent check4UpdatesIntent = new Intent(context, AppUpdateService.class);
			check4UpdatesIntent.setAction("GET");
			context.startService(check4UpdatesIntent);
		}
	}

}
