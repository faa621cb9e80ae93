package com.lannenor.annovention;

/**
 * The Interface Filter.
 * 
 */
public interface Filter {

	/**
	 * Accepts.
	 *
	 * @param filename the filename
	 * @return true, if successful
	 */
	public boolean accepts(String filename);

}
