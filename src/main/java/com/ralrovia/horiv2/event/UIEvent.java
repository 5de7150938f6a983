/*
 * Tells the UI what kind of update happened through an integer type, optionally carrying the manga
 * or chapter that the update concerns.
 */
package com.ralrovia.horiv2.event;

import com.ralrovia.horiv2.rest.MangaRest;

/**
 * UI update event posted on the bus
 * <p/>
 */
public class UIEvent {
    public final static int STATUS_MANGA = 0,
            STATUS_CHAPTER = 1,
            STATUS_MISC = 2,
            STATUS_PERCENT = 3,
            STATUS_HISTORY = 4;


    private int mType;
    private MangaRest.MangaInfo mInfo;
    private MangaRest.ChapterInfo cInfo;

    public UIEvent(int type) {
        mType = type;
    }

    /**
     * The object is cast according to the type: STATUS_MANGA stores manga info, while
     * STATUS_CHAPTER and STATUS_PERCENT store chapter info; for any other type it is ignored and
     * both getters return null.
     */
    public UIEvent(int type, Object obj) {
        mType = type;

        if (type == STATUS_MANGA) {
            mInfo = (MangaRest.MangaInfo) obj;
        } else if (type == STATUS_CHAPTER) {
            cInfo = (MangaRest.ChapterInfo) obj;
        } else if (type == STATUS_MISC) {
        } else if (type == STATUS_PERCENT) {
            cInfo = (MangaRest.ChapterInfo) obj;
        }
    }

    public int getType() {
        return mType;
    }

    public MangaRest.MangaInfo getMangaInfo() {
        return mInfo;
    }

    public MangaRest.ChapterInfo getChapterInfo() {
        return cInfo;
    }
}
