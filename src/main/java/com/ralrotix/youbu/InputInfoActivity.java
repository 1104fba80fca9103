/*
 * Shows one text field for editing a single value: the caller's Intent supplies title, current
 * value, hint, unit and an optional input type under the key constants below. Leaving by the back
 * key or the back button goes through save, which returns the typed text under RESULT with
 * RESULT_OK and finishes.
 */
package com.ralrotix.youbu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrotix.base.ui.BaseActivity;

public class InputInfoActivity extends BaseActivity {
    /**
     * Extra keys shared with callers; RESULT is the key under which the entered text is returned.
     */
    public static final String HINT = "HINT";

    public static final String TITLE = "TITLE";

    public static final String VALUE = "VALUE";

    public static final String UNIT = "UNIT";

    public static final String RESULT = "RESULT";

    public static final String INPUT_TYPE = "INPUT_TYPE";

    private EditText edit;

    /**
     * -1 when the caller gave no INPUT_TYPE, meaning the layout's own input type is kept.
     */
    private int inputType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        Intent intent = getIntent();
        String title = intent.getStringExtra(TITLE);
        String value = intent.getStringExtra(VALUE);
        String hint = intent.getStringExtra(HINT);
        String unit = intent.getStringExtra(UNIT);
        inputType = intent.getIntExtra(INPUT_TYPE, -1);

        TextView titleText = (TextView) findViewById(R.id.input_title);
        edit = (EditText) findViewById(R.id.input_edit);
        TextView unitText = (TextView) findViewById(R.id.input_unit);

        // Title, value and unit keep their layout defaults when the extra is missing or empty; the
        // hint is set even when it is null.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        edit.setHint(hint);
        if (!TextUtils.isEmpty(value)) {
            edit.setText(value);
        }
        if (!TextUtils.isEmpty(unit)) {
            unitText.setText(unit);
        }

        findViewById(R.id.back).setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (inputType != -1) {
            edit.setInputType(inputType);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // peekDecorView returns null when no window decor exists yet, and then there is no
        // keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Consuming the back key routes it through save, so the default back handling, which would
        // finish with RESULT_CANCELED, never runs; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            save();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    protected void save() {
        String value = edit.getText().toString();
        // An empty value only shows a toast; the empty string is still returned with RESULT_OK.
        if (TextUtils.isEmpty(value)) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
        }

        Intent intent = new Intent();
        intent.putExtra(RESULT, value);
        setResult(RESULT_OK, intent);
        finish();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    save();
                    break;

                default:
                    break;
            }
        }
    };
}
