// Stands in for the old libGDX engine (0.9.x API): maps an asset's file name to a FileHandle.
package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.files.FileHandle;

public interface FileHandleResolver {
	public FileHandle resolve (String fileName);
}
