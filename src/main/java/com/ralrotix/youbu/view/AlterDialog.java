/*
 * Builds an AlertDialog from the fragment's arguments each time the dialog is created. Both
 * buttons share one wrapper that looks up the listener at click time, so setOnClickListener works
 * whether it is called before or after the dialog is shown.
 */
package com.ralrotix.youbu.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 提示对话框：标题、内容与按钮文字来自 arguments（"alert-title"、"alert-message"、"ok-btn-text"、
 * "cancel-btn-text"），没有文字的按钮不显示；按钮点击交给 setOnClickListener 设置的监听。
 */
public class AlterDialog extends DialogFragment {

    private DialogInterface.OnClickListener onClickListener;

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments are read as an empty Bundle, which gives a dialog with no title, no
        // message and no buttons.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The listener can tell the buttons apart by which, which is
        // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onClickListener != null) {
                    onClickListener.onClick(dialog, which);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("alert-title"))
                .setMessage(args.getString("alert-message"));
        if (args.getString("ok-btn-text") != null) {
            builder.setPositiveButton(args.getString("ok-btn-text"), buttonListener);
        }
        if (args.getString("cancel-btn-text") != null) {
            builder.setNegativeButton(args.getString("cancel-btn-text"), buttonListener);
        }
        return builder.create();
    }
}
