/*
 * Shows an AlertDialog whose title, message, icon and up to three buttons are set through the
 * nested Builder and kept in the fragment's arguments bundle, so the dialog is rebuilt from that
 * same bundle whenever it is created again. Instances should come from Builder.create(), since
 * onCreate and onCreateDialog read getArguments() without a null check. Button clicks, cancel and
 * dismiss go to a Listener that is looked up again on every event. The lookup tries the fragment
 * whose tag setListener stored, then the hosting activity. If neither implements Listener, the
 * event is not forwarded.
 */
package com.cyvitix.otakucamera.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

public class MessageDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener {

    /** 引数パッケージが格納するキー */
    private static final String ARG_ID = "id";
    /**
     * Holds the FragmentManager tag of the listening fragment rather than the fragment itself, so
     * findFragmentByTag returns whichever instance currently carries that tag.
     */
    private static final String ARG_TAG = "tag";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEUTRAL = "neutral";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_ICON = "icon";

    /**
     * getDialogId reports this id when the Builder never called setId.
     */
    private static final int DEFAULT_ID = 0;

    private int mId;
    private String mTag;

    /**
     * Activity/Fragmentがリスナを実装すべきインターフェイス
     * ダイアログが取るアクションを通知するために
     */
    public interface Listener {
        public void onClickPositive(MessageDialogFragment dlg, DialogInterface dlgi);

        public void onClickNeutral(MessageDialogFragment dlg, DialogInterface dlgi);

        public void onClickNegative(MessageDialogFragment dlg, DialogInterface dlgi);

        public void onCancel(MessageDialogFragment dlg, DialogInterface dlgi);

        public void onDismiss(MessageDialogFragment dlg, DialogInterface dlgi);
    }

    /**
     * MessageDialogFragmentのfluent builder
     */
    public static class Builder {
        private Bundle mArgs;
        private final Context mContext;
        /**
         * This flag is not stored in the arguments bundle; create() applies it to the fragment
         * directly, and it stays false unless setCancelable is called.
         */
        private boolean mCancelable;

        public Builder(final Context context) {
            mArgs = new Bundle();
            this.mCancelable = false;
            this.mContext = context;
        }

        public Builder setId(final int id) {
            mArgs.putInt(ARG_ID, id);
            return this;
        }

        /**
         * The resource-id overloads resolve their text at once through the Builder's Context, so
         * the bundle only ever holds final strings. A later call for the same key replaces the
         * earlier value.
         */
        public Builder setTitle(final int id) {
            mArgs.putString(ARG_TITLE, getString(id));
            return this;
        }

        public Builder setTitle(final String title) {
            mArgs.putString(ARG_TITLE, title);
            return this;
        }

        public Builder setMessage(final int id) {
            mArgs.putString(ARG_MESSAGE, getString(id));
            return this;
        }

        public Builder setMessage(final String message) {
            mArgs.putString(ARG_MESSAGE, message);
            return this;
        }

        /**
         * Unlike the texts, the icon is stored as a resource id and is only resolved later by
         * AlertDialog.Builder.setIcon.
         */
        public Builder setIcon(final int id) {
            mArgs.putInt(ARG_ICON, id);
            return this;
        }

        public Builder setPositiveButton(final String text) {
            mArgs.putString(ARG_POSITIVE, text);
            return this;
        }

        public Builder setPositiveButton(final int id) {
            mArgs.putString(ARG_POSITIVE, getString(id));
            return this;
        }

        public Builder setNeutralButton(final String text) {
            mArgs.putString(ARG_NEUTRAL, text);
            return this;
        }

        public Builder setNeutralButton(final int id) {
            mArgs.putString(ARG_NEUTRAL, getString(id));
            return this;
        }

        public Builder setNegativeButton(final String text) {
            mArgs.putString(ARG_NEGATIVE, text);
            return this;
        }

        public Builder setNegativeButton(final int id) {
            mArgs.putString(ARG_NEGATIVE, getString(id));
            return this;
        }

        public Builder setCancelable(final boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public <T extends Fragment & Listener> Builder setListener(final T fragment) {
            // A null fragment, or one added without a tag, stores nothing, which leaves the
            // activity as the only possible listener.
            if ((fragment != null) && (fragment.getTag() != null)) {
                mArgs.putString(ARG_TAG, fragment.getTag());
            }
            return this;
        }

        public MessageDialogFragment create() {
            final MessageDialogFragment f = new MessageDialogFragment();
            f.setArguments(mArgs);
            f.setCancelable(mCancelable);

            return f;
        }

        private String getString(final int id) {
            return mContext.getResources().getString(id);
        }
    }

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        final Bundle args = getArguments();
        // A missing id falls back to DEFAULT_ID, which is 0.
        mId = args.getInt(ARG_ID, DEFAULT_ID);
        mTag = args.getString(ARG_TAG);
    }

    @Override
    public Dialog onCreateDialog(final Bundle state) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final Bundle args = getArguments();

        // Each element is applied only when its key was set. For example, a dialog built with just
        // setMessage and setPositiveButton shows one button and no title.
        if (args.containsKey(ARG_TITLE)) {
            builder.setTitle(args.getString(ARG_TITLE));
        }

        if (args.containsKey(ARG_MESSAGE)) {
            builder.setMessage(args.getString(ARG_MESSAGE));
        }

        if (args.containsKey(ARG_ICON)) {
            builder.setIcon(args.getInt(ARG_ICON));
        }

        if (args.containsKey(ARG_POSITIVE)) {
            // Every button uses this fragment as its click listener, so each click is routed
            // through onClick below.
            builder.setPositiveButton(args.getString(ARG_POSITIVE), this);
        }

        if (args.containsKey(ARG_NEUTRAL)) {
            builder.setNeutralButton(args.getString(ARG_NEUTRAL), this);
        }

        if (args.containsKey(ARG_NEGATIVE)) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE), this);
        }
        return builder.create();
    }

    @Override
    public void onCancel(final DialogInterface dlg) {
        final Listener listener = getListener();
        if (listener != null) {
            // The listener hears about the cancel before the base class handles it; onDismiss
            // keeps the same order.
            listener.onCancel(this, dlg);
        }
        super.onCancel(dlg);
    }

    @Override
    public void onDismiss(final DialogInterface dlg) {
        final Listener listener = getListener();
        if (listener != null) {
            listener.onDismiss(this, dlg);
        }
        super.onDismiss(dlg);
    }

    @Override
    public void onClick(final DialogInterface dlg, final int which) {
        final Listener listener = getListener();
        if (listener != null) {
            // Any value of which other than the three button constants is ignored.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    listener.onClickPositive(this, dlg);
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    listener.onClickNeutral(this, dlg);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    listener.onClickNegative(this, dlg);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * @return the id
     */
    public int getDialogId() {
        return mId;
    }

    private Listener getListener() {
        // The tag is read from the arguments on each call. A tagged fragment that does not
        // implement Listener falls through to the activity check.
        final String tag = getArguments().getString(ARG_TAG);
        if (tag != null) {
            final Fragment fragment = getFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof Listener) {
                return (Listener) fragment;
            }
        }
        final Activity activity = getActivity();
        return (activity instanceof Listener) ? (Listener) activity : null;
    }
}
