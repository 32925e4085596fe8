package com.draledor.mobile_and.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.jake.trial.aut2001.R;

/**
 * The app's short messages: saved, saved offline, shown offline, and what is missing from a form.
 */
public final class Toasts {

    private Toasts() {
    }

    /**
     * "<what> saved", or just "Saved" when what is empty.
     */
    public static void showSuccessToast(Context context, String what) {
        String message = what == null || what.isEmpty() ? context.getString(R.string.toast_saved)
                : context.getString(R.string.toast_saved_item, what);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showOfflinePostToast(Context context) {
        Toast.makeText(context, R.string.toast_offline_post, Toast.LENGTH_LONG).show();
    }

    public static void showOfflineFetchToast(Context context) {
        Toast.makeText(context, R.string.toast_offline_fetch, Toast.LENGTH_LONG).show();
    }

    public static void showForgotDataToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The title, when there is one, stands on its own line above the message.
     */
    public static void showTitledForgotDataToast(Context context, String title, String message) {
        showForgotDataToast(context, title == null ? message : title + "\n" + message);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A success message on the given background, shown long or short.
     */
    public static void showStyledSuccessToast(Context context, String message, int background, boolean longDuration) {
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(context.getResources().getColor(R.color.white));
        view.setBackgroundResource(background);
        view.setPadding(32, 24, 32, 24);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
