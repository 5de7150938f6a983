package com.ralrovia.horiv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ralrovia.horiv2.activity.RetryImageDownloader;
import com.ralrovia.horiv2.activity.WebActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class WebAndImageTest extends AppTestBase {

    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    @Test
    public void webActivityLoadsAndTitlesTheGivenUrl() {
        String url = "http://127.0.0.1:8700/_check";
        Intent intent = new Intent(Application.getInstance(), WebActivity.class)
                .putExtra(WebActivity.ARG_ITEM_ID, (Serializable) url);
        WebActivity activity = launch(WebActivity.class, intent);
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.web_webview)).getLastLoadedUrl());
        assertEquals(url, activity.getSupportActionBar().getTitle());
    }

    /** Answers the first failures requests with HTTP 500 and a short body, then with PNG bytes. */
    private static HttpServer server(int failures, AtomicInteger count) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean fail = count.incrementAndGet() <= failures;
            byte[] body = fail ? new byte[]{'e', 'r', 'r'} : PNG;
            ex.sendResponseHeaders(fail ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void imageDownloaderTriesThreeTimes() throws IOException {
        RetryImageDownloader downloader = new RetryImageDownloader(Application.getInstance());
        AtomicInteger count = new AtomicInteger();
        HttpServer server = server(2, count);
        try (InputStream in = downloader.getStream(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png", null)) {
            assertArrayEquals(PNG, in.readAllBytes());
            assertEquals(3, count.get());
        } finally {
            server.stop(0);
        }

        AtomicInteger failed = new AtomicInteger();
        server = server(Integer.MAX_VALUE, failed);
        try {
            downloader.getStream("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png", null);
            fail("no exception");
        } catch (IOException expected) {
            assertEquals(3, failed.get());
        } finally {
            server.stop(0);
        }
    }
}
