/*
 * A SwitchCompat that can pass a tap to a ResultCallback before toggling, and can change its
 * checked state without notifying its listener. When a checker is set and either
 * BDApplication.state.checkEnabled or alwaysCheck holds, a finger lift goes to the checker with a
 * callback that performs the click, and moves are swallowed. The listener is kept in a field so it
 * can be detached and reattached around silent changes and state restore.
 */
package com.lantavia.security.ui;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.lantavia.security.BDApplication;

import antitheft.ResultCallback;

public class BDSwitchCompat extends SwitchCompat {

	private ResultCallback checker = null;
	private boolean alwaysCheck;
	private int moduleId;

	public BDSwitchCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BDSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The listener is detached so that restoring the saved checked state does not report a
		// change as if the user had toggled it.
		super.setOnCheckedChangeListener(null);
		super.onRestoreInstanceState(state);
		super.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}

		if (checker != null && (BDApplication.state.checkEnabled || alwaysCheck)) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The touch is consumed here, so the switch only toggles if the checker later
				// invokes performClickSelf.
				checker.onResult(alwaysCheck, this::performClickSelf, moduleId);
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				return true;
			}
		}

		return super.onTouchEvent(event);
	}

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

	public void setCheckedSilent(boolean checked) {
		super.setOnCheckedChangeListener(null);
		super.setChecked(checked);
		super.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	public void setChecker(ResultCallback checker, boolean alwaysCheck, int moduleId) {
		this.checker = checker;
		this.alwaysCheck = alwaysCheck;
		this.moduleId = moduleId;
	}

	private void performClickSelf() {
		performClick();
	}
}
