/*
 * Shows the names of the stored class's events for today in a small list panel. It formats the
 * device's current date as yyyy-MM-dd, posts the class id and date to the FetchUserEventDetails
 * endpoint, and lists each returned EventName behind an arrow. Tapping any row opens
 * AllEventsActivity. A fetch starts in onCreateView and again in onViewStateRestored. Both the
 * background and UI steps return early if the fragment is no longer attached.
 */
package sgm.com.sgmfatehabad.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import sgm.com.sgmfatehabad.Activities.AllEventsActivity;
import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

public class TodaysEvent extends Fragment{

    TextView todaysEventHeading,todaysEventIssueDate,todaysEventLastDate,fragmentNoNewEvent;
    ProgressBar progress_event;
    ListView todaysEventDetails;
    String todaysDate,classid;
    ArrayList<String> TodaysEventList;
    LinearLayout eventLinearLayout;
    SharedPreferences sharedPreferences;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_todays_event,container,false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // class_id is saved by the login screen. Before any login it is "", and that empty value
        // is sent.
        classid=sharedPreferences.getString("class_id","");

        eventLinearLayout=view.findViewById(R.id.eventLinearLayout);
        todaysEventHeading=view.findViewById(R.id.todaysEventHeading);
        fragmentNoNewEvent=view.findViewById(R.id.fragmentNoNewEvent);
        progress_event=view.findViewById(R.id.progress_event);
        //set the content
        todaysEventHeading.setText("Today's Event");
        fragmentNoNewEvent.setText("No new event");
        TodaysEventList = new ArrayList<>();

        eventLinearLayout.setBackgroundResource(R.drawable.viewpager_event);
        todaysEventDetails=view.findViewById(R.id.todaysEventDetails);

        // The pattern gives a four-digit year and zero-padded month and day, taken from the device
        // clock in its default time zone. This is the date format the request sends as Event_Date.
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        todaysDate=sdf.format(currentTime);
        new FetchTodaysEvent().execute(classid,todaysDate);

        todaysEventDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(),AllEventsActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Because the framework calls this after the view is created, a new view starts a second
        // fetch alongside the one from onCreateView. The list is cleared before each fill, so rows
        // are not doubled.
        new FetchTodaysEvent().execute(classid,todaysDate);
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * strings[0] is the class id and strings[1] is the yyyy-MM-dd date.
     */
    class FetchTodaysEvent extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
          progress_event.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The user may have left the screen before this task started.
            if (!isAdded()) return "";
            ArrayList<BasicNameValuePair> basicNameValuePairs = new ArrayList<>();
            basicNameValuePairs.add(new BasicNameValuePair("ClassId",strings[0]));
            basicNameValuePairs.add(new BasicNameValuePair("Event_Date",strings[1]));

            JSONParser jsonParser = new JSONParser();
            String result = jsonParser.postHttpRequest(getResources().getString(R.string.Api_Url)+
                    "FetchUserEventDetails",basicNameValuePairs);
            return result;

        }

        @Override
        protected void onPostExecute(String s) {
            // The UI is left alone if the fragment was removed while the request ran.
            if (!isAdded()) return;
            try {
                JSONArray jsonArray = new JSONArray(s);
                // Clearing first means a repeated fetch replaces the rows instead of appending to
                // them.
                TodaysEventList.clear();
                // An empty array leaves the adapter unset, so the "No new event" text stays
                // visible.
                if (jsonArray.length() > 0) {

                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each row shows only the event's name after an arrow prefix. Tapping any
                        // row opens the full events screen rather than that event.
                        TodaysEventList.add(" -> "+jsonObject.getString("EventName"));
                    }
                    todaysEventDetails.setAdapter(new ArrayAdapter(getContext(),R.layout.fragment_list_item,TodaysEventList));
                    todaysEventDetails.setDivider(null);
                }
                if(TodaysEventList.size()>0){
                    fragmentNoNewEvent.setVisibility(View.GONE);
                }
                // If parsing throws, this line is skipped and the spinner keeps its current
                // visibility.
                progress_event.setVisibility(View.GONE);
            } catch (Exception e) {
               e.printStackTrace();
            }


        }
    }

}
