/*
 * Serializable download record for one layout file. It holds the resources the layout names, a
 * done flag for each, and a cached completion flag. ResourceStore creates and saves it, and
 * ResThread and RefreshThread flip the flags and save it again. getProgress turns the flags into a
 * percentage string.
 */
package com.bridefen.android.online.cache.resource;

import com.bridefen.android.online.cache.BookCache;
import com.bridefen.android.online.download.OnlineConstants;

import java.io.File;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ResourceState implements Serializable {
	private static final long serialVersionUID = -7696553179685360001L;
	private String layoutName;
	private boolean complete = false;
	private List<String> resources = new ArrayList<String>();
	private Hashtable<String, Boolean> resourceStatus = new Hashtable<String, Boolean>();

	public ResourceState() {
	}

	/**
	 * Returns false as soon as a flag is false, and true only when every flag is true. With an
	 * empty map the loop never runs and the last stored value is returned: false for a new state,
	 * or whatever setComplete set.
	 */
	public boolean checkComplete() {
		Iterator<String> keys = this.resourceStatus.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			Boolean status = this.resourceStatus.get(key);
			if (!status.booleanValue()) {
				complete = false;
				break;
			}
			complete = true;
		}
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public Hashtable<String, Boolean> getResourceStatus() {
		return resourceStatus;
	}

	public List<String> getResources() {
		return resources;
	}

	public String getLayoutName() {
		return layoutName;
	}

	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}

	public void setResources(List<String> resources) {
		// Every listed resource starts as false. Duplicate names share one key, so the map can
		// hold fewer entries than the list. A null list leaves the map unchanged.
		this.resources = resources;
		if (resources != null) {
			int totalResults = resources.size();
			for (int i = 0; i < totalResults; i++) {
				this.resourceStatus.put(resources.get(i), Boolean.valueOf(false));
			}
		}
	}

	/**
	 * resName must be a key of the map, or unboxing the missing value throws NullPointerException.
	 */
	public boolean isResourceDone(String resName) {
		return this.resourceStatus.get(resName).booleanValue();
	}
	
	public static boolean isLayoutDownloaded(String basePath, int turnId, String layoutName){
		// The layout file must exist where the downloads put it before the cached state is
		// checked.
		String layoutPath = basePath + turnId + "/" + layoutName;
		File layoutFile = new File(layoutPath);
		if(!layoutFile.exists()){
			return false;
		}else{
			// A missing cached state counts as not downloaded.
			ResourceState state = (ResourceState)BookCache.load(basePath, turnId, layoutName);
			return state == null ? false : state.checkComplete();
		}
	}
	
	@SuppressWarnings({ "rawtypes" })
	public String getProgress(String layoutName){
		// A different layout name gives "0". An empty map or all flags true gives "99", so this
		// never reports 100.
		if(layoutName != null && this.layoutName != null){
			if(!layoutName.equals(this.layoutName)){
				return String.valueOf(0);
			}
		}
		String progress = String.valueOf(0);
		int coutAll = resourceStatus.size();
		if(coutAll == 0){
			return String.valueOf(99);
		}
		
		int coutReady = 0;
		Iterator it3 = resourceStatus.keySet().iterator();
		while (it3.hasNext()) {
			
			boolean value = resourceStatus.get(it3.next());
			
			if(value){
				coutReady++;
			}
		}
		
		if(coutReady >= coutAll){
			return String.valueOf(99);
		}
		
		NumberFormat numberFormat = NumberFormat
				.getInstance();
		numberFormat.setMaximumFractionDigits(0);
		
		OnlineConstants.logProgress("ResMemento:" + this.layoutName + "-" + coutReady + "&" + coutAll);
		// Example: 3 of 8 ready gives 37.5. With no fraction digits and NumberFormat's default
		// half-even rounding, that becomes "38".
		progress = numberFormat.format((float) coutReady
				/ (float) coutAll * 100);
		if (("".equals(progress)) || (progress == null)) {
			progress = String.valueOf(0);
		} 
		return progress;
	}
}
