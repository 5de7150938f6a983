/*
 * Stores favorite manga and their chapters in two SQLite tables. A manga is keyed by source number
 * and name, and a chapter by source, name and chapter. The UNIQUE constraints turn repeated
 * inserts into no-ops. init must run before any other call, since every query opens the database
 * through the shared helper. A chapter's status keeps its state in the low byte and a pending
 * action in the higher bits, and it is read and written here only as a whole integer.
 */
package com.ralrovia.horiv2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrovia.horiv2.models.IChapter;
import com.ralrovia.horiv2.rest.MangaRest;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites and their chapters. A stored manga is a favorite.
 */
public class DBAction {
    /**
     * Indexed by the order argument of getMangaList_toMangaInfo. Each ordering ends with _id, so
     * rows that tie on the first key keep a stable order.
     */
    private static final String[] MANGA_ORDERS = {"_id", "apisite, _id", "name, _id", "lastupdate DESC, _id"};
    private static final String MANGA_WHERE = "apisite = ? AND name = ?";
    private static final String CHAPTER_WHERE = "apisite = ? AND name = ? AND chapter = ?";

    private static SQLiteOpenHelper helper;

    /**
     * Schema version 1 with an empty onUpgrade: raising the version would leave the existing
     * tables as they are.
     */
    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "horiv2.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // UNIQUE (apisite, name) is what lets addManga's CONFLICT_IGNORE skip a manga that is
            // already stored.
            db.execSQL("CREATE TABLE manga (_id INTEGER PRIMARY KEY AUTOINCREMENT, apisite INTEGER, name TEXT, detail TEXT, photo TEXT,"
                    + " total INTEGER, chapter_max INTEGER, click INTEGER, lastupdate INTEGER, UNIQUE (apisite, name))");
            // New chapter rows start at status 0 and picnum 0, and only the setters below change
            // them. Chapters are tied to a manga by apisite and name, not by the manga's _id.
            db.execSQL("CREATE TABLE chapter (_id INTEGER PRIMARY KEY AUTOINCREMENT, apisite INTEGER, name TEXT, chapter TEXT,"
                    + " status INTEGER DEFAULT 0, picnum INTEGER DEFAULT 0, UNIQUE (apisite, name, chapter))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static void init(Context context) {
        helper = new Helper(context);
    }

    private static SQLiteDatabase db() {
        // After the first call, getWritableDatabase returns the helper's open database. The first
        // call also creates the file and tables.
        return helper.getWritableDatabase();
    }

    private static String[] mangaArgs(int apisite, String name) {
        return new String[]{String.valueOf(apisite), name};
    }

    private static String[] chapterArgs(MangaRest.ChapterInfo info) {
        return new String[]{String.valueOf(info.apisite), info.name, info.chapter};
    }

    public static int getMangaCount() {
        return (int) DatabaseUtils.queryNumEntries(db(), "manga");
    }

    public static boolean checkMangaInFav(MangaRest.MangaInfo info) {
        // A null info counts as not a favorite instead of throwing.
        return info != null && DatabaseUtils.queryNumEntries(db(), "manga", MANGA_WHERE, mangaArgs(info.apisite, info.name)) > 0;
    }

