/*
 * Keeps items in insertion order in one list and, alongside it, a map from each lowercased name to
 * the items carrying that name, so lookups by name avoid scanning. Every mutating method updates
 * both structures together. Readers get copies or an unmodifiable view, never the live lists.
 */
package org.evterix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 表示一个可以被名称索引的列表. 索引大小写不敏感, 当没有找到项目时, null将被返回, <br />
 * 例如set.findFirst("item")将返回null当"item"不存在.
 */
public class NamedList implements Iterable<NamedItem> {

	private final List<NamedItem> items;

	/**
	 * Keys are names lowercased with Locale.US; each group keeps its items in insertion order, so
	 * findFirst returns the earliest one added.
	 */
	private final Map<String, List<NamedItem>> index;

	public NamedList() {
		this.items = new LinkedList<NamedItem>();
		this.index = new HashMap<String, List<NamedItem>>();
	}

	/**
	 * 增加一个被命名的项目(item)到列表中. null的项目将被忽略.
	 */
	public void add(NamedItem namedItem) {
		if (namedItem == null)
			return;

		// getName() is called unchecked, so an item whose name is null throws NullPointerException
		// before either structure changes.
		String key = namedItem.getName().toLowerCase(Locale.US);

		List<NamedItem> group = index.get(key);
		if (group == null) {
			group = new LinkedList<NamedItem>();
			index.put(key, group);
		}
		group.add(namedItem);
		items.add(namedItem);
	}

	/**
	 * 返回这个列表中的所有项目.
	 */
	public List<NamedItem> getItems() {
		return new ArrayList<NamedItem>(items);
	}

	/**
	 * 返回这个指定名称的第一个项目. 当没有项目以指定的名称存在或者指定的名称为空(null),将返 回null.
	 */
	public NamedItem findFirst(String name) {
		if (name == null)
			return null;

		List<NamedItem> group = index.get(name.toLowerCase(Locale.US));
		return group == null || group.isEmpty() ? null : group.get(0);
	}

	/**
	 * 返回这个指定的名称的所有项目. 如果没有找这样命名那么这个返回的是一个空列表; 名称为null时返回null.
	 */
	public List<NamedItem> findAll(String name) {
		if (name == null)
			return null;

		List<NamedItem> group = index.get(name.toLowerCase(Locale.US));
		return group == null || group.isEmpty() ? Collections
				.<NamedItem> emptyList() : new ArrayList<NamedItem>(group);
	}

	/**
	 * 通过名称删除一个项目,返回被移除的项目个数.
	 */
	public int removeByName(String name) {
		if (name == null)
			return 0;

		// Drops the whole group in one step; items then loses each element equal to a group
		// member, and the count returned is the group's size.
		List<NamedItem> group = index.remove(name.toLowerCase(Locale.US));
		if (group == null || group.isEmpty())
			return 0;

		items.removeAll(group);
		return group.size();
	}

	/**
	 * 更新这个项目名称. 如果名称不存在添加这个项目,项目不能为null 要不就被忽略.如果有许多 的項目使用相同的名称存在于名称列表中,
	 * 那么它们都将被移除, 新项目放在其中第一个的位置.
	 */
	public void update(NamedItem namedItem) {
		if (namedItem == null)
			return;

		String key = namedItem.getName().toLowerCase(Locale.US);

		List<NamedItem> group = index.get(key);

		// 如果不存在,添加它
		if (group == null || group.isEmpty()) {
			add(namedItem);
			return;
		}

		// let's update the index :
		group.clear();
		group.add(namedItem);

		// let's update the items: now comes the tricky part
		int index = -1, i = 0;
		for (Iterator<NamedItem> iter = items.iterator(); iter.hasNext(); i++) {
			if (iter.next().getName().equalsIgnoreCase(namedItem.getName())) {
				iter.remove();
				if (index == -1)
					index = i;
			}
		}
		items.add(index, namedItem);
	}

	/**
	 * 返回一个遍历所有项目的只读迭代器.
	 */
	@Override
	public Iterator<NamedItem> iterator() {
		// The wrapper stops callers from removing through the iterator, which would leave the name
		// map out of step.
		return Collections.unmodifiableList(items).iterator();
	}

	@Override
	public String toString() {
		return items.toString();
	}
}
