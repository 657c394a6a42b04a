package com.cyvitix.otakucamera;

import android.content.DialogInterface;

final class OuterActionClickListener implements DialogInterface.OnClickListener {
  final PreviewActivity activity;
  OuterActionClickListener(PreviewActivity activity) {
      this.activity = activity;
  }
  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
      activity.showShareDialog();
  }
}
