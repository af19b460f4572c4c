package sgm.com.sgmfatehabad.Helper;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Posts form-encoded requests to the school's web API and hands back the response body as text.
 * A request that fails answers "", which the callers test with length().
 */
public class JSONParser {

    public String postHttpRequest(String url, ArrayList<BasicNameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (BasicNameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e("JSONParser", "Request to " + url + " failed", e);
            return "";
        }
    }

    public String postHttpRequest1(String url) {
        return postHttpRequest(url, new ArrayList<BasicNameValuePair>());
    }

    /** A reply that should be a number, such as the rows updated: 0 for a failed request or any other text. */
    public static int number(String reply) {
        return reply.matches("\\d+") ? Integer.parseInt(reply) : 0;
    }
}
