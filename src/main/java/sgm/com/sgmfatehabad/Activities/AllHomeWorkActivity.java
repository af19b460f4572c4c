/*
 * Lists the homework set for the student's class and section on a chosen date. onCreate reads
 * class_id and section_id, sets up the toolbar and views and shows today's date; onStart starts
 * FetchHomework for the date captured in onCreate and binds a fresh NoticeAdapter over noticeList.
 * Picking a date in the dialog starts another FetchHomework for that day. Each task posts ClassId,
 * SectionId and UpdatedOn to the FetchUserHomeWorkDetails endpoint and refills noticeList in
 * place, one Notice per entry; the text null or an empty array empties the list and shows "No
 * Homework".
 */
package sgm.com.sgmfatehabad.Activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import sgm.com.sgmfatehabad.Adapters.NoticeAdapter;
import sgm.com.sgmfatehabad.Bean.Notice;
import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

public class AllHomeWorkActivity extends AppCompatActivity {
    CollapsingToolbarLayout collapsingToolbarLayout;
    private Date date;
    private TextView dateView;
    private int day;
    ImageView imgvw;
    private int month;
    private TextView noNoticeMsg;
    private NoticeAdapter noticeAdapter;
    private TextView noticeLayoutHeading;
    private ProgressBar noticeProgressBar;
    RecyclerView recyclerNoticeList;
    private SharedPreferences sharedPreferences;
    private int year;
    /**
     * Same instance the adapter holds; FetchHomework clears and refills it and then notifies, so
     * it is never replaced.
     */
    private List<Notice> noticeList = new ArrayList<>();
    private Calendar calendar = null;
    private SimpleDateFormat sdf = null;
    private String classid;
    /**
     * Sent along with classid; absent preference keys yield empty strings.
     */
    private String sectionid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_notice);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.white_arrow);
        } catch (Exception e) {
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        classid = sharedPreferences.getString("class_id", "");
        sectionid = sharedPreferences.getString("section_id", "");
        dateView = findViewById(R.id.selectDate);
        noNoticeMsg = findViewById(R.id.noNoticeMsg);
        imgvw = findViewById(R.id.imgvw);
        imgvw.setImageResource(R.drawable.homework_background1);
        noticeProgressBar = findViewById(R.id.noticeProgressBar);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Month stays zero-based here for DatePickerDialog; only the label gets month + 1.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        showDate(year, month + 1, day);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id 999 maps to the date picker in onCreateDialog; other ids get no dialog.
                showDialog(999);
            }
        });
        // Captured once, so each onStart refetches the date the screen opened on, not a date
        // picked later.
        date = Calendar.getInstance().getTime();
        sdf = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FetchHomework fetchHomework = new FetchHomework();
        // Arguments by position: 0 class id, 1 section id, 2 yyyy-MM-dd date. The adapter is
        // created below before onPostExecute runs, since that callback waits on the UI thread
        // until onStart returns.
        fetchHomework.execute(classid, sectionid, sdf.format(date));
        recyclerNoticeList = findViewById(R.id.recyclerNoticeList);
        // A new adapter over the same list is bound on every onStart.
        noticeAdapter = new NoticeAdapter(noticeList, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerNoticeList.setLayoutManager(mLayoutManager);
        recyclerNoticeList.setAdapter(noticeAdapter);
        // On the first start the list is still empty, so the message shows until rows arrive and
        // onPostExecute hides it.
        if (noticeList.size() == 0) {
            noNoticeMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:
                return new DatePickerDialog(this, myDateListener, year, month, day);
            default:
                return null;
        }
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            showDate(year, monthOfYear + 1, dayOfMonth);
            // Month and day are not zero-padded here, unlike the yyyy-MM-dd string onStart sends:
            // the fifth of March becomes year-3-5.
            new FetchHomework().execute(classid, sectionid, year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        }
    };

    private void showDate(int y, int m, int d) {
        // Day/month/year label, with the month already one-based.
        dateView.setText(new StringBuilder().append(d).append("/").append(m).append("/").append(y));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        finish();
    }

    class FetchHomework extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            noticeProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("ClassId", strings[0]));
            params.add(new BasicNameValuePair("SectionId", strings[1]));
            // The chosen date is sent under the UpdatedOn name.
            params.add(new BasicNameValuePair("UpdatedOn", strings[2]));
            String response = new JSONParser().postHttpRequest(getResources().getString(R.string.Api_Url) + "FetchUserHomeWorkDetails", params);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // The literal text null, in any case, is the server's empty reply and takes the branch
            // below without parsing.
            if (!s.equalsIgnoreCase("null")) {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // Cleared only after the reply parses as an array; a parse failure is caught
                    // below and leaves the earlier rows shown.
                    noticeList.clear();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Type 2 marks homework; the title is the subject name plus "
                            // Homework", and UploadHomework is passed through as the fifth value.
                            Notice notice = new Notice(2, jsonObject.getString("sub_name") + " Homework", jsonObject.getString("HomeWork"), jsonObject.getString("Date"), jsonObject.getString("UploadHomework"));
                            noticeList.add(notice);
                        }
                        noNoticeMsg.setVisibility(View.GONE);
                    }
                    // Covers an empty array, where both the loop and the hide call above are
                    // skipped.
                    if (noticeList.size() == 0) {
                        noNoticeMsg.setVisibility(View.VISIBLE);
                        noNoticeMsg.setText("No Homework");
                    }
                    noticeAdapter.notifyDataSetChanged();
                    noticeProgressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (s.equalsIgnoreCase("null")) {
                // Rows from a previously chosen date are removed so they do not remain under the
                // No Homework message.
                noticeList.clear();
                noticeAdapter.notifyDataSetChanged();
                noNoticeMsg.setVisibility(View.VISIBLE);
                noNoticeMsg.setText("No Homework");
                noticeProgressBar.setVisibility(View.GONE);
            } else {
                Log.e("Exception", "Error parsing json");
            }
        }
    }
}
