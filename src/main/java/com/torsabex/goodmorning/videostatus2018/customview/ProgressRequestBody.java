package com.torsabex.goodmorning.videostatus2018.customview;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body over a video file that reports how much of the file has been written, as a
 * percentage, to its listener on the main thread.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int BUFFER_SIZE = 2048;

    private File file;
    private ProgressListener listener;

    public interface ProgressListener {
        void onUploadProgress(int percent);
    }

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("video/*");
    }

    @Override
    public long contentLength() throws IOException {
        // Must equal the number of bytes writeTo sends; both read the file's length at the time of
        // the call.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream in = new FileInputStream(file);
        long uploaded = 0;
        // Starting at -1 means the first chunk is always posted, even at 0 %; each call to writeTo
        // counts afresh.
        int lastPercent = -1;
        // Posting to the main looper lets the listener touch views, whatever thread writes the
        // body.
        Handler handler = new Handler(Looper.getMainLooper());

        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);
                // Computed in long arithmetic, so large files do not overflow. Example: a
                // 10,000-byte file with 2048 bytes written gives 20.
                final int percent = (int) (100 * uploaded / fileLength);
                // Only a new whole percentage is posted, so the listener is not flooded.
                if (percent == lastPercent) {
                    continue;
                }
                lastPercent = percent;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadProgress(percent);
                    }
                });
            }
        } finally {
            in.close();
        }
    }
}
