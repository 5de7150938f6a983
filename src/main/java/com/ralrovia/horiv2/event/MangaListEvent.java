/*
 * Pairs the requested main item with its manga list result, so subscribers can match a result to
 * the list it belongs to; both values are fixed at construction.
 */
package com.ralrovia.horiv2.event;

import com.ralrovia.horiv2.MainConfig;

/**
 * Manga List Result Event
 * <p/>
 */
public class MangaListEvent {
    private MainConfig.MainItem mItem;
    private MainConfig.MangaListResult mMangaListResult;

    public MangaListEvent(MainConfig.MainItem item, MainConfig.MangaListResult mangaListResult) {
        mItem = item;
        mMangaListResult = mangaListResult;
    }

    public MainConfig.MainItem getMainItem() {
        return mItem;
    }

    public MainConfig.MangaListResult getMangaListResult() {
        return mMangaListResult;
    }
}
