/*
 * Fetches one image by URL over HTTP and decodes it into a Bitmap on the calling thread, so any
 * threading is up to the caller. Every failure becomes a null result instead of an exception.
 */
package org.android.manhua.three;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches page images over HTTP.
 */
public class ImageDownloader {

    public enum Mode { NO_ASYNC_TASK }

    private Mode mode = Mode.NO_ASYNC_TASK;

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Downloads and decodes the image at url on the calling thread; null when the server does
     * not answer 200, the connection fails or the bytes are not an image.
     */
    Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200, such as a 404 for a page the server lacks, returns
                // null before the body is read.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return null;
                return BitmapFactory.decodeStream(conn.getInputStream());
            } finally {
                // This runs after both the early return and the decode, so the connection is
                // released on every path.
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
