/*
 * Maps a manga or chapter to a folder under the app's storage path (site number, then manga name,
 * then chapter number) and downloads single files into it over one shared OkHttp client. getPic
 * and getVideo both use save, which streams the body to disk and removes a half-written file when
 * an IOException occurs. It also deletes folder trees and formats the free space of a folder for
 * display.
 */
package com.ralrovia.horiv2.util;

import com.ralrovia.horiv2.Application;
import com.ralrovia.horiv2.rest.MangaRest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Where downloaded chapters live, and the downloads themselves.
 */
public class DownloadFile {
    private static final OkHttpClient client = new OkHttpClient();

    public static File getMangaDir(MangaRest.MangaInfo info) {
        return getMangaDir(info.apisite, info.name);
    }

    public static File getChapterDir(MangaRest.ChapterInfo info) {
        // For example, site 0, "Iron Blade Saga", chapter "1" gives <storage>/0/Iron Blade Saga/1.
        return new File(getMangaDir(info.apisite, info.name), info.chapter);
    }

    private static File getMangaDir(int apisite, String name) {
        return new File(new File(Application.getInstance().getStoragePath(), String.valueOf(apisite)), name);
    }

    /**
     * Works depth-first: children are removed before their folder, because File.delete fails on a
     * non-empty directory. listFiles is null for a plain file or a missing path, which ends the
     * recursion. Failed deletes go unreported.
     */
    public static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirectory(file);
            }
        }
        dir.delete();
    }

    public static boolean getPic(String url, String path) {
        return save(url, path);
    }

    public static boolean getVideo(String url, String path) {
        return save(url, path);
    }

    /**
     * Saves the response body of url to path; false when the request or the write fails.
     */
    private static boolean save(String url, String path) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx reply writes nothing, and any file already at path stays as it was.
            if (!response.isSuccessful()) {
                return false;
            }
            // Both streams close before true is returned, so on success the file is complete on
            // disk.
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            // Removes a partial file so that a failed page is not left looking like a saved one.
            new File(path).delete();
            return false;
        }
    }

    /**
     * The free space in dir, such as "1.2 GB".
     */
    public static String getFreediskInfo(File dir) {
        // Kept as a double so that the divisions keep their fractions.
        double size = dir.getUsableSpace();
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB. 1288490188 bytes
        // becomes 1258291.2 KB, then 1228.8 MB, then 1.2 GB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot on every device locale.
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}
