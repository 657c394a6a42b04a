/*
 * Gives the camera screens two helpers, plus empty defaults for all five
 * MessageDialogFragment.Listener callbacks, so a subclass overrides only the callbacks it needs.
 * gotoHomeActivity returns to HomeActivity and finishes the current screen; showMessageDialog
 * shows a dialog with a single OK button.
 */
package com.cyvitix.otakucamera.base;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyvitix.otakucamera.HomeActivity;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.fragment.MessageDialogFragment;

/**
 * Base of the camera's screens: going home, message dialogs and their callbacks.
 */
public abstract class OtakuCameraActivity extends TimeTrackingActivity implements MessageDialogFragment.Listener {

    protected void gotoHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        // If HomeActivity already exists in this task, CLEAR_TOP closes the screens above it
        // instead of stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    protected void showMessageDialog(int titleRes, int messageRes) {
        // Every dialog is added under the fixed tag "message_dialog", so a second call adds
        // another dialog with the same tag.
        new MessageDialogFragment.Builder(this)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(R.string.ok)
                .create()
                .show(getSupportFragmentManager(), "message_dialog");
    }

    @Override
    public void onClickPositive(MessageDialogFragment dlg, DialogInterface dlgi) {
    }

    @Override
    public void onClickNeutral(MessageDialogFragment dlg, DialogInterface dlgi) {
    }

    @Override
    public void onClickNegative(MessageDialogFragment dlg, DialogInterface dlgi) {
    }

    @Override
    public void onCancel(MessageDialogFragment dlg, DialogInterface dlgi) {
    }

    @Override
    public void onDismiss(MessageDialogFragment dlg, DialogInterface dlgi) {
    }
}
