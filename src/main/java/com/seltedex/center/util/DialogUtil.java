/*
 * Shows AlertDialogs through a chain of showConfirmDialog overloads, each filling in defaults and
 * delegating down to the eight-argument version, which alone builds the dialog. The defaults are
 * the app's ok and cancel strings for the buttons, and null for the title, cancel listener and
 * dismiss listener.
 */
package com.seltedex.center.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.seltedex.center.R;

public class DialogUtil {

    public static AlertDialog showConfirmDialog(Activity context, String message, DialogInterface.OnClickListener onClickListener) {
        return showConfirmDialog(context, message, onClickListener, null);
    }

    public static AlertDialog showConfirmDialog(Activity context, String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener cancelClickListener) {
        // No title is passed, so the dialog shows only the message with ok and cancel.
        return showConfirmDialog(context, null, message, context.getString(R.string.ok), context.getString(R.string.cancel), onClickListener, cancelClickListener);
    }

    /**
     * Unlike the other overloads this one returns nothing, so its caller cannot dismiss the dialog
     * later.
     */
    public static void showConfirmDialog(Activity context, String title, String message, DialogInterface.OnClickListener onClickListener) {
        showConfirmDialog(context, title, message, context.getString(R.string.ok), context.getString(R.string.cancel), onClickListener, null);
    }

    public static AlertDialog showConfirmDialog(Activity context, String title, String message, String posBtnStr, DialogInterface.OnClickListener okOnClickListener) {
        return showConfirmDialog(context, title, message, posBtnStr, context.getString(R.string.cancel), okOnClickListener, null);
    }

    public static AlertDialog showConfirmDialog(Activity context, String title, String message, String posBtnStr, String negBtnStr, DialogInterface.OnClickListener okOnClickListener, DialogInterface.OnClickListener cancelClickListener) {
        return showConfirmDialog(context, title, message, posBtnStr, negBtnStr, okOnClickListener, cancelClickListener, null);
    }

    /**
     * An empty or null title or button label leaves that part out, so passing "" for negBtnStr
     * gives a single-button dialog. A button with a null listener still closes the dialog when
     * tapped, since AlertDialog dismisses after any button click.
     */
    public static AlertDialog showConfirmDialog(Activity context, String title, String message, String posBtnStr, String negBtnStr, DialogInterface.OnClickListener okOnClickListener, DialogInterface.OnClickListener cancelClickListener, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setMessage(message);
        if (!TextUtils.isEmpty(posBtnStr))
            builder.setPositiveButton(posBtnStr, okOnClickListener);
        if (!TextUtils.isEmpty(negBtnStr))
            builder.setNegativeButton(negBtnStr, cancelClickListener);

        builder.setOnDismissListener(onDismissListener);
        // show creates and displays the dialog in one step; the returned instance lets callers
        // dismiss it later.
        return builder.show();
    }
}
