/*
 * Shows a title and message in a frameless popup built from mood_tooltip_layout, closed by tapping
 * its done icon.
 */
package com.draledor.mobile_and.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;

/**
 * Dialog to display a popup with tips, etc
 */

public class TipDialog extends Dialog {

    /**
     * Held until onCreate, because the views do not exist yet when the constructor runs.
     */
    private String title;
    private String message;

    public TipDialog(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own background around the tip.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.mood_tooltip_layout);
        TextView titleView = (TextView) findViewById(R.id.titleTextView);
        TextView messageView = (TextView) findViewById(R.id.messageTextView);
        ImageView doneIcon = (ImageView) findViewById(R.id.doneIcon);
        titleView.setText(title);
        messageView.setText(message);

        // Back still cancels the dialog, because setCancelable is never changed from Dialog's
        // default.
        doneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
