/*
 * Opens the frame store detail screen for a tapped frame. It reads the package ID from the clicked
 * view's tag, logs a tracking event and looks the ID up in the home activity's loaded packages. A
 * match supplies the ID, name, formatted expiry text, price and description as intent extras. It
 * also saves the list's scroll position into the home activity, which restores it when focus
 * returns. No screen opens if no package matches.
 */
package com.cyvitix.otakucamera;

import android.content.Intent;
import android.view.View;

import com.cyvitix.otakucamera.model.FramePackageInformation;
import com.cyvitix.otakucamera.utils.Tracking;

import java.util.Iterator;

	/**
	 * フレーム選択リスナ
	 */
class FrameClickListener implements View.OnClickListener {
		private final HomeActivity home;

		FrameClickListener(final HomeActivity home) {
			this.home = home;
		}

		@Override
		public void onClick(final View v) {
			final String id = (String) v.getTag();
			final FramePackageInformation p = findFrameById(id);
			Tracking.button("Frame:" + id);
			if (p != null) {
				Intent i = new Intent(home.getApplicationContext(), FrameStoreDetailActivity.class);
				i.putExtra(FrameStoreDetailActivity.INTENT_PACKAGE_ID, p.getPackageId());
				i.putExtra(FrameStoreDetailActivity.INTENT_PACKAGE_NAME, p.getPackageName());

				String expire = p.getExpireAtFormatted(
						home.getApplicationContext().getResources()
								.getString(R.string.frame_store_date_expires_format)
				);
				String text = home.getApplicationContext().getResources()
						.getString(R.string.frame_store_date_expires, expire);
				i.putExtra(FrameStoreDetailActivity.INTENT_PACKAGE_EXPIRE, text);

				i.putExtra(FrameStoreDetailActivity.INTENT_PACKAGE_PRICE, p.getPrice());
				i.putExtra(FrameStoreDetailActivity.INTENT_PACKAGE_DESCRIPTION, p.getDescription());
				// The activity is started from the application context rather than an activity,
				// and Android requires this flag for that.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// These two fields are read back by HomeActivity's delayed runnable, which scrolls
				// the list to this row and pixel offset.
				home.mListViewPosition = home.mListView.getFirstVisiblePosition();
				home.mListViewY = home.mListView.getChildAt(0).getTop();
				home.getApplicationContext().startActivity(i);
			}
		}

		/**
		 * パッケージIDからフレームパッケージを探す.
		 */
		private FramePackageInformation findFrameById(final String s) {
			// Linear search in list order. The first package whose ID equals the tag wins, and
			// null means no match.
			Iterator<FramePackageInformation> it = home.mPackages.iterator();
			while (it.hasNext()) {
				FramePackageInformation fp = it.next();
				if (fp.getPackageId().equals(s)) {
					return fp;
				}
			}
			return null;
		}
}
