package com.ralrovia.horiv2;

import com.ralrovia.horiv2.rest.CatalogRest;
import com.ralrovia.horiv2.rest.MangaRest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lists the app offers, the sources it reads them from, and the results its jobs post.
 */
public class MainConfig {

    /**
     * One list of a source: its tab title, its API path, and the genre, page and source it is read
     * with.
     */
    public static class MainItem implements Serializable {
        public String id;
        public String content;
        public String cgi;
        public String keyword = "";
        public int site = 0;
        public int page = 1;

        public MainItem(String id, String content, String cgi) {
            this.id = id;
            this.content = content;
            this.cgi = cgi;
        }

        /**
         * A copy of item that keeps the genre catalog in its keyword.
         */
        public MainItem(MainItem item, String catalog) {
            this(item.id, item.content, item.cgi);
            site = item.site;
            page = item.page;
            keyword = catalog;
        }

        @Override
        public String toString() {
            return content;
        }
    }

    public static final MainItem topMainItem = new MainItem("0", "Top", "_top");
    public static final MainItem hlstMainItem = new MainItem("1", "Hot", "_hlst");
    public static final MainItem lstMainItem = new MainItem("2", "Latest", "_lst");
    public static final MainItem grsMainItem = new MainItem("3", "Rising", "_grs");
    public static final MainItem supMainItem = new MainItem("4", "Picks", "_sup");
    public static final MainItem genMainItem = new MainItem("5", "Genres", "_genres");

    /**
     * In tab order: OnlineFragment and CatalogFragment index it by position.
     */
    public static final List<MainItem> ITEMS = Arrays.asList(
            topMainItem, hlstMainItem, lstMainItem, grsMainItem, supMainItem, genMainItem);

    /**
     * The source names, indexed by apisite.
     */
    public static final String[] API_TYPES = {"en", "es", "pt", "ru", "de", "it", "video"};

    /**
     * host:port of each source. The setting horiv2.api gives source 0; source i is at port + i.
     */
    public static final String[] API_SITES = new String[API_TYPES.length];
    static {
        String api = System.getProperty("horiv2.api", "127.0.0.1:8700");
        int colon = api.lastIndexOf(':');
        int port = Integer.parseInt(api.substring(colon + 1));
        for (int i = 0; i < API_SITES.length; i++) {
            API_SITES[i] = api.substring(0, colon) + ":" + (port + i);
        }
    }

    public static class CatalogResult {
        public int code;
        public String msg;
        public List<CatalogRest.CatalogInfo> cataloginfos;

        public CatalogResult(int code, String msg) {
            this(code, msg, new ArrayList<CatalogRest.CatalogInfo>(0));
        }

        public CatalogResult(int code, String msg, List<CatalogRest.CatalogInfo> cataloginfos) {
            this.code = code;
            this.msg = msg;
            this.cataloginfos = cataloginfos;
        }
    }

    public static class MangaListResult {
        public int code;
        public String msg;
        public List<MangaRest.MangaInfo> mangainfos;

        public MangaListResult(int code, String msg) {
            this(code, msg, new ArrayList<MangaRest.MangaInfo>(0));
        }

        public MangaListResult(int code, String msg, List<MangaRest.MangaInfo> mangainfos) {
            this.code = code;
            this.msg = msg;
            this.mangainfos = mangainfos;
        }
    }

    public static class MangaInfoResult {
        public int code;
        public String msg;
        public MangaRest.MangaInfo mangainfo;

        public MangaInfoResult(int code, String msg) {
            this(code, msg, null);
        }

        public MangaInfoResult(int code, String msg, MangaRest.MangaInfo mangainfo) {
            this.code = code;
            this.msg = msg;
            this.mangainfo = mangainfo;
        }
    }
}
