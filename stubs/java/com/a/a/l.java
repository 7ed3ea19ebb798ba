package com.a.a;

import android.animation.ObjectAnimator;

/**
 * Stand-in for an animation library's object animator (its obfuscated name is kept), doing the
 * work through android.animation.ObjectAnimator: a(target, property, values) animates a float
 * property, a_(ms) sets the duration.
 */
public class l {
	final ObjectAnimator animator;

	private l(ObjectAnimator animator) {
		this.animator = animator;
	}

	public static l a(Object target, String propertyName, float... values) {
		return new l(ObjectAnimator.ofFloat(target, propertyName, values));
	}

	public l a_(long duration) {
		animator.setDuration(duration);
		return this;
	}
}
