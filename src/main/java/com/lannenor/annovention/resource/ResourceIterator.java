package com.lannenor.annovention.resource;

import java.io.InputStream;

/**
 * The Interface ResourceIterator.
 */
public interface ResourceIterator
{
	
	/**
	 * Next.
	 *
	 * @return the input stream
	 */
	public InputStream next();

	/**
	 * Close.
	 */
	public void close();
}
