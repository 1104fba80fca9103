/*
 * Single-choice list dialog with 男 at index 0 and 女 at index 1; tapping an item closes the dialog
 * and reports which == 0 as isMan to the listener, if one has been set by then.
 */
package com.ralrotix.youbu.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 性别选择对话框：男 / 女，选中后通知 OnSexChangeListener（isMan 为是否选了男）。
 */
public class SexDialog extends DialogFragment {

    public interface OnSexChangeListener {
        void onSexChang(boolean isMan);
    }

    private OnSexChangeListener onSexChangeListener;

    public void setOnSexChangeListener(OnSexChangeListener onSexChangeListener) {
        this.onSexChangeListener = onSexChangeListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("性别")
                .setItems(new String[] { "男", "女" }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onSexChangeListener != null) {
                            // The result rests on index 0 alone, so swapping the item order would
                            // invert isMan.
                            onSexChangeListener.onSexChang(which == 0);
                        }
                    }
                })
                .create();
    }
}
