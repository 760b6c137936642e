/*
 * Manages a frameless progress dialog, found by its fragment tag, through static show and dismiss
 * helpers. show and showDismissable both use the tag "LoadingDialogFragment", which dismiss also
 * looks up, so a show and a dismiss call act on the same dialog. A repeated show reuses the
 * fragment already under the tag instead of adding a second one. Adding and removing both allow
 * state loss and ignore exceptions.
 */
package cn.sylatec.sso.v2.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;

/**
 * DialogFragment of loading
 */
public class LoadingDialogFragment extends DialogFragment {

    /**
     * Exists only after onCreateView, so setMessage does nothing before the view is built.
     */
    private TextView messageView;


    /**
     * The message and the dismissable flag are stored as arguments so onCreateView can read them
     * again; the flag also sets cancelability right away.
     */
    private static LoadingDialogFragment newInstance(boolean dismissable, String msg) {
        LoadingDialogFragment pDialog = new LoadingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putBoolean("dismissable", dismissable);
        pDialog.setArguments(bundle);
        pDialog.setCancelable(dismissable);
        return pDialog;
    }

    public static void dismiss(FragmentManager fragmentManager) {
        if (null != fragmentManager) {
            dismissByTag(fragmentManager, "LoadingDialogFragment");
        }
    }

    public static void show(String msg, FragmentManager fragmentManager) {
        showDismissable(msg, fragmentManager, false);
    }


    public static void showDismissable(String msg, FragmentManager fragmentManager, boolean dismissable) {
        showWithTag(msg, fragmentManager, dismissable, "LoadingDialogFragment");
    }

    public static void showWithTag(String msg, FragmentManager fragmentManager, boolean dismissable, String tag) {
        LoadingDialogFragment loadingDF;
        // An existing fragment under the tag is reused and cast to this class.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            loadingDF = LoadingDialogFragment.newInstance(dismissable, msg);
        } else {
            loadingDF = (LoadingDialogFragment) fragmentManager.findFragmentByTag(tag);
        }
        // On a reused dialog this updates the visible text. On a new one the view is not built
        // yet, and onCreateView takes the message from the arguments instead.
        loadingDF.setMessage(msg);
        loadingDF.show(fragmentManager, tag);
    }

    public static void dismissByTag(FragmentManager fragmentManager, String tag) {
        try {
            LoadingDialogFragment dialogFragment = (LoadingDialogFragment) fragmentManager.findFragmentByTag(tag);
            if (dialogFragment != null) {
                // Removal allows state loss, and any exception, including a fragment of another
                // type under the tag, is ignored.
                dialogFragment.dismissAllowingStateLoss();
            }
        } catch (Exception ignore) {

        }
    }

    private void setMessage(String msg) {
        if (messageView != null) {
            if (TextUtils.isEmpty(msg)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(msg);
            }

        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int id = 0;
        try {
            // Returns the commit id, or 0 when the fragment is already added or the commit throws,
            // so repeated shows never add it twice.
            if (!isAdded()) {
                transaction.add(this, tag);
                id = transaction.commitAllowingStateLoss();
            }
        } catch (Exception ignore) {
        }
        return id;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        View v = inflater.inflate(R.layout.sso_fragment_loading_dialog, container, false);
        messageView = (TextView) v.findViewById(R.id.load_msg);


        // newInstance made the dialog cancelable by the dismissable flag; touching outside follows
        // it only when a message is present.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("msg"))) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getArguments().getString("msg"));

            if (getDialog() != null) {
                boolean canDismiss = getArguments().getBoolean("dismissable");
                setCancelable(canDismiss);
                getDialog().setCanceledOnTouchOutside(canDismiss);
            }

        } else {
            messageView.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager.beginTransaction(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 去掉 loading 框周围的边框
        setStyle(STYLE_NO_FRAME, getTheme());
        return super.onCreateDialog(savedInstanceState);
    }
}
