/*
 * Reads a whole text asset into one String, returning whatever was read before any error.
 */
package com.valvivo.broken_screen_prank.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
    public static String readAsset(Context context, final String fileName) {
        StringBuilder s = new StringBuilder();
        InputStream in = null;
        InputStreamReader is = null;
        BufferedReader reader = null;
        try {
            in = context.getResources().getAssets().open(fileName);
            is = new InputStreamReader(in);
            reader = new BufferedReader(is);
            String line = reader.readLine();
            while (line != null) {
                // Lines are appended without separators, so an asset holding "a" and "b" on two
                // lines returns "ab".
                s.append(line);
                line = reader.readLine();
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (in != null) {
                    in.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return s.toString();
    }
}