    /**
     * The stored manga, or null when it is not a favorite.
     */
    public static MangaRest.MangaInfo getManga_toMangaInfo(int apisite, String name) {
        List<MangaRest.MangaInfo> list = queryManga(MANGA_WHERE, mangaArgs(apisite, name), null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * order: 0 as added, 1 by type, 2 by name, 3 newest update first.
     */
    public static List<MangaRest.MangaInfo> getMangaList_toMangaInfo(int order) {
        // An order outside 0 to 3 falls back to 0. For example, order 7 sorts by _id and order 3
        // sorts by lastupdate, newest first.
        return queryManga(null, null, MANGA_ORDERS[order >= 0 && order < MANGA_ORDERS.length ? order : 0]);
    }

    private static List<MangaRest.MangaInfo> queryManga(String where, String[] args, String orderBy) {
        List<MangaRest.MangaInfo> list = new ArrayList<MangaRest.MangaInfo>();
        // try-with-resources closes the cursor even when a column lookup throws. Only the manga
        // columns are filled here; chapters are loaded separately through getChapterList.
        try (Cursor c = db().query("manga", null, where, args, null, null, orderBy)) {
            while (c.moveToNext()) {
                MangaRest.MangaInfo info = new MangaRest.MangaInfo();
                info.apisite = c.getInt(c.getColumnIndexOrThrow("apisite"));
                info.name = c.getString(c.getColumnIndexOrThrow("name"));
                info.detail = c.getString(c.getColumnIndexOrThrow("detail"));
                info.photo = c.getString(c.getColumnIndexOrThrow("photo"));
                info.total = c.getInt(c.getColumnIndexOrThrow("total"));
                info.chapter_max = c.getInt(c.getColumnIndexOrThrow("chapter_max"));
                info.click = c.getInt(c.getColumnIndexOrThrow("click"));
                info.lastupdate = c.getLong(c.getColumnIndexOrThrow("lastupdate"));
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Stores the manga as a favorite, with its chapters at status 0.
     */
    public static void addManga(MangaRest.MangaInfo info) {
        SQLiteDatabase db = db();
        // If the manga is already stored, the insert is ignored and its stored fields keep their
        // old values, but its chapters are still merged.
        db.insertWithOnConflict("manga", null, mangaValues(info), SQLiteDatabase.CONFLICT_IGNORE);
        addChapters(db, info);
    }

    /**
     * Stores the new fields of a favorite and adds its new chapters at status 0.
     */
    public static void updateManga(MangaRest.MangaInfo info) {
        SQLiteDatabase db = db();
        // Matches by source and name, so a manga that is not stored stays unstored. MangaInfoJob
        // calls this only after checkMangaInFav has returned true.
        db.update("manga", mangaValues(info), MANGA_WHERE, mangaArgs(info.apisite, info.name));
        addChapters(db, info);
    }

    public static void removeManga(MangaRest.MangaInfo info) {
        SQLiteDatabase db = db();
        // Both tables are cleared by source and name. ProductInfoFragment queues CleanJob
        // separately after this call.
        db.delete("chapter", MANGA_WHERE, mangaArgs(info.apisite, info.name));
        db.delete("manga", MANGA_WHERE, mangaArgs(info.apisite, info.name));
    }

    private static ContentValues mangaValues(MangaRest.MangaInfo info) {
        ContentValues values = new ContentValues();
        values.put("apisite", info.apisite);
        values.put("name", info.name);
        values.put("detail", info.detail);
        values.put("photo", info.photo);
        values.put("total", info.total);
        values.put("chapter_max", info.chapter_max);
        values.put("click", info.click);
        values.put("lastupdate", info.lastupdate);
        return values;
    }

    private static void addChapters(SQLiteDatabase db, MangaRest.MangaInfo info) {
        // Only the key columns are set, so new rows take the default status and picnum. Rows that
        // already exist are skipped by the unique key and keep their progress.
        for (MangaRest.ChapterInfo chapter : info.chapterinfos) {
            ContentValues values = new ContentValues();
            values.put("apisite", info.apisite);
            values.put("name", info.name);
            values.put("chapter", chapter.chapter);
            db.insertWithOnConflict("chapter", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * A favorite's chapters, in the order they were stored.
     */
    public static List<IChapter> getChapterList(MangaRest.MangaInfo info) {
        return queryChapters(MANGA_WHERE, mangaArgs(info.apisite, info.name));
    }

    /**
     * The chapters that carry a pending action.
     */
    public static List<IChapter> getActionChapterList() {
        // 1 << 8 = 256 is the smallest status with a non-zero action part. For example, status 513
        // (action 2, state 1) matches, while status 3 (state 3, no action) does not.
        return queryChapters("status >= ?", new String[]{String.valueOf(1 << 8)});
    }

    private static List<IChapter> queryChapters(String where, String[] args) {
        List<IChapter> list = new ArrayList<IChapter>();
        // Ordering by _id gives insertion order, and the action list uses the same order.
        try (Cursor c = db().query("chapter", null, where, args, null, null, "_id")) {
            while (c.moveToNext()) {
                IChapter chapter = new IChapter();
                chapter.apisite = c.getInt(c.getColumnIndexOrThrow("apisite"));
                chapter.name = c.getString(c.getColumnIndexOrThrow("name"));
                chapter.chapter = c.getString(c.getColumnIndexOrThrow("chapter"));
                chapter.status = c.getInt(c.getColumnIndexOrThrow("status"));
                chapter.picnum = c.getInt(c.getColumnIndexOrThrow("picnum"));
                list.add(chapter);
            }
        }
        return list;
    }

    /**
     * The group and tag of the jobs that work on a manga or on a chapter.
     */
    public static String getObjectTag(Object o) {
        // For example, source 0 and name "abc" give "manga:0:abc", and that manga's chapter "12"
        // gives "chapter:0:abc:12". Any other object gets an empty tag.
        if (o instanceof MangaRest.MangaInfo) {
            MangaRest.MangaInfo info = (MangaRest.MangaInfo) o;
            return "manga:" + info.apisite + ":" + info.name;
        } else if (o instanceof MangaRest.ChapterInfo) {
            MangaRest.ChapterInfo info = (MangaRest.ChapterInfo) o;
            return "chapter:" + info.apisite + ":" + info.name + ":" + info.chapter;
        }
        return "";
    }

    /**
     * Compares the whole status, pending action included.
     */
    public static boolean checkChapterStatus(MangaRest.ChapterInfo info, int status) {
        return getChapterInt(info, "status") == status;
    }

    public static void setChapterStatus(MangaRest.ChapterInfo info, int status) {
        setChapterInt(info, "status", status);
    }

    public static int getChapterPicnum(MangaRest.ChapterInfo info) {
        return getChapterInt(info, "picnum");
    }

    public static void setChapterPicnum(MangaRest.ChapterInfo info, int picnum) {
        setChapterInt(info, "picnum", picnum);
    }

    private static int getChapterInt(MangaRest.ChapterInfo info, String column) {
        try (Cursor c = db().query("chapter", new String[]{column}, CHAPTER_WHERE, chapterArgs(info), null, null, null)) {
            // Returns -1 when no such chapter row exists. In that case checkChapterStatus is false
            // for any non-negative status, and getChapterPicnum returns -1.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static void setChapterInt(MangaRest.ChapterInfo info, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // When the chapter is not stored, this updates nothing and reports no error.
        db().update("chapter", values, CHAPTER_WHERE, chapterArgs(info));
    }
}
