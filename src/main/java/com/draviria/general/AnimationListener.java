/*
 * Callback that Animator calls after a finished non-walking animation has removed itself.
 */
package com.draviria.general;

public interface AnimationListener {
	public void onComplete();
}
