// Stands in for the old libGDX engine (0.9.x API): base of the per-type loading parameters.
package com.badlogic.gdx.assets;

public class AssetLoaderParameters<T> {
}
