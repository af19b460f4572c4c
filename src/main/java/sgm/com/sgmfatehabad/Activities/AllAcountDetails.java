/*
 * Shows the logged-in student's payment records for the current April-to-March financial year.
 * onCreate sets up the toolbar, a spinner dialog and the views, then fetchYear works out today's
 * date and the year's bounds and starts FetchAccountDetails. That task posts the student id,
 * today's date and both bounds to the FetchUserAccountDetails endpoint off the UI thread. Back on
 * the UI thread it turns a JSON array of PaybleAmount and PaymentDate entries into accountLists
 * and binds a fresh adapter. When the reply is the text null or an empty array, the list container
 * is hidden and the no-records text is shown instead.
 */
package sgm.com.sgmfatehabad.Activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgm.com.sgmfatehabad.Adapters.AccountListAdapter;
import sgm.com.sgmfatehabad.Bean.AccountList;
import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

public class AllAcountDetails extends AppCompatActivity {
    AccountListAdapter accountListAdapter;
    ListView accountListView;
    /**
     * Parsed rows; cleared in onPreExecute so a repeated fetch does not append to earlier rows,
     * then handed to a new adapter in onPostExecute.
     */
    ArrayList<AccountList> accountLists = new ArrayList<>();
    LinearLayout account_linear_layout;
    TextView account_no_text;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;
    String studentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_all_acount_details);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // If getSupportActionBar returns null, the NullPointerException is caught here and the
        // screen just lacks the up arrow instead of onCreate stopping early.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.white_arrow);
        } catch (Exception e) {
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loding...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        account_no_text = findViewById(R.id.account_no_text);
        // The "no records" text stays hidden until a response shows there is nothing to list.
        account_no_text.setVisibility(View.GONE);
        accountListView = findViewById(R.id.accountList);
        // Key sid1 in the default preferences; an absent key yields an empty string.
        studentId = sharedPreferences.getString("sid1", "");
        account_linear_layout = findViewById(R.id.account_linear_layout);
        // Called last because the task's callbacks use progressDialog, account_no_text,
        // accountListView and account_linear_layout, all set above.
        fetchYear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the right-slide transition, the reverse of the left-slide one applied in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    // Financial year runs from April 1 to March 31
    public void fetchYear() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date_str = sdf.format(date);
        int year = Integer.parseInt(date_str.substring(0, 4));
        // Date.getMonth is zero-based, so 0 to 2 are January to March and 3 is April.
        int month = date.getMonth();
        String startDate = "";
        String lastDate = "";
        // For a February date in year Y, month is 1, giving (Y-1)-04-01 to Y-03-31; for an April
        // date, month is 3, giving Y-04-01 to (Y+1)-03-31.
        if (month < 3) {
            startDate = (year - 1) + "-04-01";
            lastDate = year + "-03-31";
        } else if (month >= 3) {
            startDate = year + "-04-01";
            lastDate = (year + 1) + "-03-31";
        }
        FetchAccountDetails fetchAccountDetails = new FetchAccountDetails();
        // doInBackground reads these by position: 0 student id, 1 today's date as PaymentDate, 2
        // start date, 3 end date.
        fetchAccountDetails.execute(sharedPreferences.getString("sid1", ""), date_str, startDate, lastDate);
    }

    class FetchAccountDetails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            accountLists.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("StudentId", strings[0]));
            params.add(new BasicNameValuePair("PaymentDate", strings[1]));
            params.add(new BasicNameValuePair("startdate", strings[2]));
            params.add(new BasicNameValuePair("lastdate", strings[3]));
            // Runs on a background thread; the endpoint name is appended to the Api_Url string
            // resource and the four values are sent as form pairs.
            String response = new JSONParser().postHttpRequest(getResources().getString(R.string.Api_Url) + "FetchUserAccountDetails", params);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The server's no-data reply is the literal text null, matched case-insensitively,
                // which is never handed to the JSON parser.
                if (!s.equalsIgnoreCase("null")) {
                    JSONArray jsonArray = new JSONArray(s);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            AccountList list = new AccountList();
                            // Both keys are required on each element; a missing one throws
                            // JSONException, which skips binding the adapter for the whole
                            // response.
                            list.setPaybleAmt(jsonObject.getString("PaybleAmount"));
                            list.setPaymentDate(jsonObject.getString("PaymentDate"));
                            accountLists.add(list);
                        }
                        accountListAdapter = new AccountListAdapter(AllAcountDetails.this, accountLists);
                        accountListView.setAdapter(accountListAdapter);
                    } else {
                        // The empty message replaces the list container rather than showing an
                        // empty list.
                        account_no_text.setVisibility(View.VISIBLE);
                        account_linear_layout.setVisibility(View.GONE);
                    }
                } else if (s.equalsIgnoreCase("null")) {
                    account_no_text.setVisibility(View.VISIBLE);
                    account_linear_layout.setVisibility(View.GONE);
                } else {
                    Log.e("AllAccountDetails", "Exception parsing json");
                }
                // Dismissed only after the views are updated; the catch below dismisses it on a
                // parse failure.
                progressDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }
}
