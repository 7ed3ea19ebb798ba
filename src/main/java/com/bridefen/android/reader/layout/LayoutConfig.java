package com.bridefen.android.reader.layout;

/**
 * Where a book's files are and how they are read: the book folder (base path), the source type
 * (0 assets, 1 files), the load mode (1 = resources encrypted with the book key, held as the cache
 * dir) and the scale from page units to screen pixels (kept as the line spacing).
 */
public class LayoutConfig {

	private String basePath;

	private String cacheDir;

	private int loadMode;

	private int sourceType;

	private float lineSpacing;

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getCacheDir() {
		return cacheDir;
	}

	public void setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	public int getLoadMode() {
		return loadMode;
	}

	public void setLoadMode(int loadMode) {
		this.loadMode = loadMode;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public float getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(float lineSpacing) {
		this.lineSpacing = lineSpacing;
	}
}
