package com.ralrovia.horiv2.rest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A manga and its chapters as the sources give them. Both are Serializable: they travel in
 * intents and in persisted jobs.
 */
public class MangaRest {

    public static class MangaInfo implements Serializable {
        public int apisite;
        public String name;
        public String detail;
        public String photo;
        public int total;
        /** The newest chapter x 1000. */
        public int chapter_max;
        public int click;
        /** Seconds since the epoch. */
        public long lastupdate;
        public List<ChapterInfo> chapterinfos = new ArrayList<ChapterInfo>(0);
    }

    public static class ChapterInfo implements Serializable {
        public int apisite;
        public String name;
        public String chapter;
    }

    /**
     * Reads a manga and, when the object holds them, its chapters, which take the manga's apisite
     * and name.
     */
    public static MangaInfo JsonToMangaInfo(JSONObject jsonObject) throws JSONException {
        MangaInfo info = new MangaInfo();
        info.apisite = jsonObject.getInt("apisite");
        info.name = jsonObject.getString("name");
        info.detail = jsonObject.optString("detail");
        info.photo = jsonObject.optString("photo");
        info.total = jsonObject.optInt("total");
        info.chapter_max = jsonObject.optInt("chapter_max");
        info.click = jsonObject.optInt("click");
        info.lastupdate = jsonObject.optLong("lastupdate");
        JSONArray chapters = jsonObject.optJSONArray("chapterinfos");
        if (chapters != null) {
            info.chapterinfos = new ArrayList<ChapterInfo>(chapters.length());
            for (int i = 0; i < chapters.length(); i++) {
                ChapterInfo chapter = new ChapterInfo();
                chapter.apisite = info.apisite;
                chapter.name = info.name;
                chapter.chapter = chapters.getJSONObject(i).getString("chapter");
                info.chapterinfos.add(chapter);
            }
        }
        return info;
    }
}
