/*
 * Stand-in for the outside services the app calls: the YouTube Data API v3 (search, videos, playlists,
 * playlistItems), the SHOUTcast directory (genre/primary, legacy/genresearch, legacy/stationsearch) and its
 * tune-in playlists, the radio streams, the lyrics API, the promo-ad server and the image hosts. Every
 * answer is computed from the data files in stubs/data; only the parameters the app sends are honoured.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class StandInAnswers {

    static class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        Answer(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static final String JSON = "application/json; charset=UTF-8";
    private static final Gson GSON = new Gson();
    private static final String MUSIC_TOPIC = "/m/04rlf";
    private static final String MUSIC_CATEGORY = "10";
    private static final String TUNEIN_BASE = "/sbin/tunein-station.pls";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final JsonArray videos, playlists, genres, lyrics, promos;

    StandInAnswers(File dataDir) throws IOException {
        videos = read(new File(dataDir, "videos.json"), "videos");
        playlists = read(new File(dataDir, "playlists.json"), "playlists");
        genres = read(new File(dataDir, "stations.json"), "genres");
        lyrics = read(new File(dataDir, "lyrics.json"), "lyrics");
        promos = read(new File(dataDir, "promos.json"), "promos");
    }

    /** Each data file is an object: "about" says what it stands in for, the list sits under its name. */
    private static JsonArray read(File file, String list) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray(list);
        }
    }

    Answer answer(String host, String path, Map<String, String> q) {
        // Any path ending in .png or .jpg gets the same fixed PNG typed image/png, on any host.
        // The real image hosts send each picture itself, and JPEG for the .jpg thumbnails.
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            return new Answer(200, "image/png", PNG);
        }
        if (host.equals("www.googleapis.com") && path.startsWith("/youtube/v3/")) {
            return youtube(path.substring("/youtube/v3/".length()), q);
        }
        // No developer key (the k parameter) is checked on these directory calls, while the
        // SHOUTcast directory API requires one.
        if (host.equals("api.shoutcast.com") && path.equals("/genre/primary")) {
            return genres();
        }
        if (host.equals("api.shoutcast.com") && path.startsWith("/legacy/")) {
            return stationList(path, q);
        }
        if (host.equals("yp.shoutcast.com") && path.equals(TUNEIN_BASE)) {
            return tuneIn(q.get("id"));
        }
        if (host.equals("lyrics.wikia.com") && path.equals("/api.php")) {
            return lyrics(q.getOrDefault("artist", ""), q.getOrDefault("song", ""));
        }
        if (host.equals("ads.example") && path.equals("/apps/promo-ads.php")) {
            return promo(Integer.parseInt(q.get("last_id")), Integer.parseInt(q.get("current_id")));
        }
        for (JsonObject station : stations()) {
            if (station.get("stream").getAsString().equals("http://" + host + path)) {
                // A matching stream URL gets eight silent frames and then the connection closes,
                // whereas a real radio stream keeps sending audio.
                return new Answer(200, "audio/mpeg", silentMp3());
            }
        }
        return new Answer(404, "text/plain", "no stand-in for " + host + path);
    }

    // ---- YouTube Data API v3 ----

    private Answer youtube(String resource, Map<String, String> q) {
        if (!q.containsKey("part")) {
            return youtubeError(400, "Required parameter: part");
        }
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> resources = new ArrayList<>();
        if (resource.equals("search")) {
            for (JsonElement e : videos) {
                if (searchMatches(e.getAsJsonObject(), q)) {
                    found.add(e.getAsJsonObject());
                }
            }
            // Ranking by relevance here only moves titles that hold every search term to the front
            // and otherwise keeps file order, whereas the real API ranks results by its own
            // relevance.
            sort(found, q.getOrDefault("order", "relevance"), q.getOrDefault("q", ""));
            for (JsonObject v : found) {
                resources.add(obj("kind", "youtube#searchResult", "id", obj("kind", "youtube#video", "videoId", str(v, "id")),
                        "snippet", snippet(v)));
            }
        } else if (resource.equals("videos") && q.containsKey("id")) {
            for (String id : q.get("id").split(",")) {
                if (find(videos, "id", id) != null) {
                    resources.add(videoResource(find(videos, "id", id)));
                }
            }
        } else if (resource.equals("videos") && "mostPopular".equals(q.get("chart"))) {
            for (JsonElement e : videos) {
                JsonObject v = e.getAsJsonObject();
                if (inRegion(v, q.get("regionCode"))
                        && (!q.containsKey("videoCategoryId") || q.get("videoCategoryId").equals(str(v, "categoryId")))) {
                    found.add(v);
                }
            }
            sort(found, "viewCount", "");
            for (JsonObject v : found) {
                resources.add(videoResource(v));
            }
        } else if (resource.equals("playlists") && "true".equals(q.get("mine"))) {
            for (JsonElement e : playlists) {
                JsonObject p = e.getAsJsonObject();
                JsonArray ids = p.getAsJsonArray("videoIds");
                // mine=true lists every playlist in the data file without any OAuth token. The
                // real API answers 401 to such an unauthenticated request.
                resources.add(obj("kind", "youtube#playlist", "id", str(p, "id"),
                        "snippet", obj("title", str(p, "title"), "thumbnails", thumbnails(ids.get(0).getAsString())),
                        "contentDetails", obj("itemCount", ids.size())));
            }
        } else if (resource.equals("playlistItems") && q.containsKey("playlistId")) {
            JsonObject p = find(playlists, "id", q.get("playlistId"));
            if (p == null) {
                return youtubeError(404, "The playlist identified with the request's playlistId parameter cannot be found.");
            }
            JsonArray ids = p.getAsJsonArray("videoIds");
            for (int i = 0; i < ids.size(); i++) {
                JsonObject v = find(videos, "id", ids.get(i).getAsString());
                JsonObject snippet = snippet(v);
                snippet.addProperty("playlistId", str(p, "id"));
                snippet.addProperty("position", i);
                snippet.add("resourceId", obj("kind", "youtube#video", "videoId", str(v, "id")));
                resources.add(obj("kind", "youtube#playlistItem", "id", str(p, "id") + "_" + i, "snippet", snippet));
            }
        } else {
            return youtubeError(400, "No filter selected.");
        }
        // maxResults (default 5) does not apply to a lookup by id
        int max = q.containsKey("id") ? resources.size() : Integer.parseInt(q.getOrDefault("maxResults", "5"));
        JsonArray items = new JsonArray();
        for (JsonObject r : resources.subList(0, Math.min(max, resources.size()))) {
            items.add(parts(r, q.get("part")));
        }
        // The response carries only items, with no kind, etag, pageInfo or nextPageToken as the
        // real API sends. A pageToken is ignored, so there is never a second page.
        return new Answer(200, JSON, obj("items", items).toString());
    }

    private boolean searchMatches(JsonObject v, Map<String, String> q) {
        return hasAllWords(str(v, "title") + " " + str(v, "description"), q.getOrDefault("q", ""))
                && (!q.containsKey("type") || q.get("type").contains("video"))
                && (!q.containsKey("topicId") || (q.get("topicId").equals(MUSIC_TOPIC) && str(v, "categoryId").equals(MUSIC_CATEGORY)))
                && (!"true".equals(q.get("videoEmbeddable")) || embeddable(v))
                && inRegion(v, q.get("regionCode"));
    }

    /** relevance: titles holding every term first, then file order; the others by their count or date. */
    private static void sort(List<JsonObject> list, String order, final String query) {
        Comparator<JsonObject> comparator;
        if (order.equals("date")) {
            comparator = Comparator.comparing((JsonObject v) -> str(v, "publishedAt")).reversed();
        } else if (order.equals("viewCount")) {
            comparator = Comparator.comparingLong((JsonObject v) -> v.get("viewCount").getAsLong()).reversed();
        } else if (order.equals("rating")) {
            comparator = Comparator.comparingLong((JsonObject v) -> v.get("likeCount").getAsLong()).reversed();
        } else {
            comparator = Comparator.comparing((JsonObject v) -> !hasAllWords(str(v, "title"), query));
        }
        list.sort(comparator);
    }

    /** Whole words, case and punctuation ignored: "rain" finds "Rain Sounds", not "Train". */
    private static boolean hasAllWords(String text, String query) {
        String words = " " + text.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ") + " ";
        for (String term : query.toLowerCase().split("\\s+")) {
            String word = term.replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
            if (!word.isEmpty() && !words.contains(" " + word + " ")) {
                return false;
            }
        }
        return true;
    }

    private static boolean inRegion(JsonObject v, String regionCode) {
        return regionCode == null || !v.has("regions") || v.get("regions").toString().toUpperCase().contains("\"" + regionCode.toUpperCase() + "\"");
    }

    private static boolean embeddable(JsonObject v) {
        return !v.has("embeddable") || v.get("embeddable").getAsBoolean();
    }

    private static JsonObject videoResource(JsonObject v) {
        JsonObject snippet = snippet(v);
        snippet.addProperty("categoryId", str(v, "categoryId"));
        // the API sends its unsigned 64-bit counts as strings
        return obj("kind", "youtube#video", "id", str(v, "id"), "snippet", snippet,
                "contentDetails", obj("duration", str(v, "duration")),
                "statistics", obj("viewCount", str(v, "viewCount"), "likeCount", str(v, "likeCount"), "dislikeCount", str(v, "dislikeCount")),
                "status", obj("embeddable", embeddable(v)));
    }

    private static JsonObject snippet(JsonObject v) {
        return obj("publishedAt", str(v, "publishedAt"), "channelId", str(v, "channelId"), "title", str(v, "title"),
                "description", str(v, "description"), "channelTitle", str(v, "channelTitle"), "thumbnails", thumbnails(str(v, "id")));
    }

    private static JsonObject thumbnails(String videoId) {
        String base = "https://i.ytimg.com/vi/" + videoId + "/";
        return obj("default", obj("url", base + "default.jpg"), "medium", obj("url", base + "mqdefault.jpg"),
                "high", obj("url", base + "hqdefault.jpg"));
    }

    /** Keeps "kind", "id" (always sent, as by the real API) and the parts asked for. */
    private static JsonObject parts(JsonObject resource, String part) {
        List<String> wanted = Arrays.asList(part.replace(" ", "").split(","));
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : resource.entrySet()) {
            if (e.getKey().equals("kind") || e.getKey().equals("id") || wanted.contains(e.getKey())) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    private static Answer youtubeError(int code, String message) {
        return new Answer(code, JSON, obj("error", obj("code", code, "message", message)).toString());
    }

    // ---- SHOUTcast directory, tune-in and streams ----

    private Answer genres() {
        JsonArray list = new JsonArray();
        for (JsonElement e : genres) {
            JsonObject g = e.getAsJsonObject();
            // the directory sends names HTML-escaped ("R&amp;B")
            list.add(obj("name", str(g, "name").replace("&", "&amp;"), "id", g.get("id"), "count", g.getAsJsonArray("stations").size()));
        }
        JsonObject data = obj("genrelist", obj("genre", list));
        return new Answer(200, JSON, obj("response", obj("statusCode", 200, "statusText", "Ok", "data", data)).toString());
    }

    /** genresearch: stations of the genre; stationsearch: name or genre holds the text. Most listeners first. */
    private Answer stationList(String path, Map<String, String> q) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject station : stations()) {
            String genre = str(station, "genre").toLowerCase();
            boolean match = path.equals("/legacy/genresearch")
                    ? genre.equals(q.getOrDefault("genre", "").toLowerCase())
                    : path.equals("/legacy/stationsearch") && q.containsKey("search")
                    && (str(station, "name").toLowerCase().contains(q.get("search").toLowerCase()) || genre.contains(q.get("search").toLowerCase()));
            if (match && (!q.containsKey("mt") || q.get("mt").equals(str(station, "mt")))) {
                found.add(station);
            }
        }
        found.sort(Comparator.comparingInt((JsonObject s) -> s.get("lc").getAsInt()).reversed());
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : found.size();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<stationlist>\n");
        xml.append("<tunein base=\"").append(TUNEIN_BASE).append("\"/>\n");
        for (JsonObject s : found.subList(0, Math.min(limit, found.size()))) {
            xml.append("<station name=\"").append(xml(str(s, "name"))).append("\" mt=\"").append(str(s, "mt"))
                    .append("\" id=\"").append(str(s, "id")).append("\" genre=\"").append(xml(str(s, "genre")))
                    .append("\" logo=\"http://yp.shoutcast.com/logos/").append(str(s, "id")).append(".png\" lc=\"")
                    .append(str(s, "lc")).append("\"/>\n");
        }
        return new Answer(200, "text/xml; charset=UTF-8", xml.append("</stationlist>\n").toString());
    }

    private Answer tuneIn(String id) {
        for (JsonObject s : stations()) {
            if (str(s, "id").equals(id)) {
                String pls = "[playlist]\nnumberofentries=1\nFile1=" + str(s, "stream") + "\nTitle1=" + str(s, "name")
                        + "\nLength1=-1\nVersion=2\n";
                return new Answer(200, "audio/x-scpls", pls);
            }
        }
        return new Answer(404, "text/plain", "no station " + id);
    }

    /** Every station, each with its genre's name added. */
    private List<JsonObject> stations() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement g : genres) {
            for (JsonElement s : g.getAsJsonObject().getAsJsonArray("stations")) {
                JsonObject station = s.getAsJsonObject().deepCopy();
                station.addProperty("genre", str(g.getAsJsonObject(), "name"));
                all.add(station);
            }
        }
        return all;
    }

    /** A few silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz): a frame header and zeros. */
    private static byte[] silentMp3() {
        byte[] frames = new byte[417 * 8];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x90;
            frames[i + 3] = (byte) 0x64;
        }
        return frames;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    // ---- lyrics and promo ads ----

    /** Like the lyrics API: an unknown song still answers, with "Not found" and the page to write it. */
    private Answer lyrics(String artist, String song) {
        JsonObject match = null;
        for (JsonElement e : lyrics) {
            JsonObject l = e.getAsJsonObject();
            if (str(l, "artist").equalsIgnoreCase(artist.trim()) && str(l, "song").equalsIgnoreCase(song.trim())) {
                match = l;
            }
        }
        if (match == null) {
            match = obj("artist", artist, "song", song, "lyrics", "Not found",
                    "url", "http://lyrics.wikia.com/index.php?title=" + (artist + ":" + song).replace(' ', '_') + "&action=edit");
        }
        return new Answer(200, JSON, match.toString());
    }

    /** The first promo after last_id (wrapping round) that is neither the last nor the current one. */
    private Answer promo(int lastId, int currentId) {
        List<JsonObject> candidates = new ArrayList<>();
        for (JsonElement e : promos) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            if (id != lastId && id != currentId) {
                candidates.add(e.getAsJsonObject());
            }
        }
        if (candidates.isEmpty()) {
            return new Answer(404, JSON, "{}");
        }
        candidates.sort(Comparator.comparingInt((JsonObject p) -> p.get("id").getAsInt() > lastId ? 0 : 1)
                .thenComparingInt(p -> p.get("id").getAsInt()));
        return new Answer(200, JSON, candidates.get(0).toString());
    }

    // ---- helpers ----

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A JSON object from key, value pairs; a value is a JsonElement, a string, a number or a boolean. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            o.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }
}
