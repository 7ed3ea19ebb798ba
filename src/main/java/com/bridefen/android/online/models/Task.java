package com.bridefen.android.online.models;

/**
 * 在线下载任务：书籍（包）id 与其存放目录。
 */
public class Task {
	private int id;
	// 书籍id（taskId 与 bookId 同值）
	private int taskId;
	// 存放目录（path 与 rootPath 同值）
	private String path;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Reads taskId, set through setTaskId; id is a separate field with its own setter.
	 */
	public int getBookId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getRootPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
