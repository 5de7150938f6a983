package com.ralrovia.horiv2.models;

import com.ralrovia.horiv2.rest.MangaRest;

/**
 * A stored chapter of a favorite. The low byte of status is the download state (0 none, 1
 * waiting or downloading, 2 paused, 3 ready), status >> 8 a pending action (1 download, 2 pause,
 * 3 delete). picnum counts the pages saved.
 */
public class IChapter extends MangaRest.ChapterInfo {
    public int status;
    public int picnum;
}
