/*
 * Dialog button listener that reopens the activity's share chooser when clicked, so the user can
 * pick another share target.
 */
package com.cyvitix.otakucamera;

import android.content.DialogInterface;

final class ShareDialogReopenListener implements DialogInterface.OnClickListener {
  final PreviewActivity activity;
  ShareDialogReopenListener(PreviewActivity activity) {
      this.activity = activity;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
      activity.showShareDialog();
  }
}
