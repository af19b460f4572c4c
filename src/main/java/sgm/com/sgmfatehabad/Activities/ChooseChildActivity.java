/*
 * Lists the student records saved on the device and signs in as the one tapped. onCreate rebuilds
 * the static childrenNameList from the JSON array stored under childrenNameList in default shared
 * preferences and shows it in a ListView. A tap runs LoginTask with that record's stored id and
 * password. A successful reply is written to preferences, then ChildUpdateFcmId sends the device's
 * Firebase token for that sid1 and DashBoard is opened.
 */
package sgm.com.sgmfatehabad.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgm.com.sgmfatehabad.Adapters.ChooseChildListAdapter;
import sgm.com.sgmfatehabad.Bean.StudentDetails;
import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

public class ChooseChildActivity extends AppCompatActivity {
    ListView selectChildList;
    SharedPreferences sharedPreferences;
    private ProgressDialog progressDialog;
    SharedPreferences.Editor editor;
    /**
     * Static, so the list outlives this activity; it is cleared before each reload so reopening
     * the screen does not add the rows twice.
     */
    public static ArrayList<StudentDetails> childrenNameList = new ArrayList<>();
    ChooseChildListAdapter childrenListArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_child);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loding...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        selectChildList = findViewById(R.id.selectChildList);

        // A stored value that is missing or not a JSON array makes the JSONArray constructor throw
        // before clear() runs, so the static list keeps entries from any earlier load; a record
        // missing one of the five keys ends the loop, keeping the records read before it.
        try {
            String childrenNameListJson = sharedPreferences.getString("childrenNameList", "");
            JSONArray jsonChildrenNameList = new JSONArray(childrenNameListJson);
            JSONObject jsonObjectStudentDetails;
            childrenNameList.clear();
            for (int i = 0; i < jsonChildrenNameList.length(); i++) {
                jsonObjectStudentDetails = jsonChildrenNameList.getJSONObject(i);
                StudentDetails studentDetails = new StudentDetails();
                studentDetails.setStudentId(jsonObjectStudentDetails.getString("sid1"));
                studentDetails.setStudentClass(jsonObjectStudentDetails.getString("Class_name"));
                studentDetails.setStudentSection(jsonObjectStudentDetails.getString("subclass_name"));
                studentDetails.setStudentName(jsonObjectStudentDetails.getString("name"));
                // The stored password is what LoginTask later sends, so a tap needs no typed
                // password.
                studentDetails.setStudentPassword(jsonObjectStudentDetails.getString("password"));
                childrenNameList.add(studentDetails);
            }
        } catch (Exception e) {

        }
        childrenListArrayAdapter = new ChooseChildListAdapter(this, childrenNameList);
        selectChildList.setAdapter(childrenListArrayAdapter);

        selectChildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Each tap starts a new LoginTask with the student id first and the password
                // second.
                new LoginTask().execute(childrenNameList.get(i).getStudentId(), childrenNameList.get(i).getStudentPassword());
            }
        });
    }

    class LoginTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<BasicNameValuePair> pair = new ArrayList<>();

            pair.add(new BasicNameValuePair("userid", params[0]));
            pair.add(new BasicNameValuePair("password", params[1]));

            JSONParser jsonParser = new JSONParser();
            String url = getResources().getString(R.string.Api_Url) + "FetchUserPasswordDetails";
            String data = jsonParser.postHttpRequest(url, pair);

            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            // An empty reply counts as a rejected login; non-empty text must be a JSON array whose
            // first object has the five keys below, otherwise the JSONException is logged and the
            // screen stays as it is.
            if (s.length() > 0) {

                try {
                    editor = sharedPreferences.edit();
                    JSONArray studentDetails = new JSONArray(s);
                    JSONObject jsonObjectStudentDetails = studentDetails.getJSONObject(0);
                    // These keys are read by other screens, class_id by AllNoticeActivity and sid1
                    // by FullReportActivity, so their names must stay in step.
                    editor.putString("ID", jsonObjectStudentDetails.getString("ID"));
                    editor.putString("sid1", jsonObjectStudentDetails.getString("sid1"));
                    editor.putString("class_id", jsonObjectStudentDetails.getString("class_id"));
                    editor.putString("section_id", jsonObjectStudentDetails.getString("section_id"));
                    editor.putString("name", jsonObjectStudentDetails.getString("name"));

                    // commit writes synchronously, so the chosen record's values are stored before
                    // the token update and DashBoard start below.
                    editor.commit();
                    // Runs in the background and is not waited for; DashBoard opens straight
                    // after.
                    new ChildUpdateFcmId().execute(jsonObjectStudentDetails.getString("sid1"));

                    startActivity(new Intent(ChooseChildActivity.this, DashBoard.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("ChooseChildActivity", "Exception");
                }
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Invalid Password", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    class ChildUpdateFcmId extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {

            // getToken returns null while no token has been generated yet, and that null is then
            // what goes into the FcmId pair.
            String token = FirebaseInstanceId.getInstance().getToken();
            ArrayList<BasicNameValuePair> pair = new ArrayList<>();
            pair.add(new BasicNameValuePair("sid1", params[0]));
            pair.add(new BasicNameValuePair("FcmId", token));
            String url = ChooseChildActivity.this.getResources().getString(R.string.Api_Url) + "UpdateUserFcmId";
            String data = new JSONParser().postHttpRequest(url, pair);
            return JSONParser.number(data);
        }
    }
}
