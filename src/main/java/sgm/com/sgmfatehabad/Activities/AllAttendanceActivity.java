/*
 * Reads the student id, class id and section id from default preferences, posts them to the
 * attendance endpoint on a background task, and turns the JSON reply into one text row per month
 * for the list. The request runs in doInBackground and the list is filled in onPostExecute on the
 * main thread, so attendanceList is found in onCreate before the task is started.
 */
package sgm.com.sgmfatehabad.Activities;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

/**
 * Lists the student's attendance month by month, e.g. "March: 18 of 22 days present".
 */
public class AllAttendanceActivity extends AppCompatActivity {
    ListView attendanceList;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_attendance);
        attendanceList = findViewById(R.id.attendanceList);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The three preference values arrive as strings[0], [1] and [2] in this order; a missing
        // key is sent as the empty string.
        new FetchMonthlyAttendance().execute(sharedPreferences.getString("sid1", ""),
                sharedPreferences.getString("class_id", ""), sharedPreferences.getString("section_id", ""));
    }

    class FetchMonthlyAttendance extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("sid", strings[0]));
            params.add(new BasicNameValuePair("classid", strings[1]));
            params.add(new BasicNameValuePair("subclassid", strings[2]));
            // The result is the reply text from JSONParser, which is the empty string when the
            // request fails.
            return new JSONParser().postHttpRequest(getResources().getString(R.string.Api_Url)
                    + "FetchUserAttendanceDetails", params);
        }

        @Override
        protected void onPostExecute(String s) {
            // Rows keep the order the server sends them in; nothing here sorts them by month.
            ArrayList<String> months = new ArrayList<>();
            // Month names follow the default locale; getMonths() has 13 entries, the last one
            // empty, so index CMonth - 1 picks the name.
            String[] monthNames = new DateFormatSymbols().getMonths();
            try {
                JSONArray jsonArray = new JSONArray(s);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Example: CMonth 3, present "18" and total "22" become "March: 18 of 22 days
                    // present" in an English locale.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // CMonth runs from 1 (January) to 12.
                    months.add(monthNames[jsonObject.getInt("CMonth") - 1] + ": " + jsonObject.getString("present")
                            + " of " + jsonObject.getString("total") + " days present");
                }
            } catch (JSONException e) {
                // An empty reply from a failed request, or a malformed row, ends up here; rows
                // parsed before the error are kept, so the list may be empty or partial.
                Log.e("AllAttendanceActivity", "Error parsing json", e);
            }
            // The adapter is set even after a parse error, so the list shows whatever rows were
            // parsed.
            attendanceList.setAdapter(new ArrayAdapter<>(AllAttendanceActivity.this, R.layout.fragment_list_item, months));
        }
    }
}
