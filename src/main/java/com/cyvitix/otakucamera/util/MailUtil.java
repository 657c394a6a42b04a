/*
 * Builds and launches a mail intent. create resolves a mailer type once per process and caches it
 * in a static field. It reads the asset mail.properties, keyed first by the lowercased device name
 * and then by "default", and falls back to type 0. It then returns a Mail builder. Mail collects
 * the subject, body, recipients and options through chained setters. send places them in intent
 * extras, in a mailto URI, or in both, depending on that cached type, and then starts the
 * activity, by default through a chooser.
 */
package com.cyvitix.otakucamera.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

@TargetApi(4)
public class MailUtil {

	/**
	 * -1 means not yet resolved. The field is volatile so other threads see the resolved value,
	 * but two threads calling create at the same time may both resolve it.
	 */
	private static volatile int sMailerType = -1;

	/**
	 * Type 0 writes content to both extras and URI, 1 to extras only, and 2 to the URI only. Any
	 * other parsed number makes both isAppend checks false, so send writes no content and the data
	 * is just "mailto:".
	 */
	private static final int MAILER_EXTRA_AND_URI = 0;
	private static final int MAILER_EXTRA = 1;
	private static final int MAILER_URI = 2;

	/**
	 * インスタンスを生成しません。
	 */
	protected MailUtil() {
	}

	/**
	 * メールを作成します。
	 */
	public static Mail create(Activity activity) {
		if (sMailerType == -1) {
			final String device = Build.DEVICE.toLowerCase();

			InputStream is = null;
			try {
				is = activity.getResources().getAssets().open("mail.properties");
				ResourceBundle bundle = new PropertyResourceBundle(is);
				String value = null;

				// まず端末名で検索
				try {
					// A missing key throws MissingResourceException, which is swallowed so that
					// value stays null. For example, a Build.DEVICE of "Foo" looks up the key
					// "foo".
					value = bundle.getString(device);

				} catch (Exception e) {
					// キーが存在しなかった場合は何もしない
				}

				if (StringUtil.isBlank(value)) {
					// 端末名で未存在の場合、デフォルトを検索
					try {
						value = bundle.getString("default");

					} catch (Exception e) {
						// キーが存在しなかった場合は何もしない
					}
				}
				// A blank value here means neither the device key nor "default" exists or has
				// text.
				if (StringUtil.isBlank(value)) {
					sMailerType = MAILER_EXTRA_AND_URI;

				} else {
					// A non-numeric value throws NumberFormatException before this assignment. The
					// generic catch then finds the type still at -1 and sets 0.
					sMailerType = Integer.parseInt(value);
				}

			} catch (FileNotFoundException e) {
				// 「extraとuriの両方」を使用
				sMailerType = MAILER_EXTRA_AND_URI;

			} catch (Exception e) {
				Log.w("TOM", e);
				// Keeps any value already assigned and only fills in the fallback when the type is
				// still unresolved.
				if (sMailerType == -1) {
					// 「extraとuriの両方」を使用
					sMailerType = MAILER_EXTRA_AND_URI;
				}

			} finally {
				IOUtil.closeQuietly(is);
			}

			Log.i("TOM", "Mailer Type: " + sMailerType + ", Device: " + device);
		}
		return new Mail(activity);
	}

	/**
	 * メール作成クラスです。
	 */
	public static class Mail {

		/**
		 * A null field means it was never set, and send skips it.
		 */
		Activity mActivity;

		String mSubject;
		String mBody;
		ArrayList<String> mToList;
		ArrayList<String> mCcList;
		ArrayList<String> mBccList;
		String mMimeType;
		boolean useChooser = true;
		String mChooserTitle;

		public Mail(Activity activity) {
			mActivity = activity;
		}

		/**
		 * 本文を設定します。
		 */
		public Mail body(String body) {
			mBody = body;
			return this;
		}

		/**
		 * タイプを設定します。
		 */
		public Mail type(String mime) {
			mMimeType = mime;
			return this;
		}

		/**
		 * チューザーを使用します。
		 */
		public Mail chooser(boolean useChooser) {
			this.useChooser = useChooser;
			return this;
		}

		/**
		 * チューザーのタイトルを設定します。
		 */
		public Mail chooserTitle(String title) {
			mChooserTitle = title;
			return this;
		}

		/**
		 * 件名を設定します。
		 */
		public Mail subject(String sub) {
			mSubject = sub;
			return this;
		}

		/**
		 * TOに設定します。
		 */
		public Mail to(String mail) {
			if (mToList == null) {
				mToList = new ArrayList<String>();
			}
			mToList.add(mail);
			return this;
		}

