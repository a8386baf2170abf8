/*
 * Holds one lyric line with its timing and words, which changeWordList turns into words with
 * absolute end times.
 */
package com.quavovo.kushow.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LyricObject implements Serializable {
	private static final long serialVersionUID = -8637287083329214184L;
	public static final int TYPE_MINE = 1;
	public static final int TYPE_YOURS = 2;
	public static final int TYPE_OURS = 3;
	public long begintime;
	public long endtime;
	public long tempBeginTime;
	public String lrc;
	public float lrcLength;
	public long timeline;
	public String Song;
	public String Singer;

	public boolean isCurrent = false;

	public ArrayList<LyricWord> wordList;

	public boolean mIsSelected;
	public int mType;

	/**
	 * Starts at begintime and adds each word's lineTime in turn: begintime 1000 with durations 200
	 * and 300 gives end times 1200 and 1500, leaving tempBeginTime at 1500. The new list replaces
	 * wordList, and a null wordList becomes empty.
	 */
	public ArrayList<LyricWord> changeWordList() {
		ArrayList<LyricWord> lyricWords = new ArrayList<LyricWord>();
		tempBeginTime = begintime;
		if (wordList != null) {
			for (int i = 0; i < wordList.size(); i++) {
				String word = wordList.get(i).word;
				long endTime = tempBeginTime + wordList.get(i).lineTime;
				long lineTime = wordList.get(i).lineTime;
				LyricWord lyricWord = new LyricWord(word, endTime, lineTime);
				tempBeginTime = tempBeginTime + wordList.get(i).lineTime;
				lyricWords.add(lyricWord);
			}
		}
		wordList = lyricWords;
		return lyricWords;
	}
}
