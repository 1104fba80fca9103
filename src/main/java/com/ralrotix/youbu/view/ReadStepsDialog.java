/*
 * Builds the hint dialog in code and records the checkbox choice when the dialog goes away. The
 * only button just dismisses, and onDismiss then writes the preference; any other way of
 * dismissing goes the same route.
 */
package com.ralrotix.youbu.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrotix.youbu.datacenter.Preferences;

/**
 * 提示点击步数读取手环上今天的步数；勾选“不再提示”后关闭即不再显示。
 */
public class ReadStepsDialog extends DialogFragment {

    private CheckBox noMoreBox;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 16 dp converted to pixels, for example 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);
        TextView message = new TextView(getActivity());
        message.setText("点击今日步数，即可从手环读取今天的步数。");
        layout.addView(message);
        noMoreBox = new CheckBox(getActivity());
        noMoreBox.setText("不再提示");
        layout.addView(noMoreBox);
        return new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setView(layout)
                .setPositiveButton("知道了", null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // noMoreBox is null if the dialog view was never built, and getActivity is null once the
        // fragment is detached; in either case nothing is stored.
        if (noMoreBox != null && noMoreBox.isChecked() && getActivity() != null) {
            Preferences.setShowReadStepsHint(getActivity(), false);
        }
    }
}
