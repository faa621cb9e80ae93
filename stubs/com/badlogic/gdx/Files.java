// Stands in for the old libGDX engine (0.9.x API): file access (Gdx.files).
package com.badlogic.gdx;

import com.badlogic.gdx.files.FileHandle;

public interface Files {
	/** Classpath: class loader resources; Internal: the app's bundled assets; External: relative to the storage root;
	 * Absolute: a full path; Local: the app's private files. */
	public enum FileType {
		Classpath, Internal, External, Absolute, Local
	}

	public FileHandle getFileHandle (String path, FileType type);

	public FileHandle classpath (String path);

	public FileHandle internal (String path);

	public FileHandle external (String path);

	public FileHandle absolute (String path);

	public FileHandle local (String path);

	public String getExternalStoragePath ();

	public String getLocalStoragePath ();

}
