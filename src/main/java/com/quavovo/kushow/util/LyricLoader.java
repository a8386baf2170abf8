/*
 * Loads lyric lines of the form "[begin,duration]<offset,duration,x>word<...>word". Each line's
 * visible words are measured with a shared Paint, and any line reaching 80% of the screen width is
 * split into two timed lines. readLyricLines supplies the raw lines. parseLyric marks wide lines
 * with a "==" prefix. splitLyricLines rewrites each marked line in place and records where the
 * second halves were inserted.
 */
package com.quavovo.kushow.util;

import android.graphics.Paint;
import android.util.Base64;

import com.quavovo.kushow.HSingApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads lyric files into lines and splits lines that are too wide for the screen.
 */
public class LyricLoader {

    /**
     * One Paint is shared by every call; parseLyric resets its text size before each measurement.
     */
    private static final Paint textPaint = new Paint();

    /**
     * @param textSize        text size used to measure the lines
     * @param lyricFile       lyric file
     * @param isJson          whether the file is JSON with a Base64-encoded "lyric" field
     * @param posOfMultiLines receives the positions of the lines added by splitting
     * @return the lyric lines, or null if the file could not be read
     */
    public static ArrayList<String> parseLyric(float textSize, File lyricFile, boolean isJson, ArrayList<Integer> posOfMultiLines) {


        textPaint.setTextSize(textSize);

        ArrayList<String> listOfLines = readLyricLines(lyricFile, isJson);

        boolean splitResult = false;

        if (listOfLines != null) {

            String lineToSplit, toProcess;
            int positionResult;

            // Mark the line(s) whose text is wider than 80% of the screen width.
            for (int i = 0; i < listOfLines.size(); i++) {
                toProcess = listOfLines.get(i);

                StringBuilder originLine = new StringBuilder();
                // Drops everything up to the first '<', which removes the "[begin,duration]"
                // header. The loop then keeps only the text after each '>' up to the next '<', so
                // "[0,900]<0,300,0>I<300,200,0>am" is measured as "Iam".
                positionResult = toProcess.indexOf("<");
                if (positionResult >= 0)
                    toProcess = toProcess.substring(positionResult + 1);
                while ((positionResult = toProcess.indexOf(">")) >= 0) {

                    int nextTagStart = toProcess.indexOf("<");
                    if (nextTagStart < 0) {
                        originLine.append(toProcess.substring(positionResult + 1));
                        break;
                    }

                    originLine.append(toProcess.substring(positionResult + 1, nextTagStart));
                    toProcess = toProcess.substring(nextTagStart + 1);
                }

                // A line at or above 80% of the screen width in pixels is replaced in place by
                // "==" plus the original. The new line is inserted at i and the old one removed at
                // i+1, so the list size and indices do not change.
                if (textPaint.measureText(originLine.toString()) >= DisplayUtil.getScreenWidth(HSingApplication.getInstance()) * 0.8f) {
                    splitResult = true;
                    lineToSplit = listOfLines.get(i);
                    listOfLines.add(i, "==" + lineToSplit);
                    listOfLines.remove(i + 1);
                }
            }

            // If any line was marked, split the marked line(s).
            if (splitResult) {
                // posOfMultiLines must be non-null whenever a line gets marked, since every split
                // adds to it.
                listOfLines = splitLyricLines(listOfLines, posOfMultiLines);
            }
        }

        return listOfLines;
    }

