package com.cyrorel.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Locks a "send code" button for a number of seconds, showing the seconds left on it, then gives
 * it back its text and unlocks it.
 */
public class ButtonCountDown {

	private Button button;
	private CharSequence text;
	private CountDownTimer timer;

	public ButtonCountDown(Button button) {
		this.button = button;
		this.text = button.getText();
	}

	/** Starts again from the given seconds, replacing a countdown still running. */
	public void start(int seconds) {
		if (timer != null) {
			timer.cancel();
		}
		button.setEnabled(false);
		button.setText(String.format(ResUtil.getString("cyrorel_count_down"), seconds));
		timer = new CountDownTimer(seconds * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				button.setText(String.format(ResUtil.getString("cyrorel_count_down"),
						(millisUntilFinished + 999) / 1000));
			}

			@Override
			public void onFinish() {
				button.setText(text);
				button.setEnabled(true);
			}
		};
		timer.start();
	}
}
