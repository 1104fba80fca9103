package com.ralrotix.youbu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrotix.youbu.stub.Screen;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A user's hands in tests: typing, clicking, dialog buttons and coming back from a screen.
 */
public final class Ui {

    private Ui() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        EditText edit = (EditText) activity.findViewById(id);
        edit.requestFocus();
        edit.setText(text);
        edit.clearFocus();
        idle();
    }

    /** Clicks the entry and opens the screen it starts, which must be of the type. */
    public static Activity enter(Activity from, int id, Class<? extends Activity> type) {
        click(from, id);
        Activity next = Screen.next(from);
        assertEquals(type, next.getClass());
        return next;
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void clickDialog(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Gives the caller the result the finished screen set for the caller's last request. */
    public static void returnTo(Activity caller, Activity finished) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        ShadowActivity result = shadowOf(finished);
        shadowOf(caller).receiveResult(request == null ? new Intent() : request.intent, result.getResultCode(), result.getResultIntent());
        idle();
    }
}
