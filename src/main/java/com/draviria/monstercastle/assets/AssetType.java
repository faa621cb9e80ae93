package com.draviria.monstercastle.assets;

/**
 * What a texture asset is used for. DEFAULT and GAMEASSET textures stay in memory once loaded;
 * the others are released by TextureAsset.disposeUnusedAssets when they have not been drawn for a
 * while.
 */
public enum AssetType {
	DEFAULT, GAMEASSET, ROOMASSET, UIPOPUP, MONSTERANIMATION, ROOMANIMATION, VISITORANIMATION, CHARACTERANIMATION;

	public boolean isKeptLoaded() {
		return this == DEFAULT || this == GAMEASSET;
	}
}
