// Stands in for the old libGDX engine (0.9.x API): the engine's unchecked exception.
package com.badlogic.gdx.utils;

public class GdxRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public GdxRuntimeException (String message) {
		super(message);
	}

	public GdxRuntimeException (Throwable t) {
		super(t);
	}

	public GdxRuntimeException (String message, Throwable t) {
		super(message, t);
	}
}
