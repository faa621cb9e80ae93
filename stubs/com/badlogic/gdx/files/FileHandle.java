// Stands in for the old libGDX engine (0.9.x API): a file by path and type. Internal files are the app's
// bundled assets (the Android backend's AndroidFileHandle reads them through Android's AssetManager; here
// they are looked up as files and then on the class path).
package com.badlogic.gdx.files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class FileHandle {
	protected File file;
	protected FileType type;

	protected FileHandle () {
	}

	/** An absolute file. */
	public FileHandle (String fileName) {
		this(new File(fileName), FileType.Absolute);
	}

	public FileHandle (File file) {
		this(file, FileType.Absolute);
	}

	protected FileHandle (String fileName, FileType type) {
		this(new File(fileName), type);
	}

	protected FileHandle (File file, FileType type) {
		this.file = file;
		this.type = type;
	}

	public String path () {
		return file.getPath().replace('\\', '/');
	}

	public String name () {
		return file.getName();
	}

	public String extension () {
		String name = name();
		int dotIndex = name.lastIndexOf('.');
		return dotIndex == -1 ? "" : name.substring(dotIndex + 1);
	}

	public String nameWithoutExtension () {
		String name = name();
		int dotIndex = name.lastIndexOf('.');
		return dotIndex == -1 ? name : name.substring(0, dotIndex);
	}

	public FileType type () {
		return type;
	}

	/** The java.io.File; External and Local files are under their storage roots. */
	public File file () {
		if (type == FileType.External && Gdx.files != null) return new File(Gdx.files.getExternalStoragePath(), file.getPath());
		if (type == FileType.Local && Gdx.files != null) return new File(Gdx.files.getLocalStoragePath(), file.getPath());
		return file;
	}

	public InputStream read () {
		if (type == FileType.Classpath || (type == FileType.Internal && !file().exists())) {
			InputStream input = FileHandle.class.getResourceAsStream("/" + path());
			if (input == null) throw new GdxRuntimeException("File not found: " + file + " (" + type + ")");
			return input;
		}
		try {
			return new FileInputStream(file());
		} catch (Exception ex) {
			throw new GdxRuntimeException("Error reading file: " + file + " (" + type + ")", ex);
		}
	}

	public String readString () {
		return readString(null);
	}

	public String readString (String charset) {
		try {
			// A null charset decodes as UTF-8 here, where the engine's readString falls back to
			// the platform's default charset.
			return charset == null ? new String(readBytes(), "UTF-8") : new String(readBytes(), charset);
		} catch (UnsupportedEncodingException ex) {
			throw new GdxRuntimeException("Error reading file: " + this, ex);
		}
	}

	public byte[] readBytes () {
		InputStream input = read();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} catch (IOException ex) {
			throw new GdxRuntimeException("Error reading file: " + this, ex);
		} finally {
			try {
				input.close();
			} catch (IOException ignored) {
			}
		}
	}

	public OutputStream write (boolean append) {
		if (type == FileType.Classpath || type == FileType.Internal)
			throw new GdxRuntimeException("Cannot write to an internal file: " + file);
		try {
			File f = file();
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			return new FileOutputStream(f, append);
		} catch (Exception ex) {
			throw new GdxRuntimeException("Error writing file: " + file + " (" + type + ")", ex);
		}
	}

	public void writeString (String string, boolean append) {
		OutputStream out = write(append);
		try {
			out.write(string.getBytes("UTF-8"));
		} catch (IOException ex) {
			throw new GdxRuntimeException("Error writing file: " + file + " (" + type + ")", ex);
		} finally {
			try {
				out.close();
			} catch (IOException ignored) {
			}
		}
	}

	public FileHandle[] list () {
		String[] relativePaths = file().list();
		if (relativePaths == null) return new FileHandle[0];
		FileHandle[] handles = new FileHandle[relativePaths.length];
		for (int i = 0; i < relativePaths.length; i++)
			handles[i] = child(relativePaths[i]);
		return handles;
	}

	public boolean isDirectory () {
		return file().isDirectory();
	}

	public FileHandle child (String name) {
		if (file.getPath().length() == 0) return new FileHandle(new File(name), type);
		return new FileHandle(new File(file, name), type);
	}

	public FileHandle parent () {
		File parent = file.getParentFile();
		if (parent == null) parent = type == FileType.Absolute ? new File("/") : new File("");
		return new FileHandle(parent, type);
	}

	public FileHandle sibling (String name) {
		return parent().child(name);
	}

	public boolean exists () {
		if (type == FileType.Internal) return file().exists() || FileHandle.class.getResource("/" + path()) != null;
		if (type == FileType.Classpath) return FileHandle.class.getResource("/" + path()) != null;
		return file().exists();
	}

	public boolean delete () {
		// Internal and Classpath files go straight to File.delete here, where the engine throws a
		// GdxRuntimeException for both.
		return file().delete();
	}

	public long length () {
		if (type == FileType.Classpath || (type == FileType.Internal && !file().exists())) {
			if (!exists()) return 0;
			return readBytes().length;
		}
		return file().length();
	}

	@Override
	public String toString () {
		return path();
	}
}
