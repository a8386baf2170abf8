/*
 * Holds one lyric word's text, duration and timing; each constructor sets only some fields,
 * leaving the rest at 0 or null.
 */
package com.quavovo.kushow.model;

import java.io.Serializable;

public class LyricWord implements Serializable {
	private static final long serialVersionUID = 2222786057012622462L;
	public String word;
	public long lineTime;
	public long endTime;
	public long startTime;
	public float txtLength;

	/**
	 * Argument order here is end, start, duration, unlike the three-argument constructor that
	 * takes a word.
	 */
	public LyricWord(long endTime, long startTime, long lineTime) {
		this.endTime = endTime;
		this.startTime = startTime;
		this.lineTime = lineTime;
	}

	public LyricWord(String word, long lineTime) {
		this.lineTime = lineTime;
		this.word = word;
	}

	public LyricWord(String word, long endTime, long lineTime) {
		this.endTime = endTime;
		this.lineTime = lineTime;
		this.word = word;
	}

}
