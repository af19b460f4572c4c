/*
 * Shows today's homework for the stored class and section, reusing the events panel layout with
 * its own heading, empty text and background. It posts the class id, section id and the device's
 * yyyy-MM-dd date to the FetchUserHomeWorkDetails endpoint. Each HomeWork text is cut to 40
 * characters and listed behind an arrow, and tapping any row opens AllHomeWorkActivity. A fetch
 * starts in onCreateView and again in onViewStateRestored. Both the background and UI steps return
 * early if the fragment is detached.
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

import sgm.com.sgmfatehabad.Activities.AllHomeWorkActivity;
import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

public class TodaysHomework extends Fragment {
    TextView todaysEventHeading, todaysEventIssueDate, todaysEventLastDate, fragmentNoNewEvent;
    ListView todaysEventDetails;
    String todaysDate, classid, sectionid;
    LinearLayout eventLinearLayout;
    ProgressBar progress_event;
    ArrayList<String> TodaysHomeworkList;
    SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is the one TodaysEvent uses, so the view ids keep their event names even
        // though they show homework here.
        View view = inflater.inflate(R.layout.fragment_todays_event, container, false);
        eventLinearLayout = view.findViewById(R.id.eventLinearLayout);
        todaysEventHeading = view.findViewById(R.id.todaysEventHeading);
        fragmentNoNewEvent = view.findViewById(R.id.fragmentNoNewEvent);
        //set the content
        todaysEventHeading.setText("Today's Homework");
        fragmentNoNewEvent.setText("No homework for today");

        eventLinearLayout.setBackgroundResource(R.drawable.homework_viewpager1);
        progress_event = view.findViewById(R.id.progress_event);
        todaysEventDetails = view.findViewById(R.id.todaysEventDetails);

        TodaysHomeworkList = new ArrayList<>();
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        todaysDate = sdf.format(currentTime);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Both ids come from the preferences the login screen saves. Either is "" if it has not
        // been saved.
        classid = sharedPreferences.getString("class_id", "");
        sectionid = sharedPreferences.getString("section_id", "");
        // The argument order must match doInBackground: class id, section id, then date.
        new FetchTodaysHomework().execute(classid, sectionid, todaysDate);

        todaysEventDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), AllHomeWorkActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // This runs after every view creation too, so a new view starts a second fetch. The clear
        // in onPostExecute keeps the list from showing duplicates.
        new FetchTodaysHomework().execute(classid, sectionid, todaysDate);
        super.onViewStateRestored(savedInstanceState);
    }

    private class FetchTodaysHomework extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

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
            basicNameValuePairs.add(new BasicNameValuePair("ClassId", strings[0]));
            basicNameValuePairs.add(new BasicNameValuePair("SectionId", strings[1]));
            // Today's date is sent under UpdatedOn, so the server filters homework by its update
            // date.
            basicNameValuePairs.add(new BasicNameValuePair("UpdatedOn", strings[2]));

            JSONParser jsonParser = new JSONParser();
            String result = jsonParser.postHttpRequest(getResources().getString(R.string.Api_Url) +
                    "FetchUserHomeWorkDetails", basicNameValuePairs);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // Nothing is touched if the fragment was removed while the request ran.
            if (!isAdded()) return;
            try {
                JSONArray jsonArray = new JSONArray(s);
                // Clearing first means a repeated fetch replaces the rows instead of appending to
                // them.
                TodaysHomeworkList.clear();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String homework = jsonArray.getJSONObject(i).getString("HomeWork");
                        // shorten long homework text for the list
                        if (homework.length() > 40) {
                            try {
                                homework = homework.substring(0, 40);
                            } catch (Exception e) {
                            }
                        }
                        TodaysHomeworkList.add(" -> " + homework);
                    }
                    // The adapter is set only when rows exist, so an empty reply leaves "No
                    // homework for today" visible.
                    todaysEventDetails.setAdapter(new ArrayAdapter(getContext(), R.layout.fragment_list_item, TodaysHomeworkList));
                    todaysEventDetails.setDivider(null);
                }
                if (TodaysHomeworkList.size() > 0) {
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
