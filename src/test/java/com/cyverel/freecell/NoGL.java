package com.cyverel.freecell;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/** The GL10 that a renderer's frame is handed; like GLES10 under Robolectric, it does nothing. */
final class NoGL {
	/**
	 * Every call returns null, so a GL10 method with a primitive return type would throw
	 * NullPointerException.
	 */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	private NoGL() {
	}
}
