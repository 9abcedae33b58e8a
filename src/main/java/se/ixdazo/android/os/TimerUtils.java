/*
 * Wraps a Runnable in a CountDownTimer that ignores ticks and runs the Runnable when the duration
 * ends; the caller still has to call start().
 */
package se.ixdazo.android.os;

import android.os.CountDownTimer;

public final class TimerUtils {

	public static CountDownTimer createPlainCountDownTimer(long duration, final Runnable codeToRun) {
		CountDownTimer timer = new CountDownTimer(duration, duration + 1) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				codeToRun.run();
			}
		};
		return timer;
	}

	private TimerUtils() {
	}
}
