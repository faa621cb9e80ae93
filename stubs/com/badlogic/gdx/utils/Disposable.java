// Stands in for the old libGDX engine (0.9.x API): resources that can be released.
package com.badlogic.gdx.utils;

public interface Disposable {
	public void dispose ();
}
