/*
 * Fetches videos, news notices, chat messages, a single notice to notify and the app's initial
 * configuration from an HTTP JSON service, and maps them into model objects. Every request URL is
 * the host string, then a fixed "/chat-api-ws/..." path, then the source string, often followed by
 * a date or id segment. Each fetch method opens a connection, parses the body as a JSON array or
 * object, and copies fields using empty-string defaults. Date strings go through the shared
 * stringUTCToDate helper. URL, I/O and JSON parse errors are printed and swallowed, so callers get
 * an empty or partly filled result rather than an exception.
 */
package mobi.brinerix.celebritymobile.datareader;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonValue;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.model.InitialConfig;
import mobi.brinerix.celebritymobile.model.Message;
import mobi.brinerix.celebritymobile.model.Notice;
import mobi.brinerix.celebritymobile.model.User;
import mobi.brinerix.celebritymobile.model.Video;

public class JsonDataReader {
    /**
     * Base URL prefix read from the HOST string resource; every endpoint path is appended directly
     * to it.
     */
    private String host;
    /**
     * Value of the SOURCE string resource, placed as the path segment that follows each endpoint
     * name.
     */
    private String source;

    /**
     * One formatter shared by every stringUTCToDate call; the pattern expects milliseconds after
     * the seconds and a numeric zone offset such as +0000 at the end.
     */
    DateFormat dateFormat;

