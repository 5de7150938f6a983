/*
 * Extends the image loader's base downloader so that a failed network fetch is retried before the
 * error is passed on. Each attempt follows redirects, checks the response and returns a buffered
 * stream that carries the content length.
 */
package com.ralrovia.horiv2.activity;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class RetryImageDownloader extends BaseImageDownloader {

    public RetryImageDownloader(Context context) {
        super(context);
    }
    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        // With retry = 2 there are at most three attempts: count reaches 3 on the third
        // IOException, 3 > 2 holds, and that exception is rethrown. Exceptions that are not
        // IOException are not retried.
        int retry = 2;
        int count = 0;

        while (true) {
            try {
                return getStreamFromNetworkOnce(imageUri, extra);
            } catch (IOException e) {
                count++;
                if (count > retry) {
                    throw e;
                }
            }
        }
    }

    private InputStream getStreamFromNetworkOnce(String imageUri, Object extra) throws IOException {
        HttpURLConnection conn = createConnection(imageUri, extra);

        int redirectCount = 0;
        // Follows at most MAX_REDIRECT_COUNT 3xx responses by reconnecting to the Location header.
        // If the server keeps redirecting past the limit, the last redirect response is used as it
        // is.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT) {
            conn = createConnection(conn.getHeaderField("Location"), extra);
            redirectCount++;
        }

        InputStream imageStream;
        try {
            imageStream = conn.getInputStream();
        } catch (IOException e) {
            // Read all data to allow reuse connection
            IoUtils.readAndCloseStream(conn.getErrorStream());
            throw e;
        }
        // shouldBeProcessed decides whether the response code is acceptable; a rejected response
        // throws an IOException, so it is also retried.
        if (!shouldBeProcessed(conn)) {
            IoUtils.closeSilently(imageStream);
            throw new IOException("Image request failed with response code " + conn.getResponseCode());
        }

        // ContentLengthInputStream carries the reported length along with the buffered stream.
        return new ContentLengthInputStream(new BufferedInputStream(imageStream, BUFFER_SIZE), conn.getContentLength());
    }
}
