/*
 * Downloads one image over HTTP on a background thread and hands the decoded bitmap to a listener
 * on the main thread. doInBackground fetches the URL through downloadBitmap, which returns null on
 * a non-200 response. doInBackground turns an IOException into null, so onPostExecute passes the
 * listener either a bitmap or null.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * DownloadImageTask - An asyncTask which will download an image and pass it to the listener.
 */

public class DownloadImageTask extends AsyncTask<String, String, Bitmap> {
    private OnImageDownloaded listener;

    public DownloadImageTask(OnImageDownloaded listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bmp = null;

        try {
            // Only the first URL given to execute is used. Any further URLs are ignored.
            bmp = downloadBitmap(urls[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmp;
    }

    protected void onPostExecute(Bitmap bmp) {
        listener.onImageDownloaded(bmp);
    }

    private Bitmap downloadBitmap(String url) throws IOException {
        final URL u = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
        final int statusCode = urlConnection.getResponseCode();
        if (statusCode != HttpURLConnection.HTTP_OK) {
            android.util.Log.w("ImageDownloader", "Error " + statusCode +
                    " while retrieving bitmap from " + u);
            return null;
        }

        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(urlConnection.getInputStream());

            bitmap = BitmapFactory.decodeStream(inputStream);

            return bitmap;
        } finally {
            // This finally block runs after a decode and after any exception, closing the stream
            // before the connection is released.
            if (inputStream != null)
                inputStream.close();

            urlConnection.disconnect();
        }

    }

    public interface OnImageDownloaded {
        void onImageDownloaded(Bitmap bmp);
    }
}
