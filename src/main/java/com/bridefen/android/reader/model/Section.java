/*
 * Holds one entry of an elements group: its z-index order, the selected and deselected button
 * image names, the action type stored as the caption, an optional background, and lists of audio,
 * frames, images, texts and media. Each list starts empty, so a getter never returns null unless a
 * setter was passed null. add methods append to the current list, and getters hand back that same
 * list, so changes made through either are seen by both.
 */
package com.bridefen.android.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * group: one entry of an elements_group, with its selected (name) and deselected (alias) button
 * images, its order as z-index, and the images, texts, sounds and videos it holds.
 */
public class Section extends Element {

	private static final long serialVersionUID = 1L;

	private int zIndex;

	private String name;

	private String alias;

	private String caption;

	private Background background;

	/**
	 * Holds Audio entries; addPanel, getPanels and setPanels are its only way in or out.
	 */
	private List<Audio> panels = new ArrayList<Audio>();

	private List<Frame> frames = new ArrayList<Frame>();

	private List<ImageItem> images = new ArrayList<ImageItem>();

	private List<ImageContent> texts = new ArrayList<ImageContent>();

	private List<MediaElement> media = new ArrayList<MediaElement>();

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/** action_type, kept as the caption */
	public String getTag() {
		return caption;
	}

	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	public void addPanel(Audio audio) {
		panels.add(audio);
	}

	public List<Audio> getPanels() {
		return panels;
	}

	/**
	 * Replaces the list itself rather than copying it, so later addPanel calls also change the
	 * list the caller passed in; setFrames and setImages work the same way.
	 */
	public void setPanels(List<Audio> panels) {
		this.panels = panels;
	}

	public void addFrame(Frame frame) {
		frames.add(frame);
	}

	public List<Frame> getFrames() {
		return frames;
	}

	public void setFrames(List<Frame> frames) {
		this.frames = frames;
	}

	public void addImage(ImageItem image) {
		images.add(image);
	}

	public List<ImageItem> getImages() {
		return images;
	}

	public void setImages(List<ImageItem> images) {
		this.images = images;
	}

	public void addText(ImageContent text) {
		texts.add(text);
	}

	public void addMedia(MediaElement element) {
		media.add(element);
	}

	public AdMaterial getAdMaterial() {
		return vcad;
	}
}