    /**
     * Splits every line marked with "==" into two lines and records the
     * positions of the added lines.
     */
    private static ArrayList<String> splitLyricLines(ArrayList<String> listOfLines, ArrayList<Integer> posOfMultiLines) {

        if (listOfLines != null) {

            ArrayList<String> linesList;
            String[] lineSplit;
            String headFlag;

            String line, currentLine;

            for (int i = 0; i < listOfLines.size(); i++) {

                line = listOfLines.get(i);

                if (line.startsWith("==")) {
                    // Splitting on '<' gives the "==[begin,duration]" head at index 0, then one
                    // "offset,duration,x>word" piece per word. Exactly two pieces means a single
                    // word, which cannot be split, so only the marker is removed.
                    lineSplit = line.split("<");
                    if (lineSplit.length == 2) {
                        listOfLines.add(i, line.substring(2));
                        listOfLines.remove(i + 1);
                        continue;
                    }

                    // The second half starts at piece max(2, pieces/2), so two words (3 pieces) or
                    // four words (5 pieces) both split before the second word. The -1 keeps the
                    // '<' before that piece. indexOf returns the first occurrence of that piece's
                    // text.
                    int middlePos = Math.max(2, lineSplit.length / 2);
                    int splitCharIndex = line.indexOf(lineSplit[middlePos]);

                    linesList = new ArrayList<>();
                    linesList.add(line.substring(splitCharIndex - 1));

                    headFlag = line.substring(0, splitCharIndex - 1);

                    // headParts[0] is "==[begin,duration" and headParts[1] holds the first half's
                    // word tags. substring(3) strips "==[" so the begin time is the first number.
                    String[] headParts = headFlag.split("]");
                    String headTiming = headParts[0];
                    String headWords = headParts[1];

                    headTiming = headTiming.substring(3);
                    headParts = headTiming.split(",");
                    int beginTimeInMilionSeconds = Float.valueOf(headParts[0]).intValue();

                    // The first half replaces the marked line without "==" and keeps the original
                    // header. Advancing i puts the second half right after it, and the outer
                    // loop's own increment then skips the inserted line.
                    listOfLines.add(i, headFlag.substring(2));
                    listOfLines.remove(i + 1);

                    i++;

                    int timeShift = 0;
                    int lastEndTimeOfLastLineInMilionSeconds = 0;
                    int startTimeOfNextSplit = 0;
                    String item = "";
                    String[] items = null;
                    String[] postSplitItems = null;


                    // linesList holds only the one tail, so this body runs at most once per marked
                    // line. A tail that does not begin with '<' gets no second line.
                    for (int j = 0; j < linesList.size(); j++) {

                        currentLine = linesList.get(j);
                        timeShift = 0;

                        if (!currentLine.startsWith("<"))
                            break;

                        items = headWords.split(">");

                        // The last piece is the text after the final '>', which has no tag, so it
                        // is skipped when summing durations.
                        for (int k = 0; k < items.length - 1; k++) {
                            item = items[k];

                            postSplitItems = item.split("<")[1].split(",");

                            timeShift += Integer.valueOf(postSplitItems[1]).intValue();
                        }

                        // The second half begins where the first half's words end. For header
                        // "[1000,900]" with head words "<0,300,0>I<300,200,0>am", the new header
                        // is 1000 + 300 + 200 = 1500, giving "[1500,0]".
                        lastEndTimeOfLastLineInMilionSeconds = beginTimeInMilionSeconds + timeShift;

                        String nextLine = "[" + lastEndTimeOfLastLineInMilionSeconds + "," + 0 + "]";

                        String tailWords[] = currentLine.split("<");
                        String wordParts[] = null;

                        startTimeOfNextSplit = 0;
                        int wordOffset = 0;
                        // Offsets are rebased so the second half starts at 0:
                        // "<500,400,0>you<900,300,0>too" becomes "<0,400,0>you<400,300,0>too".
                        for (int m = 1; m < tailWords.length; m++) {

                            wordParts = tailWords[m].split(">");

                            postSplitItems = wordParts[0].split(",");

                            wordOffset = Integer.valueOf(postSplitItems[0]);

                            if (m == 1)
                                startTimeOfNextSplit = wordOffset;

                            nextLine += "<" + (wordOffset - startTimeOfNextSplit) + "," + postSplitItems[1] + ","
                                    + postSplitItems[2] + ">" + wordParts[1];

                        }

                        listOfLines.add(i + j, nextLine);

                        // Records the list index of each inserted line, counted after all earlier
                        // insertions.
                        posOfMultiLines.add(i + j);
                    }
                }
            }
        }

        return listOfLines;

    }

    /**
     * Returns the file's lines, or the lines of its Base64 "lyric" field when isJson is set. An
     * empty source gives an empty list, and any read or JSON failure gives null. The reader is
     * closed in either case.
     */
    private static ArrayList<String> readLyricLines(File file, boolean isJson) {
        BufferedReader br = null;

        ArrayList<String> listOfLines = null;
        try {


            String lineString;
            listOfLines = new ArrayList<>();

            String jsonText = null;
            InputStream inputStream = null;

            if (!isJson) {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            } else {
                jsonText = PathUtils.readFile(file);
                JSONObject json = new JSONObject(jsonText);
                // The decoded bytes are turned into a string with the platform charset, then
                // re-encoded as UTF-8 for the line reader.
                String lyric = new String(Base64.decode(json.getString("lyric"), Base64.DEFAULT));
                inputStream = new ByteArrayInputStream(lyric.getBytes("utf-8"));
                br = new BufferedReader(new InputStreamReader(inputStream));
            }

            while (true) {
                lineString = br.readLine();

                if (lineString == null)
                    break;

                listOfLines.add(lineString);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return listOfLines;
    }

}
