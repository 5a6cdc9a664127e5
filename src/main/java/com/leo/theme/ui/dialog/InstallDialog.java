/*
 * A plain Dialog that shows the install layout, with a privacy policy link that opens
 * ProtocolActivity and an install button whose handler the caller supplies. The constructor must
 * run before setInstallBtnListener, because that method finds the button in the content view set
 * there.
 */
package com.leo.theme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.leo.theme.ProtocolActivity;
import com.leo.theme.earth.R;

/**
 * The install prompt as a dialog, on the install screen's layout.
 */
public class InstallDialog extends Dialog {

    public InstallDialog(Context context) {
        super(context);
        // Every findViewById in this class depends on this layout having been set first.
        setContentView(R.layout.install_dialog_alarm);
        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ProtocolActivity.class));
            }
        });
    }

    /**
     * The dialog does not dismiss itself on install. The listener receives this dialog and
     * BUTTON_POSITIVE, the same arguments an AlertDialog positive button would pass, so closing
     * the dialog is up to the caller.
     */
    public void setInstallBtnListener(final DialogInterface.OnClickListener listener) {
        findViewById(R.id.tv_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(InstallDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }
}
