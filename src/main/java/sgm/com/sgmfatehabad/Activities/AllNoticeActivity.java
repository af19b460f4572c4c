/*
 * Shows the notices for the stored class on a chosen date, fetched from the server and listed in a
 * RecyclerView. The class id is read from default shared preferences when the screen is created.
 * The date starts as today and can be changed with a date picker, and each pick starts a fresh
 * FetchNotice. FetchNotice posts the class id and date, then on the UI thread refills noticeList
 * in place, notifies the adapter, switches the empty-state message and hides the progress bar.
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

public class AllNoticeActivity extends AppCompatActivity{

    /**
     * Cleared and refilled in place by FetchNotice.onPostExecute; each adapter made in onStart is
     * given this same list object.
     */
    private List<Notice> noticeList = new ArrayList<>();
    private NoticeAdapter noticeAdapter;
    RecyclerView recyclerNoticeList;

    private SharedPreferences sharedPreferences;
    private Calendar calendar;
    private TextView dateView;
    private int year, month, day;
    private ProgressBar noticeProgressBar;
    private String classid;

    CollapsingToolbarLayout collapsingToolbarLayout;
    ImageView imgvw;

    private Date date;
    private SimpleDateFormat sdf ;
    private FetchNotice fetchNotice;
    private TextView noNoticeMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_notice);
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read only here, so a class_id saved later, for example by the login in
        // ChooseChildActivity, is not seen until the activity is created again.
        classid = sharedPreferences.getString("class_id","");


        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);

        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // Wrapped so that a failure while setting up the action bar leaves the screen without the
        // up arrow but still lets onCreate finish.
        try {
            final Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            final ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true); // show or hide the default home button
            ab.setHomeAsUpIndicator(R.drawable.white_arrow); // set a custom icon for the default home button
        } catch (Exception e) {

        }


        dateView = findViewById(R.id.selectDate);
        noNoticeMsg = findViewById(R.id.noNoticeMsg);
        noticeProgressBar = findViewById(R.id.noticeProgressBar);
        recyclerNoticeList = findViewById(R.id.recyclerNoticeList);
        imgvw = findViewById(R.id.imgvw);

        imgvw.setImageResource(R.drawable.noticeboard);




        //creating a layout Manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerNoticeList.setLayoutManager(mLayoutManager);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from 0 (January is 0), so one is added for display; the raw value
        // stays in month because DatePickerDialog also expects a zero-based month.
        showDate(year,month+1,day);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the activity's managed dialog with id 999; onCreateDialog builds it on the
                // first call and the activity shows the same instance on later taps.
                showDialog(999);
            }
        });

        // Captured once; onStart always fetches for this date, so coming back to the screen
        // reloads notices for the day the activity was created, not the last picked day.
        date = Calendar.getInstance().getTime();
        // Produces zero-padded month and day for the date sent by onStart.
        sdf = new SimpleDateFormat("yyyy-MM-dd");


    }

    @Override
    protected void onStart() {
        super.onStart();
        // execute runs onPreExecute now on the main thread and posts onPostExecute back to it, so
        // that callback cannot run before this method returns and noticeAdapter below is assigned.
        fetchNotice = new FetchNotice();
        fetchNotice.execute(sdf.format(date),classid);

        noticeAdapter = new NoticeAdapter(noticeList,this);
        recyclerNoticeList.setAdapter(noticeAdapter);




    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 999 gets a dialog; any other id returns null.
        if(id == 999)
        {
            return new DatePickerDialog(this,
                    myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener
            = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            showDate(year, monthOfYear+1, dayOfMonth);
            // The date string is built by hand with the month made one-based; neither month nor
            // day is zero-padded here.
            new FetchNotice().execute(year+"-"+(monthOfYear+1)+"-"+dayOfMonth,classid);


        }
    };

    /**
     * Callers pass a one-based month; the text reads day/month/year.
     */
    private void showDate(int year, int month, int day) {
        dateView.setText(new StringBuilder().append(day).append("/")
                .append(month).append("/").append(year));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
        finish();
    }

    /**
     * Takes the date first and the class id second; returns the raw reply body.
     */
    class FetchNotice extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            noticeProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<BasicNameValuePair> pair = new ArrayList<>();

            pair.add(new BasicNameValuePair("ClassId",params[1]));
            pair.add(new BasicNameValuePair("LastDate",params[0]));

            String url = AllNoticeActivity.this.getResources().getString(R.string.Api_Url)+"FetchUserNoticeDetails";
            String  data= new JSONParser().postHttpRequest(url,pair);
            return data;
        }

        @Override
        protected void onPostExecute(String response) {
            Notice notice;
            // The literal reply null, compared case-insensitively, means no notices; any other
            // text is parsed as a JSON array.
            if(!response.equalsIgnoreCase("null")) {
                try {
                    JSONArray NoticeDetails = new JSONArray(response);
                    JSONObject data;
                    // Cleared only after the array parsed, so a reply that is not a JSON array
                    // leaves the previous notices in the list.
                    noticeList.clear();
                    if (NoticeDetails.length() > 0) {


                        for (int i = 0; i < NoticeDetails.length(); i++) {
                            data = NoticeDetails.getJSONObject(i);
                            // Each element must carry Notice, LastDate and Img strings; a missing
                            // key throws into the catch below, skipping the adapter refresh and
                            // keeping the notices added so far.
                            notice = new Notice(0, "Notice", data.getString("Notice"),
                                    data.getString("LastDate"),data.getString("Img"));

                            noticeList.add(notice);

                        }
                    }
                    noNoticeMsg.setText("No notice available");
                    // An empty array arrives here with an empty list and shows the message, the
                    // same outcome as the null reply.
                    if(noticeList.size()==0) {
                        noNoticeMsg.setVisibility(View.VISIBLE);
                    } else {
                        noNoticeMsg.setVisibility(View.GONE);
                    }
                    noticeAdapter.notifyDataSetChanged();
                    noticeProgressBar.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            else if(response.equalsIgnoreCase("null")){
                noticeList.clear();
                noticeAdapter.notifyDataSetChanged();
                noNoticeMsg.setText("No notice available");
                noNoticeMsg.setVisibility(View.VISIBLE);
                noticeProgressBar.setVisibility(View.GONE);
            }
            else {
                Log.e("Exception","Error parsing json");
            }
        }
    }
}
