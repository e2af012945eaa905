package com.galtefen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lets worker threads answer while the paused main looper runs, until the screen shows what a test waits for. */
public final class Ui {

	private Ui() {
	}

	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the screen did not change in 30 s");
	}
}
