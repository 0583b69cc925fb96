// Stand-in for YouTubeExtractor at.huber.youtubeExtractor.YouTubeExtractor, which stands in for YouTube itself: for
// a watch link (youtube.com/watch?v=ID or youtu.be/ID) it asks the server stand-in, GET
// <youtube.extractor.url>youtube/formats?v=<ID>, for the video's stream formats on a background thread and hands
// them, keyed by itag, to onExtractionComplete on the main thread. A link or video it cannot resolve (no base URL
// set, not a watch link, no 200 answer, unreadable JSON) gives onExtractionComplete(null, null).
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class YouTubeExtractor {

    private static final Pattern WATCH_LINK =
            Pattern.compile("^(https?://)?(www\\.|m\\.)?youtube\\.com/watch\\?(?:.*&)?v=([^&#\\s]+)");
    private static final Pattern SHORT_LINK =
            Pattern.compile("^(https?://)?(www\\.)?youtu\\.be/([^?&#/\\s]+)");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SparseArray<YtFile> ytFiles;
    private VideoMeta videoMeta;

    /**
     * The context is ignored here, unlike the library, which keeps it and uses its cache
     * directory.
     */
    public YouTubeExtractor(Context context) {
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    /**
     * Starts the extraction. parseDashManifest has no effect here (the server stand-in lists dash formats itself);
     * webm formats are left out unless includeWebM is set.
     */
    public void extract(final String youtubeLink, boolean parseDashManifest, final boolean includeWebM) {
        // The work runs on a plain daemon thread, and the result is posted to the main looper. The
        // library instead extends AsyncTask, which reports through onPostExecute.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(youtubeLink, includeWebM);
                } catch (Exception e) {
                    ytFiles = null;
                    videoMeta = null;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onExtractionComplete(ytFiles, videoMeta);
                    }
                });
            }
        }, "YouTubeExtractor");
        worker.setDaemon(true);
        worker.start();
    }

    private void fetch(String youtubeLink, boolean includeWebM) throws Exception {
        String videoId = videoId(youtubeLink);
        String base = System.getProperty("youtube.extractor.url");
        if (videoId == null || base == null) {
            return;
        }
        URL url = new URL(base + "youtube/formats?v=" + URLEncoder.encode(videoId, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            JsonObject video;
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                video = new JsonParser().parse(reader).getAsJsonObject();
            }
            SparseArray<YtFile> files = new SparseArray<>();
            JsonArray formats = video.getAsJsonArray("formats");
            if (formats != null) {
                for (JsonElement element : formats) {
                    JsonObject f = element.getAsJsonObject();
                    String ext = f.get("ext").getAsString();
                    if (!includeWebM && "webm".equals(ext)) {
                        continue;
                    }
                    Format format = new Format(f.get("itag").getAsInt(), ext,
                            f.has("height") ? f.get("height").getAsInt() : -1,
                            f.has("audioBitrate") ? f.get("audioBitrate").getAsInt() : -1,
                            f.has("dash") && f.get("dash").getAsBoolean());
                    files.put(format.getItag(), new YtFile(format, f.get("url").getAsString()));
                }
            }
            videoMeta = new VideoMeta(video.has("videoId") ? video.get("videoId").getAsString() : videoId,
                    video.has("title") ? video.get("title").getAsString() : null);
            ytFiles = files;
        } finally {
            connection.disconnect();
        }
    }

    private static String videoId(String youtubeLink) {
        if (youtubeLink == null) {
            return null;
        }
        Matcher matcher = WATCH_LINK.matcher(youtubeLink);
        if (matcher.find()) {
            return matcher.group(3);
        }
        matcher = SHORT_LINK.matcher(youtubeLink);
        return matcher.find() ? matcher.group(3) : null;
    }
}
