/*
 * Pairs a manga's info with the result of fetching it, so one event tells subscribers both which
 * manga was asked about and what came back.
 */
package com.ralrovia.horiv2.event;

import com.ralrovia.horiv2.MainConfig;
import com.ralrovia.horiv2.rest.MangaRest;

/**
 * Manga Info Result Event
 * <p/>
 */
public class MangaInfoEvent {
    private MainConfig.MangaInfoResult mMangaInfoResult;
    private MangaRest.MangaInfo mInfo;

    public MangaInfoEvent(MangaRest.MangaInfo info, MainConfig.MangaInfoResult mangaInfoResult) {
        mInfo = info;
        mMangaInfoResult = mangaInfoResult;
    }

    public MangaRest.MangaInfo getMangaInfo() {
        return mInfo;
    }

    public MainConfig.MangaInfoResult getMangaInfoResult() {
        return mMangaInfoResult;
    }
}