    public JsonDataReader(Context context) {
        this.host = context.getResources().getString(R.string.HOST);
        this.source = context.getResources().getString(R.string.SOURCE);

        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    public List<Video> getVideos() {
        // The empty date selects the endpoint URL that has no trailing date segment.
        return this.getVideos("");
    }

    public List<Video> getVideos(String date2) {
        List<Video> videos = new ArrayList<Video>();

        URL url = null;
        try {
            if(date2.isEmpty()){
                url = new URL(this.host + "/chat-api-ws/videos/get/" + this.source);
            }else{
                // Only spaces are percent-encoded before the value becomes the last path segment,
                // so "x y" is sent as "x%20y".
                date2 = date2.replace(" ", "%20");
                url = new URL(this.host + "/chat-api-ws/videos/get/" + this.source + "/" + date2);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL returns the empty list without opening any connection.
            return videos;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            JsonReader reader = Json.createReader(in);

            // readArray needs a top-level JSON array; an object body raises JsonException, and the
            // list comes back empty.
            JsonArray array = reader.readArray();

            Video video;
            for (JsonValue x: array) {
                JsonObject object = (JsonObject)x;
                video = new Video();

                // getString with a default returns the default for a missing or non-string value,
                // so none of these string fields is null.
                video.setIdLink(object.getString("idLink", ""));
                video.setTitle(object.getString("title", ""));
                video.setData(object.getString("data", ""));
                // An absent or unparsable data2 becomes the moment of parsing, through
                // stringUTCToDate.
                video.setData2(this.stringUTCToDate(object.getString("data2", "")));

                videos.add(video);
            }

        } catch (IOException | JsonException e) {
            // On a read or parse failure, truncated JSON included, the entries already added are
            // still returned, so a partial list is possible.
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // Runs on success and failure alike, so the connection is released once the body
                // has been read or the read has failed.
                urlConnection.disconnect();
            }
        }

        return videos;
    }

    public List<Notice> getNews(String date2, boolean withoutContent) {
        List<Notice> notices = new ArrayList<Notice>();

        URL url = null;
        try {
            if(date2.isEmpty()){
                // withoutContent switches the endpoint name from get to getWithoutContent; an
                // empty date2 drops the final date segment.
                url = new URL(this.host + "/chat-api-ws/news/" + (withoutContent? "getWithoutContent": "get") + "/" + this.source);
            }
            else{
                date2 = date2.replace(" ", "%20");
                url = new URL(this.host + "/chat-api-ws/news/" + (withoutContent? "getWithoutContent": "get") + "/" + this.source + "/" + date2);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return notices;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            JsonReader reader = Json.createReader(in);

            JsonArray array = reader.readArray();

            // The platform line separator is used as the unit that gets doubled in each notice's
            // content below.
            String newLine = System.getProperty("line.separator");

            Notice notice;

            for (JsonValue x: array) {
                JsonObject object = (JsonObject)x;
                notice = new Notice();

                // id is read as a JSON number with no default and stored as its decimal text, so
                // 42 becomes "42".
                notice.setId(String.valueOf(object.getInt("id")));
                // Each line separator in content is doubled. With separator \n, the text a\nb
                // becomes a\n\nb, which leaves an empty line between paragraphs.
                notice.setContent(object.getString("content", "").replace(newLine, newLine + newLine));
                notice.setData(object.getString("data", ""));
                notice.setData2(this.stringUTCToDate(object.getString("data2", "")));
                notice.setIdLink(object.getString("idLink", ""));
                notice.setTitle(object.getString("title", ""));
                notice.setSource(object.getString("source", ""));

                notices.add(notice);
            }

        } catch (IOException | JsonException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return notices;
    }


    public List<Message> getMessages() {
        // The empty id selects the endpoint without an id segment.
        return this.getMessages("");
    }

    public List<Message> getMessages(String messageId) {
        List<Message> messages = new ArrayList<Message>();

        URL url = null;
        try {
            if(messageId.isEmpty()){
                url = new URL(this.host + "/chat-api-ws/messages/v2.0/get/" + this.source);
            }
            else{
                messageId = messageId.replace(" ", "%20");
                // The id has its spaces encoded as %20 and is appended as the last path segment,
                // after the source.
                url = new URL(this.host + "/chat-api-ws/messages/v2.0/get/" + this.source + "/" + messageId);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return messages;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            JsonReader reader = Json.createReader(in);

            JsonArray array = reader.readArray();

            Message message;

            for (JsonValue x: array) {
                JsonObject object = (JsonObject)x;
                message = new Message();

                // Unlike the notice readers, a missing id defaults to 0 here and is stored as "0".
                message.setId(String.valueOf(object.getInt("id", 0)));
                message.setMessage(object.getString("message", ""));
                // The message timestamp is taken from the date2 key, parsed with the shared
                // formatter, falling back to the current time.
                message.setDate(this.stringUTCToDate(object.getString("date2", "")));

                // Each element carries a nested user object. Its four string fields are copied
                // into a new User with empty-string defaults and attached to the message.
                JsonObject user = object.getJsonObject("user");
                User u = new User();
                u.setEmail(user.getString("email", ""));
                u.setName(user.getString("name", ""));
                u.setNickname(user.getString("nickname", ""));
                u.setFacebookId(user.getString("facebookId", ""));

                message.setUser(u);

                messages.add(message);
            }
        } catch (IOException | JsonException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return messages;
    }

    // Falls back to the current date when the value can't be parsed
    private Date stringUTCToDate(String data){
        try {
            // A missing key reaches this method as the callers' empty default, which cannot match
            // the pattern, so absent dates also come back as the current time.
            return dateFormat.parse(data);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * Reads one JSON object rather than an array, from an endpoint with no date or id segment.
     */
    public InitialConfig getInitialConfig() {
        InitialConfig config = new InitialConfig();

        URL url = null;
        try {
            url = new URL(this.host + "/chat-api-ws/initialconfig/get/" + this.source);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return config;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            JsonReader reader = Json.createReader(in);

            // A body that is not a JSON object raises JsonException and leads to the reset in the
            // catch block.
            JsonObject object = reader.readObject();

            config.setAdMobKey(object.getString("adMobKey", ""));
            config.setClassificationUrl(object.getString("classificationUrl", ""));
            config.setNextMatchesUrl(object.getString("nextMatchesUrl", ""));
            config.setResultsUrl(object.getString("resultsUrl", ""));
            config.setTorcedometroUrl(object.getString("torcedometroUrl", ""));
            config.setRankingTorcidaUrl(object.getString("rankingTorcidaUrl", ""));
            config.setMoreAppsUrl(object.getString("moreAppsUrl", ""));

        } catch (IOException | JsonException e) {
            e.printStackTrace();
            // On failure all seven fields are set to empty strings, matching what a successful
            // read yields for absent keys, so callers can test for emptiness instead of null.
            config.setAdMobKey("");
            config.setClassificationUrl("");
            config.setNextMatchesUrl("");
            config.setResultsUrl("");
            config.setTorcedometroUrl("");
            config.setRankingTorcidaUrl("");
            config.setMoreAppsUrl("");
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return config;
    }


    /**
     * Unlike the list readers, this always appends date2, so an empty value leaves the URL ending
     * in a slash.
     */
    public Notice getNew(String date2) {
        Notice notice = new Notice();
        // These fields are preset to empty strings, so a failed fetch still returns a notice whose
        // text fields are empty rather than unset; id and data2 are not preset.
        notice.setTitle("");
        notice.setData("");
        notice.setContent("");
        notice.setIdLink("");
        notice.setSource("");

        URL url = null;
        try {
            date2 = date2.replace(" ", "%20");
            url = new URL(this.host + "/chat-api-ws/news/getToNotify/" + this.source + "/" + date2);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return notice;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            JsonReader reader = Json.createReader(in);

            // The body must be a single JSON object describing one notice, not an array.
            JsonObject object = reader.readObject();

            String newLine = System.getProperty("line.separator");

            notice.setId(String.valueOf(object.getInt("id")));
            notice.setContent(object.getString("content", "").replace(newLine, newLine + newLine));
            notice.setData(object.getString("data", ""));
            notice.setData2(this.stringUTCToDate(object.getString("data2", "")));
            notice.setIdLink(object.getString("idLink", ""));
            notice.setTitle(object.getString("title", ""));
            notice.setSource(object.getString("source", ""));

        } catch (IOException | JsonException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return notice;
    }

    /**
     * Reads soccer news. The endpoint name depends on two flags: with no date2 it is getSoccer or
     * getSoccerWithoutContent, and with date2 it is getSoccerFromDate or
     * getSoccerFromDateWithoutContent.
     */
    public List<Notice> getNewsSoccerWithFilterSource(String date2, String filterSource, boolean withoutContent) {
        List<Notice> notices = new ArrayList<Notice>();

        URL url = null;
        try {
            String urlVar = "";
            if(date2.isEmpty()){
                // With an empty date2 and withoutContent true, the URL built so far is host +
                // "/chat-api-ws/news/getSoccerWithoutContent/" + source.
                urlVar = this.host + "/chat-api-ws/news/" + (withoutContent? "getSoccerWithoutContent": "getSoccer") + "/" + this.source;
            }
            else{
                date2 = date2.replace(" ", "%20");
                urlVar = this.host + "/chat-api-ws/news/" + (withoutContent? "getSoccerFromDateWithoutContent": "getSoccerFromDate") + "/" + this.source + "/" + date2;
            }
            // A non-empty filterSource is appended directly to the URL, followed by a slash;
            // otherwise only a slash is appended, so every URL ends in "/".
            if(!filterSource.isEmpty()){
                urlVar +=  filterSource + "/";
            }else{
                urlVar +=  "/";
            }
            url = new URL(urlVar);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return notices;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            JsonReader reader = Json.createReader(in);

            // Entries are mapped as in getNews, including the doubled line separators and the
            // required numeric id.
            JsonArray array = reader.readArray();

            String newLine = System.getProperty("line.separator");

            Notice notice;
            for (JsonValue x: array) {
                JsonObject object = (JsonObject)x;
                notice = new Notice();

                notice.setId(String.valueOf(object.getInt("id")));
                notice.setContent(object.getString("content", "").replace(newLine, newLine + newLine));
                notice.setData(object.getString("data", ""));
                notice.setData2(this.stringUTCToDate(object.getString("data2", "")));
                notice.setIdLink(object.getString("idLink", ""));
                notice.setTitle(object.getString("title", ""));
                notice.setSource(object.getString("source", ""));

                notices.add(notice);
            }
        } catch (IOException | JsonException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return notices;
    }
}
