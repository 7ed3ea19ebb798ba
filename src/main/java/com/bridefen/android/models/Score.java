/*
 * Reads the comment count from the score element of a reply.
 */
package com.bridefen.android.models;

import com.bridefen.android.exception.WrappedException;

/**
 * 提交评分后的结果：&lt;score comment="评论总数"/&gt;
 */
public class Score {
	private int commentCount;

	public Score(String xml) throws WrappedException {
		try {
			// A missing comment attribute gives null, which parseInt also rejects, so both a
			// missing and a non-numeric value become WrappedException.
			commentCount = Integer.parseInt(ElementAttributes.read(xml, "score").getValue("comment"));
		} catch (NumberFormatException e) {
			throw new WrappedException(e);
		}
	}

	public int getCommentCount() {
		return commentCount;
	}
}
