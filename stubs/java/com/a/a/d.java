package com.a.a;

import android.animation.AnimatorSet;

/**
 * Stand-in for an animation library's animator set (its obfuscated name is kept), over
 * android.animation.AnimatorSet: a(x, y) plays two animators together, a() starts them.
 */
public class d {
	private final AnimatorSet set = new AnimatorSet();

	public void a(l first, l second) {
		set.playTogether(first.animator, second.animator);
	}

	public void a() {
		set.start();
	}
}