		/**
		 * CCに設定します。
		 */
		public Mail cc(String mail) {
			if (mCcList == null) {
				mCcList = new ArrayList<String>();
			}
			mCcList.add(mail);
			return this;
		}

		/**
		 * BCCに設定します。
		 */
		public Mail bcc(String mail) {
			if (mBccList == null) {
				mBccList = new ArrayList<String>();
			}
			mBccList.add(mail);
			return this;
		}

		/**
		 * メールを送信します。
		 */
		public void send() {
			Intent intent = new Intent(Intent.ACTION_SENDTO);

			// 文字バッファ
			StringBuilder buf = new StringBuilder(100);
			buf.append("mailto:");
			// Read from the cached static type. A Mail built through its public constructor before
			// create ever ran sees -1, so both flags are false.
			boolean extra = isAppendContentsToExtra();
			boolean uri = isAppendContentsToUri();

			if (mToList != null) {
				// Addresses go into EXTRA_EMAIL only when the URI is unused. With type 0 the
				// recipients appear once, in the URI, while the subject and body go into both
				// places.
				if (!uri && extra) {
					// Extraのみの場合
					intent.putExtra(Intent.EXTRA_EMAIL, mToList.toArray(new String[mToList.size()]));
				}
				if (uri) {
					int size = mToList.size();
					for (int i = 0; i < size; i++) {
						if (i != 0) {
							buf.append(',');
						}
						buf.append(mToList.get(i));
					}
				}
			}

			if (mMimeType != null) {
				intent.setType(mMimeType);
			}

			// Tracks whether a query parameter was written, so the first one gets '?' and later
			// ones '&'. Example: to a@x and b@x, subject Hi, cc c@x gives
			// "mailto:a@x,b@x?subject=Hi&cc=c@x". Subject and body are percent-encoded, so "&", "#",
			// "?", "%" or a line break in them stays part of their text.
			boolean hasQuery = false;

			if (mSubject != null) {
				if (extra) {
					intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
				}
				if (uri) {
					buf.append(hasQuery ? '&' : '?');
					buf.append("subject=").append(Uri.encode(mSubject));
					hasQuery = true;
				}
			}

			if (mBody != null) {
				if (extra) {
					intent.putExtra(Intent.EXTRA_TEXT, mBody);
				}
				if (uri) {
					buf.append(hasQuery ? '&' : '?');
					buf.append("body=").append(Uri.encode(mBody));
					hasQuery = true;
				}
			}

			// Adds the cc= key before the first address and commas between the rest. For example,
			// c@x and d@x give "cc=c@x,d@x".
			if (mCcList != null) {
				if (!uri && extra) {
					intent.putExtra(Intent.EXTRA_CC, mCcList.toArray(new String[mCcList.size()]));
				}
				if (uri) {
					int size = mCcList.size();
					for (int i = 0; i < size; i++) {
						if (i != 0) {
							buf.append(',');
						} else {
							buf.append(hasQuery ? '&' : '?');
							buf.append("cc=");
						}
						buf.append(mCcList.get(i));
					}
					hasQuery = true;
				}
			}

			if (mBccList != null) {
				if (!uri && extra) {
					intent.putExtra(Intent.EXTRA_BCC, mBccList.toArray(new String[mBccList.size()]));
				}
				if (uri) {
					// Bcc is appended last, so hasQuery is not updated after it; anything added after
					// this block must set hasQuery.
					int size = mBccList.size();
					for (int i = 0; i < size; i++) {
						if (i != 0) {
							buf.append(',');
						} else {
							buf.append(hasQuery ? '&' : '?');
							buf.append("bcc=");
						}
						buf.append(mBccList.get(i));
					}
				}
			}
			// Addresses are appended unencoded, unlike the subject and body.
			intent.setData(Uri.parse(buf.toString()));

			// できるだけ一つのメーラに絞らせない
			if (useChooser) {
				// The chooser wraps the mail intent, so the activity started below is the chooser,
				// not the mailer itself.
				intent = Intent.createChooser(intent, mChooserTitle);
			}
			mActivity.startActivity(intent);
		}

		/**
		 * True for type 0 or 2.
		 */
		private boolean isAppendContentsToUri() {
			return sMailerType == MAILER_EXTRA_AND_URI || sMailerType == MAILER_URI;
		}

		private boolean isAppendContentsToExtra() {
			return sMailerType == MAILER_EXTRA_AND_URI || sMailerType == MAILER_EXTRA;
		}
	}
}
