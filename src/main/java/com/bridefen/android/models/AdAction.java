/*
 * Holds one ad parsed from an XML element. parseAttributes copies the known attributes by
 * qualified name, and the files under the ad are attached through setFiles and addFile. The
 * getters expose the values without setters.
 */
package com.bridefen.android.models;

import java.io.Serializable;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * 一条广告 &lt;ad key mime redirect launch network animation&gt;，下有若干文件 &lt;file&gt;
 */
public class AdAction implements Serializable {
	/**
	 * Fixed so serialized copies keep matching this class.
	 */
	private static final long serialVersionUID = 5062215843770129113L;

	private String key;
	private String mime;
	private String redirectUrl;
	private String launchType;
	private String network;
	private String animation;
	private List<AdFile> files;

	public void parseAttributes(Attributes attributes) {
		// Unknown attributes are ignored, and a repeated name keeps the last value.
		for (int i = 0; i < attributes.getLength(); i++) {
			// Matches on the qualified name, unlike Channel, Comment and PreviewPage, which match
			// on local names.
			String name = attributes.getQName(i);
			String value = attributes.getValue(i);
			if (name.equals("key")) {
				key = value;
			} else if (name.equals("mime")) {
				mime = value;
			} else if (name.equals("redirect")) {
				redirectUrl = value;
			} else if (name.equals("launch")) {
				launchType = value;
			} else if (name.equals("network")) {
				network = value;
			} else if (name.equals("animation")) {
				animation = value;
			}
		}
	}

	public void addFile(AdFile file) {
		// Appends to the list last passed to setFiles.
		files.add(file);
	}

	public List<AdFile> getFiles() {
		return files;
	}

	public void setFiles(List<AdFile> files) {
		this.files = files;
	}

	public String getKey() {
		return key;
	}

	public String getMime() {
		return mime;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getLaunchType() {
		return launchType;
	}

	public String getNetwork() {
		return network;
	}

	public String getAnimation() {
		return animation;
	}
}
