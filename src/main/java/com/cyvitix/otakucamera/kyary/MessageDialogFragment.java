/*
 * Builds an AlertDialog from values kept in the fragment's arguments, so the dialog can be rebuilt
 * after recreation, and reports button, cancel and dismiss events to a Listener. Builder turns
 * resource ids into strings when each setter is called, writes every value into one bundle, and
 * create attaches that bundle. The listener is looked up at each event: first a fragment whose tag
 * was stored through setListener, otherwise the hosting activity, otherwise none.
 */
package com.cyvitix.otakucamera.kyary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * シンプルメッセージダイアログ
 * 
 */
public class MessageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * Each callback receives the fragment, so one listener can tell dialogs apart through
	 * getDialogId.
	 */
	public interface Listener {
		void onClickPositive(MessageDialogFragment f, DialogInterface dlg);

		void onClickNegative(MessageDialogFragment f, DialogInterface dlg);

		void onClickNeutral(MessageDialogFragment f, DialogInterface dlg);

		void onDismiss(MessageDialogFragment f, DialogInterface dlg);

		void onCancel(MessageDialogFragment f, DialogInterface dlg);
	}

	private static final String		ARG_TAG			= "tag";
	private static final String		ARG_TITLE		= "title";
	private static final String		ARG_MESSAGE		= "message";
	private static final String		ARG_ICON		= "icon";
	private static final String		ARG_POSITIVE	= "positive";
	private static final String		ARG_NEUTRAL		= "neutral";
	private static final String		ARG_NEGATIVE	= "negative";
	private static final String		ARG_ID			= "id";

	/**
	 * Id reported when the builder never called setId.
	 */
	private static final int		DEFAULT_ID		= 0;

	private int						mId;
	private String					mTag;

	public MessageDialogFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// The arguments bundle must be set before this runs, as Builder.create does.
		mId = args.getInt(ARG_ID, DEFAULT_ID);
		mTag = args.getString(ARG_TAG);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		Bundle args = getArguments();
		// Each part is added only when its key is present, so a button appears only if its text
		// was set.
		if (args.containsKey(ARG_TITLE)) {
			b.setTitle(args.getString(ARG_TITLE));
		}
		if (args.containsKey(ARG_MESSAGE)) {
			b.setMessage(args.getString(ARG_MESSAGE));
		}
		if (args.containsKey(ARG_ICON)) {
			b.setIcon(args.getInt(ARG_ICON));
		}
		if (args.containsKey(ARG_POSITIVE)) {
			b.setPositiveButton(args.getString(ARG_POSITIVE), this);
		}
		if (args.containsKey(ARG_NEUTRAL)) {
			b.setNeutralButton(args.getString(ARG_NEUTRAL), this);
		}
		if (args.containsKey(ARG_NEGATIVE)) {
			b.setNegativeButton(args.getString(ARG_NEGATIVE), this);
		}
		return b.create();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dlg) {
		// The listener hears the cancel before the base class handles it.
		Listener l = getListener();
		if (l != null) {
			l.onCancel(this, dlg);
		}
		super.onCancel(dlg);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dlg) {
		// A button press also dismisses the dialog, so one press can reach a listener as both a
		// click and a dismiss.
		Listener l = getListener();
		if (l != null) {
			l.onDismiss(this, dlg);
		}
		super.onDismiss(dlg);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dlg, int which) {
		Listener l = getListener();
		if (l != null) {
			// which is one of the three button constants; any other value is ignored.
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				l.onClickPositive(this, dlg);
				break;
			case Dialog.BUTTON_NEUTRAL:
				l.onClickNeutral(this, dlg);
				break;
			case Dialog.BUTTON_NEGATIVE:
				l.onClickNegative(this, dlg);
				break;
			default:
				break;
			}
		}
	}

	public int getDialogId() {
		return mId;
	}

	/**
	 * Resolved on every call rather than stored, so after recreation the current fragment or
	 * activity instance is used.
	 */
	private Listener getListener() {
		String tag = getArguments().getString(ARG_TAG);
		if (tag != null) {
			Fragment f = getFragmentManager().findFragmentByTag(tag);
			// A tagged fragment that is not a Listener falls through to the activity.
			if (f instanceof Listener) {
				return (Listener) f;
			}
		}

		Activity a = getActivity();
		if (a instanceof Listener) {
			return (Listener) a;
		}

		return null;
	}

	public static class Builder {

		private Bundle					mArgs	= new Bundle();
		/**
		 * Dialogs are not cancelable unless setCancelable(true) is called, so back presses and
		 * outside taps do not close them.
		 */
		private boolean					mCancelable	= false;
		private final Context			mContext;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setId(int id) {
			mArgs.putInt(ARG_ID, id);
			return this;
		}

		public Builder setTitle(int id) {
			// The resource id is turned into a string at once, using the builder's context.
			mArgs.putString(ARG_TITLE, getString(id));
			return this;
		}

		public Builder setTitle(String title) {
			mArgs.putString(ARG_TITLE, title);
			return this;
		}

		public Builder setMessage(int id) {
			mArgs.putString(ARG_MESSAGE, getString(id));
			return this;
		}

		public Builder setMessage(String message) {
			mArgs.putString(ARG_MESSAGE, message);
			return this;
		}

		public Builder setIcon(int id) {
			// The icon is stored as a resource id and resolved by AlertDialog.
			mArgs.putInt(ARG_ICON, id);
			return this;
		}

		public Builder setPositiveButton(String text) {
			mArgs.putString(ARG_POSITIVE, text);
			return this;
		}

		public Builder setPositiveButton(int id) {
			mArgs.putString(ARG_POSITIVE, getString(id));
			return this;
		}

		public Builder setNeutralButton(String text) {
			mArgs.putString(ARG_NEUTRAL, text);
			return this;
		}

		public Builder setNeutralButton(int id) {
			mArgs.putString(ARG_NEUTRAL, getString(id));
			return this;
		}

		public Builder setNegativeButton(String text) {
			mArgs.putString(ARG_NEGATIVE, text);
			return this;
		}

		public Builder setNegativeButton(int id) {
			mArgs.putString(ARG_NEGATIVE, getString(id));
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		/**
		 * Only a fragment with a tag is recorded, because lookup goes by tag; otherwise the
		 * activity remains the listener.
		 */
		public <T extends Fragment & Listener> Builder setListener(T listener) {
			if (listener != null && listener.getTag() != null) {
				mArgs.putString(ARG_TAG, listener.getTag());
			}
			return this;
		}

		public MessageDialogFragment create() {
			MessageDialogFragment f = new MessageDialogFragment();
			f.setArguments(mArgs);
			// Cancelability is set on the fragment itself rather than in the arguments.
			f.setCancelable(mCancelable);

			return f;
		}

		private String getString(int id) {
			return mContext.getResources().getString(id);
		}

	}

}
