/*
 * Keeps a ResourceState per layout of one turn under basePath through BookCache. The first time a
 * layout is asked for, it builds the state by parsing the layout file for its resource keywords.
 * serverUrl decides how the file is read: through AssetStore.resolvePath when set, or directly
 * from the local file otherwise.
 */
package com.bridefen.android.online.cache.resource;

import com.bridefen.android.crypto.AssetStore;
import com.bridefen.android.online.cache.BookCache;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.mainfile.CommonApplication;
import com.bridefen.android.reader.parser.OpfParser;

import java.io.File;

public class ResourceStore {
	private String basePath;
	private int turnId;
	private String serverUrl;

	public ResourceStore(String basePath, int turnId, String bookUrl) {
		this.basePath = basePath;
		this.turnId = turnId;
		this.serverUrl = bookUrl;
	}

	public boolean isDownloaded(String layoutName) {
		return ResourceState.isLayoutDownloaded(this.basePath, this.turnId,
				layoutName);
	}

	public ResourceState loadState(String layoutName) {
		// A cached state wins. Otherwise the layout at basePath + turnId + "/" + name, the same
		// path ResThread waits for, is parsed, and the new state is saved at once so later calls
		// reuse it.
		ResourceState state = (ResourceState) BookCache.load(basePath, turnId,
				layoutName);
		if (state == null) {
			String layoutPath = this.basePath + this.turnId + "/" + layoutName;
			OpfParser parser = new OpfParser();
			PageDtd dtd;
			PageDtd pageDtd = new PageDtd();
			if (serverUrl != null) {
				layoutPath = AssetStore.resolvePath(
						CommonApplication.context, 1, serverUrl, layoutPath);
				pageDtd.setHiddenPath(layoutName);
				dtd = parser.parse(layoutPath, pageDtd);
			} else {
				dtd = parser.parse(new File(layoutPath), pageDtd);
			}
			state = new ResourceState();
			state.setLayoutName(layoutName);
			// Each keyword becomes a resource flagged as not done.
			state.setResources(dtd.getKeywords());
			BookCache.save(this.basePath, this.turnId, layoutName, state);
		}
		return state;
	}

	public void saveState(ResourceState state) {
		BookCache.save(this.basePath, this.turnId, state.getLayoutName(), state);
	}

	public int getTurnId() {
		return turnId;
	}
}
