/*
 * Shows modal dialogs on an activity through one shared instance: alerts with one button and
 * confirms with two. Back and outside touches can't dismiss either kind. Each button gets its
 * caller's DialogClickListener through wrap, which hands the listener the pressed Button view
 * instead of the dialog and the button index.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Alerts with one button and confirms with two; a button without a listener only closes.
 */
public class DialogHelper {
    private static final DialogHelper INSTANCE = new DialogHelper();

    public interface DialogClickListener {
        void onClick(View view);
    }

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    /**
     * AlertDialog.Builder passes its own AlertDialog as dialog, and which is a BUTTON_ constant
     * that getButton accepts, so the cast and the lookup hold. A null listener still closes the
     * dialog, because AlertDialog buttons dismiss after their callback.
     */
    private static DialogInterface.OnClickListener wrap(final DialogClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }

    public void showAlert(Activity activity, String msg, String button, DialogClickListener listener) {
        new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
                .setPositiveButton(button, wrap(listener)).show();
    }

    public void showConfirm(Activity activity, String msg, String leftButton, String rightButton,
                            DialogClickListener leftListener, DialogClickListener rightListener) {
        new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
                .setNegativeButton(leftButton, wrap(leftListener))
                .setPositiveButton(rightButton, wrap(rightListener)).show();
    }
}
