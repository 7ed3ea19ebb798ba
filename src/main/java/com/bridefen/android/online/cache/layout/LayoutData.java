/*
 * Tracks which pages of one turn still need their layout downloaded. load builds a LayoutMemento
 * from the page index of the cached book model: an index-to-name map plus a queue of page indices.
 * update reorders that queue around a requested page, and firstPage hands the worker its next
 * page. removePage drops a finished page and saves the memento through BookCache. load must run
 * before any other method, since they all read the memento.
 */
package com.bridefen.android.online.cache.layout;

import android.annotation.SuppressLint;
import android.util.Log;

import com.bridefen.android.online.cache.BookCache;
import com.bridefen.android.online.models.HiddenContentFilter;
import com.bridefen.android.online.models.Turn;
import com.bridefen.android.reader.model.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayoutData {
	public int turnId;
	private LayoutMemento state;
	private String dirPath;
	private HiddenContentFilter layoutModel;

	@SuppressLint("UseSparseArrays")
	public LayoutData(int turnId, String dirPath) {
		this.turnId = turnId;
		this.dirPath = dirPath;
	}

	@SuppressLint("UseValueOf")
	public void load() {
		if (state == null) {
			BookCache.ensureDir(dirPath, "layout");
		}
		// The memento is built only on the first call. Later calls keep the current queue and
		// completion flag.
		if (state == null) {
			state = new LayoutMemento();
			if (layoutModel == null) {
				// The book model is loaded at most once here and then reused by findPage.
				layoutModel = (HiddenContentFilter) BookCache.load(turnId,
						dirPath);
			}
			if (layoutModel != null) {
				List<String> pageNames = layoutModel.getBook().getPageIndex()
						.getNames();
				int size2 = pageNames.size();
				// Page indices 0..n-1 become both the map keys and the initial queue, so a queued
				// value i names pageNames.get(i).
				for (int i = 0; i < size2; i++) {
					this.state.getPageNames().put(i, pageNames.get(i));
					state.getPageOrder().add(new Integer(i));
				}
			}
		}
	}

	public void update(Turn item) {
		// An empty queue means there are no pages or all of them are finished, so there is nothing
		// to reorder.
		if (state.getPageOrder().size() == 0) {
			return;
		}
		// A pending page is itself the split point (next = true). For a page that is already done,
		// the split is the first pending page after it (next = false).
		if (!isDone(item.getPageId())) {
			if (item.isRight()) {
				rotateFrom(item.getPageId(), true);
			} else {
				reorderReversed(item.getPageId(), true);
			}
		} else {
			if (item.isRight()) {
				rotateFrom(item.getPageId(), false);
			} else {
				reorderReversed(item.getPageId(), false);
			}
		}
	}

	/**
	 * True when the layout is complete or the id is not in the queue. This includes ids that were
	 * never queued.
	 */
	public boolean isDone(int pageId) {
		return (this.state.isComplete())
				|| (-1 == this.state.getPageOrder().indexOf(pageId));
	}

	// Puts the pages up to the split point first, in reverse order, followed by the rest.
	private void reorderReversed(int from, boolean next) {
		// Example with queue [0,1,2,3,4], from = 2, next = true: i = 2, so the result is
		// [2,1,0,3,4]. With queue [0,1,3,4], from = 2, next = false: the first value above 2 is 3
		// at index 2, giving [3,1,0,4]. If no value is larger, i stays 0 and the order stays
		// sorted.
		int i;
		List<Integer> front;
		Collections.sort(state.getPageOrder());
		i = 0;
		if (!next) {
			for (int j = 0,size = state.getPageOrder().size(); j < size; j++) {
				if (from < state.getPageOrder().get(j)) {
					i = state.getPageOrder().indexOf(
							state.getPageOrder().get(j));
					break;
				}
			}
		} else {
			i = state.getPageOrder().indexOf(from);
		}
		List<Integer> list = new ArrayList<Integer>();

		// subList is a view, so reversing it also reverses those elements in the backing queue.
		// The queue is then rebuilt from the copy.
		front = state.getPageOrder().subList(0, i + 1);
		Collections.reverse(front);
		list.addAll(front);

		list
				.addAll(state.getPageOrder().subList(i + 1,
						state.getPageOrder().size()));

		state.getPageOrder().clear();
		state.getPageOrder().addAll(list);
	}

	// Rotates the page order so that it starts at the split point.
	private void rotateFrom(int from, boolean next) {
		// Example with queue [0,1,2,3,4], from = 2, next = true: the result is [2,3,4,0,1]. With
		// queue [0,1,3,4], from = 2, next = false: it splits at 3, giving [3,4,0,1]. With no
		// larger value, i = 0 and the sorted order is kept.
		int i;
		Collections.sort(state.getPageOrder());
		i = 0;
		if (!next) {
			int j = 0;
			for (int size = state.getPageOrder().size(); j < size; j++) {
				if (from < state.getPageOrder().get(j)) {
					i = state.getPageOrder().indexOf(
							state.getPageOrder().get(j));
					break;
				}
			}
		} else {
			i = state.getPageOrder().indexOf(from);
		}
		List<Integer> list = new ArrayList<Integer>();
		list.addAll(state.getPageOrder().subList(i,
				state.getPageOrder().size()));
		list.addAll(state.getPageOrder().subList(0, i));
		state.getPageOrder().clear();
		state.getPageOrder().addAll(list);
	}

	/**
	 * -1 signals that nothing is left, and LayoutThread then stops.
	 */
	public int firstPage() {
		if ((state.getPageOrder() == null) || (state.getPageOrder().size() <= 0)) {
			return -1;
		}

		return state.getPageOrder().get(0);
	}

	@SuppressLint("UseValueOf")
	public void removePage(int pageId) {
		System.out.println("remove:" + pageId);
		// Removes the page by value (an Integer object), not by position. After the last removal
		// the memento is marked complete, so isDone is true for every page. The memento is saved
		// after every removal.
		state.getPageOrder().remove(new Integer(pageId));
		state.addUnloaded(pageId);
		if (state.getPageOrder().size() == 0) {
			state.setComplete(true);
			Log.d("LayoutData", "布局文件下载完成");
		}
		BookCache.save(dirPath, turnId, "layout", state);
	}

	public Node findPage(int index) {
		// Maps the queued index to a page name and scans the page tree for a node with that id.
		// Returns null when none matches.
		String page = state.getPageNames().get(index);
		if (this.layoutModel == null) {
			layoutModel = (HiddenContentFilter) BookCache.load(this.turnId,
					dirPath);
		}
		List<Node> list = this.layoutModel.getBook().getPageTree().getPages();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Node node = list.get(i);
			if (node.getId().equals(page)) {
				return node;
			}
		}
		return null;
	}

	public void addPageName(String pageName) {
		state.addPageFile(pageName);
	}
}
