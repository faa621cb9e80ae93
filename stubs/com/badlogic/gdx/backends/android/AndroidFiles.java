// Stands in for the old libGDX engine's Android backend (0.9.x API): Gdx.files. Internal = the app's assets,
// External = under the external storage directory, Absolute = a full path, Local = the app's files directory.
package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;
import android.os.Environment;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

public class AndroidFiles implements Files {
	protected final AssetManager assets;
	protected final String localPath;

	public AndroidFiles (AssetManager assets, String localPath) {
		this.assets = assets;
		this.localPath = localPath.endsWith("/") ? localPath : localPath + "/";
	}

	public FileHandle getFileHandle (String path, FileType type) {
		return new AndroidFileHandle(type == FileType.Internal ? assets : null, path, type);
	}

	public FileHandle classpath (String path) {
		return getFileHandle(path, FileType.Classpath);
	}

	public FileHandle internal (String path) {
		return getFileHandle(path, FileType.Internal);
	}

	public FileHandle external (String path) {
		return getFileHandle(path, FileType.External);
	}

	public FileHandle absolute (String path) {
		return getFileHandle(path, FileType.Absolute);
	}

	public FileHandle local (String path) {
		return getFileHandle(path, FileType.Local);
	}

	public String getExternalStoragePath () {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public String getLocalStoragePath () {
		return localPath;
	}

}
