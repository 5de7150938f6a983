/*
 * Wraps the manga info for a chapter skip so it can be posted as a single event object.
 */
package com.ralrovia.horiv2.event;

import com.ralrovia.horiv2.rest.MangaRest;

/**
 * Manga Chapter Skip Event
 */
public class MangaSkipEvent {
    private MangaRest.MangaInfo mInfo;

    public MangaSkipEvent(MangaRest.MangaInfo info) {
        mInfo = info;
    }

    public MangaRest.MangaInfo getMangaInfo() {
        return mInfo;
    }
}
