/*
 * Holds everything one item's download needs across its states: the owner to notify, the paths,
 * the opf filter, the page loader and the current state. States advance the task by calling
 * setState and then applyState, which runs the new state's enter with this task.
 */
package com.bridefen.android.online.state;

import com.bridefen.android.models.OnlineBook;
import com.bridefen.android.online.DownloadListener;
import com.bridefen.android.online.loader.ResourceLoader;
import com.bridefen.android.online.models.HiddenContentFilter;
import com.bridefen.android.online.models.OnlineKey;
import com.bridefen.android.online.models.Turn;

public class DownloadTask {
	public ResourceLoader loader;//数据下载器
	public int startIndex; //开始布局ID
	public Turn turn;      //用于布局的载体
	public String basePath;
	public int itemId;
	private OnlineKey info;
	private DownloadListener owner;
	private HiddenContentFilter opf;
	private State state;
	
	public DownloadTask(int startIndex, int itemId, String basePath, DownloadListener owner) {
		this.startIndex = startIndex;
		this.itemId = itemId;
		this.basePath = basePath;
		this.owner = owner;
	}

	public DownloadListener getOwner() {
		return owner;
	}

	public void setOwner(DownloadListener owner) {
		this.owner = owner;
	}
 
	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}
	
	public void setTurn(Turn turn) {
		this.turn = turn;
	}

	public String getBasePath() {
		return basePath;
	}

	public OnlineBook getInfo() {
		return info;
	}
	
	public void setInfo(OnlineKey info) {
		this.info = info;
	}

	/**
	 * Once a filter is set, later calls leave it in place, so the loader and the range check see
	 * the same filter.
	 */
	public void setOpf(HiddenContentFilter opf) {
		if ( this.opf == null ) {
			this.opf = opf;
		}
	}

	public HiddenContentFilter getOpf() {
		return opf;
	}

	/**
	 * The loader is built only once; later calls keep it and ignore their arguments. Its key comes
	 * from info when info is set, which PrepareState fills in before calling this.
	 */
	public void initLoader(int startIndex, int itemId, HiddenContentFilter opf) { 
		if (loader == null)
			if (info != null)
				loader = new ResourceLoader(startIndex, itemId, basePath,
						opf, info.getKey());
			else
				loader = new ResourceLoader(startIndex, itemId, basePath,
						opf, null);
	}
	
	/**
	 *状态机  执行 
	 */
	public void applyState() {
		// A state must have been set before this runs. States call setState and applyState
		// themselves to move the task on.
		state.enter(this);
	}

}
