/*
 * Shows a message from the intent's "message" extra in a dialog-style activity, with an optional
 * alarm. The "source" extra chooses how the dialog can be closed: for "demo", a back press, a
 * touch outside it or a pause closes it, while other sources close only through the button.
 * dismiss stops the alarm when sound was requested, posts StatusInfo(true) on the default EventBus
 * and finishes.
 */
package com.lantavia.antitheft.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import com.bd.android.shared.BDUtils;
import app.common.StatusInfo;
import com.chilisecurity.security.R;

public class ShowMessageActivity extends AppCompatActivity implements View.OnClickListener {

    private boolean soundEnabled = false;
    private LockManager alarmPlayer = null;
    /**
     * True only for source "demo"; it governs the back key, dismissal on pause and, through the
     * window flags, outside touches.
     */
    private boolean inalerta = false;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_button) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        alarmPlayer = LockManager.getInstance(this);

        soundEnabled = intent.getBooleanExtra("sound", false);
        String text = intent.getStringExtra("message");
        String source = intent.getStringExtra("source");
        // A missing source becomes "" so the equals calls below cannot throw and it counts as
        // empty for the alarm check.
        if (source == null) {
            source = "";
        }
        if (source.equals("web")) {
            inalerta = false;
            // For "web", touching outside the dialog does not finish the activity.
            setFinishOnTouchOutside(false);

        } else if (source.equals("demo")) {
            inalerta = true;
            // NOT_TOUCH_MODAL lets touches outside reach the windows behind, and
            // WATCH_OUTSIDE_TOUCH delivers them here as ACTION_OUTSIDE, which onTouchEvent turns
            // into a dismiss.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        } else {
            inalerta = false;
        }
        setContentView(R.layout.message_dialog);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView textView = (TextView) findViewById(R.id.dialog_text);
        Button button = (Button) findViewById(R.id.dialog_button);
        button.setOnClickListener(this);

        // A null or empty message falls back to the default alert text.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setText(R.string.default_alert_message);
        }
        // The alarm starts only when sound was requested and the source is set and is not "sms";
        // dismiss stops it whenever sound was requested.
        if (soundEnabled && !TextUtils.isEmpty(source) && !TextUtils.equals(source, "sms")) {
            alarmPlayer.startAlarm();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every other key is consumed; back reaches the default handling only in demo mode, so
        // other dialogs close only with the button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inalerta) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In demo mode, leaving the screen, e.g. pressing home, dismisses the dialog.
        if (inalerta) {
            dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From Android 10 upward, posts StatusInfo(true) on each resume while the keyguard is not
        // locked.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (!BDUtils.isKeyguardLocked(this))) {
            EventBus.getDefault().post(new StatusInfo(true));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }


    void dismiss() {
        if (soundEnabled) {
            alarmPlayer.stopAlarm();
        }
        EventBus.getDefault().post(new StatusInfo(true));
        finish();
    }
}
