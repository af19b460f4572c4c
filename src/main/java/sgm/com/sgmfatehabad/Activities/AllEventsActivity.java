/*
 * Lists the events for the student's class on a chosen date. onCreate reads class_id, sets up the
 * toolbar and views and shows today's date; onStart starts FetchEvents for the date captured in
 * onCreate and binds a NoticeAdapter over noticeList. Picking a date in the dialog updates the
 * label and starts another FetchEvents for that day. Each task posts ClassId and Event_Date to the
 * FetchUserEventDetails endpoint, then refills noticeList in place with one Notice per event and
 * notifies the adapter, showing "No events available" when nothing came back.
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

public class AllEventsActivity extends AppCompatActivity {
    CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Set once in onCreate, so every onStart fetches the date the screen opened on, not one picked
     * in the dialog.
     */
    private Date date;
    private TextView dateView;
    private int day;
    private FetchEvents fetchEvents;
    ImageView imgvw;
    RecyclerView.LayoutManager mLayoutManager;
    private int month;
    private TextView noNoticeMsg;
    private NoticeAdapter noticeAdapter;
    private TextView noticeLayoutHeading;
    private ProgressBar noticeProgressBar;
    RecyclerView recyclerNoticeList;
    private SharedPreferences sharedPreferences;
    private int year;
    /**
     * Shared with the adapter, which keeps this instance; FetchEvents clears and refills it in
     * place, so it must not be reassigned.
     */
    private List<Notice> noticeList = new ArrayList<>();
    private Calendar calendar = null;
    private SimpleDateFormat sdf = null;
    private String classid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_notice);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        classid = sharedPreferences.getString("class_id", "");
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
        dateView = findViewById(R.id.selectDate);
        noNoticeMsg = findViewById(R.id.noNoticeMsg);
        noticeProgressBar = findViewById(R.id.noticeProgressBar);
        recyclerNoticeList = findViewById(R.id.recyclerNoticeList);
        imgvw = findViewById(R.id.imgvw);
        imgvw.setImageResource(R.drawable.event_background);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        calendar = Calendar.getInstance();
        // MONTH is zero-based. The +1 is for display only, because DatePickerDialog takes the
        // zero-based month.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        showDate(year, month + 1, day);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id 999 is the only one onCreateDialog handles; managed dialogs are created on
                // first use and reused afterwards.
                showDialog(999);
            }
        });
        date = Calendar.getInstance().getTime();
        sdf = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    protected void onStart() {
        super.onStart();
        fetchEvents = new FetchEvents();
        // Arguments by position: 0 is the yyyy-MM-dd date, 1 the class id. The adapter below is
        // set before onPostExecute can run, because that callback is queued on the UI thread until
        // onStart returns.
        fetchEvents.execute(sdf.format(date), classid);
        noticeAdapter = new NoticeAdapter(noticeList, this);
        recyclerNoticeList.setLayoutManager(mLayoutManager);
        recyclerNoticeList.setAdapter(noticeAdapter);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:
                // Seeded with the onCreate values; month stays zero-based, as DatePickerDialog
                // expects.
                return new DatePickerDialog(this, myDateListener, year, month, day);
            default:
                return null;
        }
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            showDate(year, monthOfYear + 1, dayOfMonth);
            // This date is not zero-padded: the fifth of March is sent as year-3-5, while onStart
            // sends yyyy-MM-dd with a two-digit month and day.
            new FetchEvents().execute(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth, classid);
        }
    };

    private void showDate(int y, int m, int d) {
        // Shown as day/month/year with the month already one-based.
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

    class FetchEvents extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            noticeProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            // doInBackground swaps the order: index 1 is ClassId and index 0 is Event_Date.
            params.add(new BasicNameValuePair("ClassId", strings[1]));
            params.add(new BasicNameValuePair("Event_Date", strings[0]));
            String response = new JSONParser().postHttpRequest(getResources().getString(R.string.Api_Url) + "FetchUserEventDetails", params);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Parsing comes before clear, so a reply that is not a JSON array throws here and
                // the rows already shown stay in place.
                JSONArray jsonArray = new JSONArray(s);
                noticeList.clear();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Type 1 marks an event; the last argument is the string null, where
                        // homework passes its upload value.
                        Notice notice = new Notice(1, jsonObject.getString("EventName"), jsonObject.getString("EventDescription"), jsonObject.getString("EventDate"), "null");
                        noticeList.add(notice);
                    }
                    noNoticeMsg.setVisibility(View.GONE);
                }
                // Checked after the loop so that an empty array, which skips the loop, also shows
                // the message.
                if (noticeList.size() == 0) {
                    noNoticeMsg.setVisibility(View.VISIBLE);
                    noNoticeMsg.setText("No events available");
                }
                // The adapter reads noticeList directly, so this notify makes the refilled list
                // visible.
                noticeAdapter.notifyDataSetChanged();
                noticeProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
