/*
 * Holds one track's metadata and its timed lyrics. parseLyrics fills the lyrics list from a JSON
 * text whose "lyrics" array carries millisecond "from"/"to" values and a "content" string.
 */
package com.beltador.playbackservice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Music {

    public int id;
    public String tag;
    public String name;
    public String filepath;
    public String icon;
    public String key;
    public float startPosition;
    public float endPosition;

    /**
     * A new track has start 0.0 and end -1.0 until the caller sets other values.
     */
    public Music() {
        startPosition = 0.0f;
        endPosition = -1.0f;
    }

    public static class Lyrics {
        public float from, to;
        public String content;
    }

    public ArrayList<Lyrics> lyrics;

    /**
     * A null or empty text, or any JSON error, leaves lyrics null, so callers must test for null.
     * An error partway through drops the entries already parsed.
     */
    public void parseLyrics(String json) {
        if (json == null || json.equals("")) {
            lyrics = null;
            return;
        }
        try {
            JSONObject obj    = new JSONObject(json);
            JSONArray arr     = null;
            JSONObject lyric  = null;
            this.lyrics = new ArrayList<Lyrics>();
            arr = obj.getJSONArray("lyrics");
            for (int i = 0; i < arr.length(); i++) {
                lyric            = arr.getJSONObject(i);
                Lyrics myLyrics = new Lyrics();
                // Milliseconds become float seconds, so a "from" of 1500 gives 1.5.
                myLyrics.from = lyric.getLong("from") / 1000.0f;
                myLyrics.to  = lyric.getLong("to") / 1000.0f;
                myLyrics.content = lyric.getString("content");
                lyrics.add(myLyrics);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            lyrics = null;
        }
    }

}
