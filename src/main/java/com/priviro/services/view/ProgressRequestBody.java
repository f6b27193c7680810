/*
 * Sends an image, read from a file or a byte array, as an OkHttp request body while counting the
 * bytes written. writeTo copies the source to the sink in reads of 2048 bytes. After each read it
 * works out a whole-number percentage and posts it to the main thread only when it differs from
 * the last one. A finished copy posts onFinish. An IOException posts onError and is then rethrown.
 * The content type comes from the file name's extension, and is JPEG for bytes.
 */
package com.priviro.services.view;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * An image upload body (a file or the bytes of a compressed image) that reports its progress
 * to {@link UploadCallbacks} on the main thread while OkHttp writes it.
 */
public class ProgressRequestBody extends RequestBody {

    /**
     * At 2048 bytes per read, a 1 MB file reaches the sink in 512 reads.
     */
    private static final int DEFAULT_BUFFER_SIZE = 2048;

    /**
     * Receives the upload's progress, on the main thread.
     */
    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    private final File file;
    private final byte[] bytes;
    private final UploadCallbacks listener;
    private final MediaType mediaType;
    /**
     * Bound to the main looper, so each callback runs there whatever thread OkHttp calls writeTo
     * on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(File file, UploadCallbacks listener) {
        this.file = file;
        this.bytes = null;
        this.listener = listener;
        // A file with no extension or an unknown one is sent as JPEG.
        this.mediaType = MediaType.parse(guessImageType(file.getName()));
    }

    public ProgressRequestBody(byte[] bytes, UploadCallbacks listener) {
        this.file = null;
        this.bytes = bytes;
        this.listener = listener;
        this.mediaType = MediaType.parse("image/jpeg");
    }

    private static String guessImageType(String name) {
        // Lower-cased with Locale.US so the match does not depend on the device language. For
        // example, "PHOTO.PNG" gives image/png.
        String lower = name == null ? "" : name.toLowerCase(Locale.US);
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() throws IOException {
        // Read from the file each time it is asked for. The file must keep the same size until
        // writeTo ends, or the declared length and the bytes sent differ.
        return file != null ? file.length() : (bytes != null ? bytes.length : 0);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        InputStream in = file != null ? new FileInputStream(file)
                : new ByteArrayInputStream(bytes != null ? bytes : new byte[0]);
        long uploaded = 0;
        int lastPercentage = -1;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // Multiplies before dividing, in long arithmetic, so small steps are not lost. For
                // example, 2048 of 10000 bytes gives 204800 / 10000 = 20. An empty body counts as
                // 100.
                int percentage = total > 0 ? (int) (100 * uploaded / total) : 100;
                // Only changes are posted, so at most one post per percent.
                if (percentage != lastPercentage) {
                    lastPercentage = percentage;
                    postProgress(percentage);
                }
            }
            // Posted once every byte has been written to the sink. This is not the server's reply.
            postFinish();
        } catch (IOException e) {
            postError();
            // Rethrown so OkHttp still fails the call after the listener is told.
            throw e;
        } finally {
            // Closes the input stream whether or not the copy succeeded. The sink belongs to
            // OkHttp and is left open.
            in.close();
        }
    }

    private void postProgress(final int percentage) {
        // With no listener, nothing is posted. The same check guards the finish and error posts.
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgressUpdate(percentage);
            }
        });
    }

    private void postFinish() {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish();
            }
        });
    }

    private void postError() {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError();
            }
        });
    }
}
