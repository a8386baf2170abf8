/*
 * Reads a raw resource as text line by line and appends '\n' after each line, so non-empty results
 * end with a newline. It returns null if reading fails, and closes the reader in both cases. The
 * reader uses the platform default charset because no charset is given.
 */
package com.quavovo.kushow.filterandrecord.filter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader
{

    public static String readRawResource(Context context, int resourceId)
    {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String nextLine;
        StringBuilder body = new StringBuilder();

        try {
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }
        } catch (IOException e) {
            // The finally block still closes the reader before null returns. BeautifyFilter passes
            // the result straight on as shader source.
            return null;
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                // ignore close failure
            }
        }


        return body.toString();
    }
}
