/*
 * Posts user registrations and chat messages as hand-built JSON bodies to the same HTTP service,
 * using host and source strings taken from resources. Each call opens a POST connection, writes
 * the body, reads the status code and disconnects in a finally block. String values pass through
 * escapeJson before being placed between quotes. sendUser reduces the outcome to a boolean, while
 * sendMessage returns the raw status.
 */
package mobi.brinerix.celebritymobile.datareader;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import mobi.brinerix.celebritymobile.R;

public class JsonDataSender {

    private String host;
    private String source;

    /**
     * Being private, this constructor cannot be called from outside the class, so instances are
     * created through the Context constructor.
     */
    private JsonDataSender(){

    }

    public JsonDataSender(Context context){
        this.host = context.getResources().getString(R.string.HOST);
        this.source = context.getResources().getString(R.string.SOURCE);
    }

    public boolean sendUser(String name, String email, String facebookId, boolean updateUser){
        URL url = null;
        try {
            // updateUser adds an "/update" segment after the source; the request body is the same
            // either way.
            if(!updateUser){
                url = new URL(this.host + "/chat-api-ws/users/post/" + this.source);
            }else{
                url = new URL(this.host + "/chat-api-ws/users/post/" + this.source + "/update");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            // name fills both name and nickname. With name x, email e and id f, the body is {
            // "email" : "e", "name" : "x", "nickname" : "x", "facebookId" : "f"}.
            String toSend = "{ \"email\" : \"" + escapeJson(email) + "\", \"name\" : \"" + escapeJson(name) + "\", \"nickname\" : \"" + escapeJson(name) + "\", \"facebookId\" : \"" + escapeJson(facebookId) + "\"}";

            OutputStream os = urlConnection.getOutputStream();
            os.write(toSend.getBytes());
            os.flush();
            // The body is written and the stream closed before getResponseCode, which returns the
            // server's reply status.
            os.close();

            int responseCode = urlConnection.getResponseCode();

            // Only 201 Created counts as success; 200 or any other status returns false.
            if (responseCode !=  HttpURLConnection.HTTP_CREATED) {
                return false;
            }

        } catch(IOException e){
            e.printStackTrace();
            return false;
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return true;
    }

    /**
     * Returns the server's HTTP status, such as 201 Created or 401 Unauthorized; a URL error or an
     * I/O failure returns -1.
     */
    public int sendMessage(String userEmail, String message){
        URL url = null;
        try {
            url = new URL(this.host + "/chat-api-ws/messages/post/" + this.source);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return -1;
        }

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            // The user is identified only by email, nested inside a user object next to the
            // message text.
            String toSend = "{ \"user\" : { \"email\" : \"" + escapeJson(userEmail) + "\" } , \"message\" : \"" + escapeJson(message) + "\" }";

            OutputStream os = urlConnection.getOutputStream();
            os.write(toSend.getBytes());
            os.flush();
            os.close();

            return urlConnection.getResponseCode();

        } catch(IOException e){
            e.printStackTrace();
            return -1;
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value){
        // String.valueOf turns null into the text "null", so a null argument is sent as that word.
        // Backslashes are doubled first, because doing it later would also double the backslashes
        // just added for quotes and control characters. For example, a"b becomes a\"b.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }
}
