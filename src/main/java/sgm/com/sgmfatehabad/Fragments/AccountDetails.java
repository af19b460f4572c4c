/*
 * Shows the student's fee summary. When the view is created, it works out the current
 * April-to-March financial year. It then posts the stored student id, today's date and the year
 * bounds to the FetchUserAccountDetails endpoint off the main thread. The first returned record's
 * payable and due amounts go into two text views. The student id is read from default shared
 * preferences under "sid1", with an empty string when absent, and a button opens the full account
 * screen.
 */
package sgm.com.sgmfatehabad.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgm.com.sgmfatehabad.Activities.AllAcountDetails;
import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

public class AccountDetails extends Fragment {
    private Button accountDetails;
    private TextView LastPayment, feedue;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        accountDetails = view.findViewById(R.id.accountDetails);
        LastPayment = view.findViewById(R.id.LastPayment);
        feedue = view.findViewById(R.id.feedue);

        accountDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AllAcountDetails.class));
            }
        });

        // Called after the text views are bound, because the task's onPostExecute writes into
        // them.
        fetchYear();
        return view;
    }

    public void fetchYear() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date_str = sdf.format(date);
        // The year comes from the first four characters of the yyyy-MM-dd string, so it always
        // matches date_str.
        int year = Integer.parseInt(date_str.substring(0, 4));
        String startDate, lastDate;
        // Date.getMonth is zero-based (0 is January), so month < 3 covers January through March.
        int month = date.getMonth();
        // Financial year runs from April 1 to March 31
        if (month < 3) {
            // For month index 1 in year Y, the financial year began on April 1 of Y-1 and ends
            // March 31 of Y; from index 3 (April) on, it runs from Y to Y+1.
            startDate = (year - 1) + "-04-01";
            lastDate = year + "-03-31";
        } else {
            startDate = year + "-04-01";
            lastDate = (year + 1) + "-03-31";
        }
        // Arguments are positional (student id, today, start date, last date); doInBackground
        // reads them by these indexes.
        new FetchAccountDetails().execute(sharedPreferences.getString("sid1", ""), date_str, startDate, lastDate);
    }

    private class FetchAccountDetails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("StudentId", strings[0]));
                nameValuePairs.add(new BasicNameValuePair("PaymentDate", strings[1]));
                nameValuePairs.add(new BasicNameValuePair("startdate", strings[2]));
                nameValuePairs.add(new BasicNameValuePair("lastdate", strings[3]));

                // If the request throws, result stays empty, and onPostExecute's length check
                // treats that as a failure.
                result = new JSONParser().postHttpRequest(getResources().getString(R.string.Api_Url) + "FetchUserAccountDetails", nameValuePairs);
            } catch (Exception aException) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultValue) {

            try {
                // Anything under 4 characters, such as the empty string from a failed request or
                // "[]", is only logged and leaves the text views unchanged.
                if (resultValue.length() < 4) {

                    Log.e("AccountDetails", "Exception parsing json");
                } else {
                    JSONArray jaData = new JSONArray(resultValue);
                    if (jaData.length() > 0) {
                        // Only the first record is shown. If PaybleAmount is missing, nothing is
                        // set; if only DueAmount is missing, LastPayment is set and feedue keeps
                        // its old text.
                        JSONObject jData = jaData.getJSONObject(0);
                        LastPayment.setText(jData.getString("PaybleAmount"));
                        feedue.setText(jData.getString("DueAmount"));
                        super.onPostExecute(resultValue);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
