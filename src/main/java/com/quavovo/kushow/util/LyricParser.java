/*
 * Turns a timed lyric file into a list of LyricObject lines with per-word durations. Lines come
 * from LyricLoader. The header tags [ti:], [ar:] and [offset] set the song, singer and time offset
 * used for the lines after them, and other lines of the form [begin,...]<a,dur>word... each become
 * one item. Each new line also shrinks the word durations of the previous item so they fit before
 * it starts, which is why items must be appended strictly in order. applyMarks later tags parsed
 * lines by index with mine, yours or ours types read from a JSON mark file.
 */
package com.quavovo.kushow.util;

import android.text.TextUtils;

import com.quavovo.kushow.model.LyricObject;
import com.quavovo.kushow.model.LyricWord;
import com.quavovo.kushow.views.LyricDrawer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LyricParser {

	public static LinkedList<LyricObject> parseLyric(String filePath, boolean isLiveRoom) {
		// Uses the medium text size and fromfile false.
		return parseLyric(filePath, isLiveRoom, LyricDrawer.TEXT_SIZE_MEDIUM, false);
	}

	/**
	 * scan the lyric file
	 */
	public static LinkedList<LyricObject> parseLyric(String filePath, boolean isLiveRoom, float textSize, boolean fromfile) {
		// Any exception during parsing empties this list. A failure therefore gives an empty
		// result instead of the lines parsed so far, and a missing file also gives an empty list.
		LinkedList<LyricObject> lyricList = new LinkedList<LyricObject>();
		try {
			boolean keepParsing = true;
			int lineCount = 0;
			// 已读到的[ar:]行数，第二个[ar:]之后停止解析
			int arCount = 0;
			long offset = 0;// 时间补偿值,严格按照格式，[offset:500]为提前500ms
							// ，总时间减去500ms，反之延后。
			final int delayTime = 3000;// 新增歌词的空白延迟时间
			String singer = "";
			String song = "";

			File f = new File(filePath);
			if (f.exists()) {
				ArrayList<String> lines = new ArrayList<String>();
				// LyricLoader gets the text size and a fresh empty list. A null result leaves the
				// lyric list empty.
				lines = LyricLoader.parseLyric(textSize, f, fromfile, new ArrayList<Integer>());
				
				// 歌词文件(lrc)转换成ArrayList
				if (lines != null) {

					String line = "";
					for (int n = 0; n < lines.size(); n++) {
						line = lines.get(n);
						if (!keepParsing) {
							break;
						}

						// end is the index of the first ']' and is used by both the lyric branch
						// and the header branch.
						int end = line.indexOf("]");
						// A line starting with any of these header tags goes to the else branch.
						// Every other line is treated as a timed lyric line.
						if (!line.startsWith("[ver") && !line.startsWith("[ti") && !line.startsWith("[ar") && !line.startsWith("[al") && !line.startsWith("[by") && !line.startsWith("[t_time") && !line.startsWith("[offset") && !line.startsWith("[total")
								&& !line.startsWith("[wr") && !line.startsWith("[start")) {
							String trimmed = line.replaceAll("\r|\n", "");
							// Skips blank lines, lines that do not start with '[', and lines of
							// two characters or fewer such as "[]".
							if (trimmed.equals("") || !trimmed.startsWith("[") || trimmed.length() <= 2) {
								continue;
							}
							LyricObject item = new LyricObject();

							ArrayList<LyricWord> list = new ArrayList<LyricWord>();
							int begin = line.indexOf("[");
							if (begin == -1)
								throw new RuntimeException();

							String timing = "";
							try {
								// A line with no ']' gives end -1, so substring throws and the
								// line is skipped.
								timing = line.substring(begin + 1, end);
							} catch (StringIndexOutOfBoundsException e) {
								continue;
							}

							// begin+end time
							String beginText = timing.split(",")[0];
							// 对一些歌词开始时间，出现的<220>逐字歌词
							if (beginText.startsWith("<")) {
								beginText = beginText.replace("<", "");
							}

							long time = 0;
							try {
								// For "[12340,3500]..." the timing text is "12340,3500", so time
								// becomes 12340. A non-numeric begin skips the line.
								time = Integer.parseInt(beginText);
							} catch (NumberFormatException e) {
								continue;
							}

							String lineParts[] = line.split("]");
							// Anything other than exactly two parts, such as a second ']' or no
							// text after the tag, throws here, and the outer catch empties the
							// whole result.
							if (lineParts.length != 2) {
								throw new RuntimeException();
							}

							// The text before the first '<' is dropped. Each later part has the
							// form "a,b>word", and b becomes the word's duration.
							String wordSegments[] = lineParts[1].split("<");

							// 真实开始时间
							long trueBeginTime = time - offset;

							String lrc = "";
							// Tracing "<0,300>Hel<300,200>lo" gives the words "Hel" at 300 and
							// "lo" at 200, with lrc "Hello". A word's text still joins lrc when
							// its timing is unusable, but no LyricWord is created for it.
							for (int i = 1; i < wordSegments.length; i++) {
								String segmentParts[] = wordSegments[i].split(">");
								String wordText = "";
								if (segmentParts.length > 1) {
									wordText = segmentParts[1];
								}

								lrc += wordText;

								String wordTiming[] = segmentParts[0].split(",");
								if (wordTiming.length < 2) {
									continue;
								}

								int lineTime = 0;
								try {
									lineTime = Integer.valueOf(wordTiming[1]);
								} catch (NumberFormatException e) {
									continue;
								}

								LyricWord lyricWord = new LyricWord(wordText, lineTime);
								list.add(lyricWord);
							}

							// 在第一行歌词前添加一段●●●空白引导歌词
							if (lineCount == 0 && isLiveRoom) {
								// The blank lead-in takes index 0, so lineCount keeps matching
								// lyricList.size() and the correction below treats the blank as
								// the previous line.
								lineCount++;
								LyricObject blankItem = new LyricObject();
								// With the first line at 5000 ms the blank starts at 2000 and
								// lasts 3000. With the first line at 1000 ms it starts at 0 and
								// lasts 1000.
								if (trueBeginTime - delayTime > 0) {
									blankItem.begintime = trueBeginTime - delayTime;
									blankItem.timeline = delayTime;
								} else {
									blankItem.begintime = 0;
									blankItem.timeline = trueBeginTime;
								}

								blankItem.Singer = singer;
								blankItem.Song = song;

								if (isLiveRoom) {
									ArrayList<LyricWord> blankList = new ArrayList<LyricWord>();
									for (int i = 0; i < 4; i++) {
										long blank = 0;
										String blankWord;
										if (i == 0) {
											blank = 0;
											blankWord = "";
										} else {
											// Each of the three dots gets a third of the blank's
											// length, for example 1000 for a 3000 ms lead-in.
											// Entry 0 is an empty word with duration 0.
											blank = blankItem.timeline / 3;
											blankWord = "\u25CF";
										}

										LyricWord lyricWord = new LyricWord(blankWord, blank);
										blankList.add(lyricWord);
									}

									blankItem.lrc = "\u25CF\u25CF\u25CF";
									blankItem.wordList = blankList;

									blankItem.lrcLength = 4;
									blankItem.changeWordList();

									lyricList.add(blankItem);
								}
							}

							// 校正上一个歌词的时间
							if (lineCount > 0) {
								// lineCount equals the number of items already added, so lineCount - 1 is the
								// previous line.
								LyricObject preLrcItem = lyricList.get(lineCount - 1);
								long lineSpace = trueBeginTime - preLrcItem.begintime;// 本来两行的间隔时间
								// 该行歌词所有字的时间之和
								int count = preLrcItem.wordList.size();
								float allWordTime = 0;
								for (int i = 0; i < count; i++) {
									allWordTime += preLrcItem.wordList.get(i).lineTime;
								}
								// 总时间大于两行间隔时间,应该重新赋值
								if (allWordTime - lineSpace > 20) {
									long newLength = lineSpace - 20;
									for (int i = 0; i < count; i++) {
										// With word durations of 600 and 400 (sum 1000) and a
										// lineSpace of 820, the excess is 180, so newLength is 800
										// and the words become 480 and 320, keeping their
										// proportions.
										long t = (long) ((((float) preLrcItem.wordList.get(i).lineTime * 1.0f) / allWordTime) * newLength);
										preLrcItem.wordList.get(i).lineTime = t;
										preLrcItem.changeWordList();
									}
								}
							}

							// begin time
							lineCount++;
							item.begintime = trueBeginTime;
							item.wordList = list;
							item.lrc = lrc;
							item.Singer = singer;
							item.Song = song;

							item.changeWordList();
							// The length measure counts Han characters fully and Latin letters at
							// two thirds; see measureLyricLength.
							item.lrcLength = measureLyricLength(lrc);
							lyricList.add(item);
							continue;
						} else {
							// [ver lines are ignored. The values of [ar:, [ti: and [offset are
							// read from just after the tag up to the first ']'.
							if (!line.startsWith("[ver")) {
								if (line.startsWith("[ar:")) {
									// For "[ar:Name]", substring(4, end) gives "Name".
									singer = line.substring(4, end);
									// A second [ar:] line stops parsing, so no line after it is
									// read.
									if (++arCount >= 2) {
										keepParsing = false;
									}
								}
								if (line.startsWith("[ti:")) {
									song = line.substring(4, end);
								}

								if (line.startsWith("[offset")) {
									// substring(8, end) skips "[offset:", so "[offset:500]" gives
									// 500, which is then subtracted from each later begin time. A
									// value starting with '[' is ignored; a non-number throws and
									// empties the result.
									String string = line.substring(8, end);
									if (!string.startsWith("[")) {
										offset = Integer.valueOf(string); // 单位为ms
									}
								}
							}
						}
					} // end for

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			lyricList.clear();
		}
		return lyricList;
	}

	// 测量歌词长度
	private static float measureLyricLength(String lrcStr) {
		Pattern pattern;
		Matcher matcher;
		int latinCount = 0;
		int hanCount = 0;

		// 英文字符
		pattern = Pattern.compile("[a-zA-Z]");
		matcher = pattern.matcher(lrcStr);
		while (matcher.find()) {
			latinCount++;
		}
		// 汉字
		pattern = Pattern.compile("[\u4e00-\u9fa5]");
		matcher = pattern.matcher(lrcStr);
		while (matcher.find()) {
			hanCount++;
		}

		return (float) (latinCount / 1.5 + hanCount);
	}

	/**
	 * Expects {"mark":[a, b, c]}, where a and c are comma-separated line indices. Indices in a
	 * become TYPE_YOURS for role 1 and TYPE_MINE otherwise, then indices in c become TYPE_OURS and
	 * override a. Element b is not read, indices at or past the list size are skipped, and a JSON
	 * error stops marking without undoing lines already set.
	 */
	public static void applyMarks(File markFile, List<LyricObject> lyricList,int role) {
		if (markFile.exists()) {
			String jsonStr = PathUtils.readFile(markFile);
			JSONObject markJson;
			try {
				markJson = new JSONObject(jsonStr);
				if (markJson.has("mark")) {
					JSONArray marks = markJson.getJSONArray("mark");
					String[] firstPartIndices = marks.getString(0).split(",");
					if (firstPartIndices != null) {
						for (int i = 0; i < firstPartIndices.length; i++) {
							String indexText = firstPartIndices[i];
							if (!TextUtils.isEmpty(indexText)) {
								int index = Integer.valueOf(indexText);
								if (index < lyricList.size()) {
									LyricObject line = lyricList.get(index);
									if (role == 1) {
										line.mType = LyricObject.TYPE_YOURS;
									} else {
										line.mType = LyricObject.TYPE_MINE;
									}
								}
							}
						}
					}
					String[] bothPartsIndices = marks.getString(2).split(",");
					if (bothPartsIndices != null) {
						for (int i = 0; i < bothPartsIndices.length; i++) {
							String indexText = bothPartsIndices[i];
							if (!TextUtils.isEmpty(indexText)) {
								int index = Integer.valueOf(indexText);
								if (index < lyricList.size()) {
									LyricObject line = lyricList.get(index);
									line.mType = LyricObject.TYPE_OURS;
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
