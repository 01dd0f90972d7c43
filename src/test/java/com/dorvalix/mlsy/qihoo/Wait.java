package com.dorvalix.mlsy.qihoo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import java.util.function.BooleanSupplier;

/** Runs the main looper and its clock, as the phone does, until the condition holds (at most ten seconds). */
final class Wait {
	static boolean until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(25);
		}
		return false;
	}
}
