/*
 * Shows a ProgressDialog set up from an arguments bundle that the nested Builder fills, with an
 * optional title, message, icon and progress style but no buttons. onCreate and onCreateDialog
 * assume getArguments() is non-null, so instances should come from Builder.create(). Cancel and
 * dismiss events go to a Listener resolved on each event. It is the fragment whose tag setListener
 * stored, if that fragment implements Listener, otherwise the hosting activity, otherwise nobody.
 */
package com.cyvitix.otakucamera.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_ID = "id";
    private static final String ARG_TAG = "tag";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_STYLE = "style";
    private static final String ARG_ICON = "icon";

    private static final int DEFAULT_ID = 0;

    private int mId;
    @SuppressWarnings("unused")
    private String mTag;

    public interface Listener {
        public void onDismiss(ProgressDialogFragment dlg, DialogInterface dlgi);

        public void onCancel(ProgressDialogFragment dlg, DialogInterface dlgi);
    }

    public static class Builder {
        private Bundle mArgs;
        private final Context mContext;
        /**
         * create() applies this flag to the fragment instead of storing it in the bundle; it
         * defaults to false.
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
         * Text given as a resource id is resolved at once through the Builder's Context, while the
         * icon and style are kept as ints.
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

        public Builder setIcon(final int id) {
            mArgs.putInt(ARG_ICON, id);
            return this;
        }

        public Builder setCancelable(final boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        /**
         * The value is passed unchanged to ProgressDialog.setProgressStyle when the dialog is
         * built.
         */
        public Builder setStyle(final int style) {
            mArgs.putInt(ARG_STYLE, style);
            return this;
        }

        public <T extends Fragment & Listener> Builder setListener(final T fragment) {
            // Nothing is stored for a null or untagged fragment, so only the activity can receive
            // events in that case.
            if ((fragment != null) && (fragment.getTag() != null)) {
                mArgs.putString(ARG_TAG, fragment.getTag());
            }
            return this;
        }

        public ProgressDialogFragment create() {
            final ProgressDialogFragment f = new ProgressDialogFragment();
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
        // The id falls back to DEFAULT_ID, which is 0, when setId was not called.
        mId = args.getInt(ARG_ID, DEFAULT_ID);
    }

    @Override
    public Dialog onCreateDialog(final Bundle state) {
        final ProgressDialog dlg = new ProgressDialog(getActivity());
        final Bundle args = getArguments();

        if (args.containsKey(ARG_TITLE)) {
            dlg.setTitle(args.getString(ARG_TITLE));
        }
        if (args.containsKey(ARG_MESSAGE)) {
            dlg.setMessage(args.getString(ARG_MESSAGE));
        }
        if (args.containsKey(ARG_ICON)) {
            dlg.setIcon(args.getInt(ARG_ICON));
        }
        // Without a stored style, the ProgressDialog keeps its own default style.
        if (args.containsKey(ARG_STYLE)) {
            dlg.setProgressStyle(args.getInt(ARG_STYLE));
        }
        return dlg;
    }

    @Override
    public void onCancel(final DialogInterface dlg) {
        final Listener listener = getListener();
        if (null != listener) {
            // The listener runs before the base class handles the cancel, and onDismiss keeps the
            // same order.
            listener.onCancel(this, dlg);
        }
        super.onCancel(dlg);
    }

    @Override
    public void onDismiss(final DialogInterface dlg) {
        final Listener listener = getListener();
        if (null != listener) {
            listener.onDismiss(this, dlg);
        }
        super.onDismiss(dlg);
    }

    public int getDialogId() {
        return mId;
    }

    private Listener getListener() {
        // The lookup by tag runs on every call, so the fragment registered under that tag at that
        // moment is used. A match that does not implement Listener falls through to the activity.
        final String tag = getArguments().getString(ARG_TAG);
        if (null != tag) {
            final Fragment frag = getFragmentManager().findFragmentByTag(tag);
            if (frag instanceof Listener) {
                return (Listener) frag;
            }
        }
        final Activity activity = getActivity();
        return (activity instanceof Listener) ? (Listener) activity : null;
    }
}
