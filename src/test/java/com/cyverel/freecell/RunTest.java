/*
 * Checks, under Robolectric, that the Run activity's content view passes key presses and touches
 * to its renderer. The renderer is read from the view's private render field by reflection. The
 * test then checks the values that three key presses leave, and that a touch-down point survives a
 * later move.
 */
package com.cyverel.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunTest {
	@Test
	public void keysNudgeTheRendererAndATouchStoresWhereItBegan() throws Exception {
		Run run = Robolectric.buildActivity(Run.class).setup().get();
		View view = ((ViewGroup) run.findViewById(android.R.id.content)).getChildAt(0);
		// The renderer is only reachable through the private field render, so reflection opens it;
		// the cast expects the test build to supply a GLTestRenderer.
		Field f = view.getClass().getDeclaredField("render");
		f.setAccessible(true);
		GLTestRenderer renderer = (GLTestRenderer) f.get(view);

		view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		view.onKeyDown(KeyEvent.KEYCODE_W, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
		view.onKeyDown(KeyEvent.KEYCODE_J, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J));
		// After the three presses, x, ax and uv_z are expected at 0.3, 0.1 and -0.3, compared
		// within 1e-6 to allow float rounding.
		assertEquals(0.3f, renderer.x, 1e-6f);
		assertEquals(0.1f, renderer.ax, 1e-6f);
		assertEquals(-0.3f, renderer.uv_z, 1e-6f);

		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120f, 340f, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200f, 400f, 0));
		assertTrue(renderer.touch);
		// The move to (200, 400) must not overwrite the stored point, so tchX and tchY still hold
		// the down position (120, 340).
		assertEquals(120, renderer.tchX);
		assertEquals(340, renderer.tchY);
	}
}
