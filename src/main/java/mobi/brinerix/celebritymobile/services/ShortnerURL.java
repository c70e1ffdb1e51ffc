/*
 * Sends a long URL to a URL-shortening endpoint and returns the short form. The request is a
 * blocking POST made on the calling thread, with body {"longUrl": url}. The result is the
 * response's "id" field. R.string.site is returned on a non-200 status or a missing id, and
 * R.string.HOST on a malformed endpoint or an I/O or JSON error.
 */
package mobi.brinerix.celebritymobile.services;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReader;

import mobi.brinerix.celebritymobile.R;

public class ShortnerURL {
    static String address="https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY";

    public static String getJSONFromUrl(String url,Context context) {
        URL jsonUrl=null;
        try {
            jsonUrl=new URL(address);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return context.getResources().getString(R.string.HOST);

        }
        HttpURLConnection conn=null;



        try {
            conn = (HttpURLConnection) jsonUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            conn.setRequestProperty("Content-Type", "application/json");
            // String.valueOf sends a null url as the text "null" instead of failing.
            String newURL = Json.createObjectBuilder().add("longUrl", String.valueOf(url)).build().toString();
            // The body must be fully written and closed before getResponseCode, which is what
            // actually sends the request and reads the status.
            OutputStream os = conn.getOutputStream();
            os.write(newURL.getBytes());
            os.flush();
            os.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return context.getResources().getString(R.string.site);
            }

            JsonReader reader = Json.createReader(new BufferedInputStream(conn.getInputStream()));
            JsonObject json = reader.readObject();

            // The second argument is used only when the response has no "id" key.
            return json.getString("id", context.getResources().getString(R.string.site));
        } catch (IOException | JsonException e) {
            e.printStackTrace();
            return context.getResources().getString(R.string.HOST);
        }finally {
            // Runs on every path, early returns included, so the connection is always released.
            if(conn!=null){
                conn.disconnect();
            }
        }
    }
}
