/*
 * Shows a styled network error dialog that dismisses itself after 1.5 seconds, holding the shared
 * static flag false while it is visible.
 */
package com.LorbeRex.LorbeRex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.LorbeRex.LorbeRex.R;

public class NetworkErrorDialog extends Dialog implements DialogInterface.OnDismissListener {

    // true while no network error dialog is on screen
    public static boolean show = true;

    public NetworkErrorDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.network_error);
        show();
        show = false;

        // dismiss automatically after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception from the delayed dismiss() is ignored so the callback cannot
                // crash.
                try {
                    dismiss();
                } catch (Exception e) {

                }

            }
        }, 1500);
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs on every dismissal, timed or cancelled, so the flag always returns to true.
        show = true;
    }
}
