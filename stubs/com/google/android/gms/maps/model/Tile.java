// Stand-in for Google Play services maps: a map tile (width, height, image bytes) sent through a Parcel.
package com.google.android.gms.maps.model;

import android.os.Parcel;

public final class Tile {
	public static final Creator CREATOR = new Creator();

	public final int width;
	public final int height;
	public final byte[] data;

	public Tile(int width, int height, byte[] data) {
		this.width = width;
		this.height = height;
		this.data = data;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(width);
		out.writeInt(height);
		out.writeByteArray(data);
	}

	public static final class Creator {
		public Tile a(Parcel in) {
			return new Tile(in.readInt(), in.readInt(), in.createByteArray());
		}
	}
}
