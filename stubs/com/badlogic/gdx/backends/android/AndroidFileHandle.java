// Stands in for the old libGDX engine's Android backend (0.9.x API): a FileHandle whose Internal files are the
// app's assets, read through Android's AssetManager.
package com.badlogic.gdx.backends.android;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import android.content.res.AssetManager;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class AndroidFileHandle extends FileHandle {
	final AssetManager assets;

	AndroidFileHandle (AssetManager assets, String fileName, FileType type) {
		super(fileName.replace('\\', '/'), type);
		this.assets = assets;
	}

	AndroidFileHandle (AssetManager assets, File file, FileType type) {
		super(file, type);
		this.assets = assets;
	}

	private boolean internal () {
		return type == FileType.Internal && assets != null;
	}

	private String assetPath () {
		String path = path();
		while (path.startsWith("./"))
			path = path.substring(2);
		return path.startsWith("/") ? path.substring(1) : path;
	}

	@Override
	public InputStream read () {
		if (!internal()) return super.read();
		try {
			return assets.open(assetPath());
		} catch (IOException ex) {
			throw new GdxRuntimeException("Error reading file: " + file + " (" + type + ")", ex);
		}
	}

	@Override
	public boolean exists () {
		if (!internal()) return super.exists();
		try {
			assets.open(assetPath()).close();
			return true;
		} catch (Exception ex) {
			return isDirectory();
		}
	}

	@Override
	public boolean isDirectory () {
		if (!internal()) return super.isDirectory();
		try {
			String[] children = assets.list(assetPath());
			return children != null && children.length > 0;
		} catch (IOException ex) {
			return false;
		}
	}

	@Override
	public FileHandle[] list () {
		if (!internal()) return super.list();
		try {
			String[] relativePaths = assets.list(assetPath());
			FileHandle[] handles = new FileHandle[relativePaths.length];
			for (int i = 0; i < handles.length; i++)
				handles[i] = child(relativePaths[i]);
			return handles;
		} catch (IOException ex) {
			throw new GdxRuntimeException("Error listing children: " + file + " (" + type + ")", ex);
		}
	}

	@Override
	public long length () {
		if (!internal()) return super.length();
		// The whole asset is read just to count its bytes, while libGDX first asks the asset's
		// file descriptor for its length.
		return exists() ? readBytes().length : 0;
	}

	@Override
	public FileHandle child (String name) {
		if (file.getPath().length() == 0) return new AndroidFileHandle(assets, new File(name), type);
		return new AndroidFileHandle(assets, new File(file, name), type);
	}

	@Override
	public FileHandle parent () {
		File parent = file.getParentFile();
		if (parent == null) parent = type == FileType.Absolute ? new File("/") : new File("");
		return new AndroidFileHandle(assets, parent, type);
	}
}
