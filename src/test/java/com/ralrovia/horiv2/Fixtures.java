package com.ralrovia.horiv2;

import com.ralrovia.horiv2.rest.MangaRest;

/**
 * Manga and chapters as the app builds them, named after entries of the stand-in server's data.
 */
public class Fixtures {

    public static MangaRest.MangaInfo manga(int apisite, String name, String... chapters) {
        MangaRest.MangaInfo info = new MangaRest.MangaInfo();
        info.apisite = apisite;
        info.name = name;
        info.detail = "stored";
        for (String number : chapters) {
            info.chapterinfos.add(chapter(apisite, name, number));
        }
        return info;
    }

    public static MangaRest.ChapterInfo chapter(int apisite, String name, String number) {
        MangaRest.ChapterInfo chapter = new MangaRest.ChapterInfo();
        chapter.apisite = apisite;
        chapter.name = name;
        chapter.chapter = number;
        return chapter;
    }
}
