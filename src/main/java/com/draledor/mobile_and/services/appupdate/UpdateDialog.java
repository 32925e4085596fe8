/*
 * Activity opened by AppUpdateService that shows a non-cancelable update prompt for the AppVersion
 * in its "bundle" extra. A mandatory version gets a single neutral button, which opens the logout
 * screen and the version's URL. An optional version offers install, which does the same, or later.
 * Later marks the version skipped, saves it as the user's stored row and releases the service's
 * lock, so later checks can run again.
 */
package com.draledor.mobile_and.services.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.LogoutActivity;
import com.draledor.mobile_and.models.AppVersion;
import com.draledor.mobile_and.util.DatabaseHelper;

import java.sql.SQLException;

import org.parceler.Parcels;

public class UpdateDialog extends Activity {

    private final String tag = UpdateDialog.class.getSimpleName();
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is set before the dialog is built, because the "later" button saves through
        // it.
        databaseHelper = DatabaseHelper.getInstance(this);
        showUpdateDialog(getIntent().getBundleExtra("bundle"));
    }

    public void showUpdateDialog( Bundle bundle ){
        final AppVersion newVersion = Parcels.unwrap(bundle.getParcelable("AppVersion"));
        // Null when the user had no stored row; it only selects create or update in saveVersion.
        final AppVersion localVersion = Parcels.unwrap(bundle.getParcelable("backendVersion"));
        final String lockKey = bundle.getString("lockFlag");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UpdateDialog.this);
        alertDialogBuilder.setTitle(R.string.app_update_title);
        // Back presses and outside touches do not close the prompt, so it ends only through one of
        // its buttons.
        alertDialogBuilder.setCancelable(false);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = newVersion.url;
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent logoutIntent = new Intent( UpdateDialog.this, LogoutActivity.class);
                // startActivities launches these in order, which puts the store page on top of the
                // logout screen.
                Intent[] intents = {logoutIntent, storeIntent};
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: //install update
                        UpdateDialog.this.startActivities(intents);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE: //later update
                        // Saving the version as skipped, with the server's last_update, means the
                        // service shows nothing for this same version and date. Once the server's
                        // date moves later, updateAvailable turns true and the prompt returns.
                        newVersion.skippedUpdate = true;
                        saveVersion( newVersion, localVersion );
                        AppUpdateService.unlock(lockKey);
                        dialog.dismiss();
                        UpdateDialog.this.finish();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL: //mandatory button go to backendVersion page immediately
                        UpdateDialog.this.startActivities(intents);
                        UpdateDialog.this.finish();
                        break;
                }
            }
        };
        // Mandatory update will do this
        if (newVersion.mandatory) {
            alertDialogBuilder.setMessage(R.string.required_app_update);
            alertDialogBuilder.setNeutralButton( R.string.required_app_update_button, listener );
        } else {
            alertDialogBuilder.setMessage(R.string.non_required_app_update);
            alertDialogBuilder.setPositiveButton(R.string.accept_app_update_button, listener);
            alertDialogBuilder.setNegativeButton(R.string.refuse_app_update_button, listener);

        }
        alertDialogBuilder.create().show();
    }

    /**
     * Creates the row when none was loaded, otherwise updates it from newVersion's fields; a
     * database error is only logged and the dialog still closes.
     */
    private void saveVersion(AppVersion newVersion, AppVersion localVersion) {
        try{
            Log.d(tag, " updating app version in local db");
            Dao<AppVersion, String> localAppVersionDao = databaseHelper.getAppVersionDao();
            if ( localVersion == null ) {
                localAppVersionDao.create(newVersion);
            } else {
                localAppVersionDao.update(newVersion);
            }
        } catch( SQLException e ) {
            Log.e( tag, "Error updating the Version in the DB", e);
            e.printStackTrace();
        }
    }
}
