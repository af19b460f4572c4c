/*
 * Builds a list of per-term percentages for the signed-in student. StartingMonth fetches the fee
 * setting's starting_month into the shared result field, then FetchTerm loads the school's terms,
 * adds each name to ExamTypeList and starts one FetchTermPercentage per term. Each of those posts
 * sid1, the term name and the session year from Session() to FetchTermWiseMarks, turns the summed
 * marks into one percentage row and rebinds the grid. Session() reads result, so it only gives a
 * year after StartingMonth has stored the month there.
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
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import sgm.com.sgmfatehabad.Activities.FullReportActivity;
import sgm.com.sgmfatehabad.Adapters.SubjectWiseMarksAdapter;
import sgm.com.sgmfatehabad.Bean.Marks;
import sgm.com.sgmfatehabad.Helper.ExpandableHeightGridView;
import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

public class Result extends Fragment {
    SharedPreferences sharedPreferences;
    /**
     * Holds the raw fee-setting response first, then only the starting_month text that Session()
     * parses.
     */
    String result = "";
    /**
     * Static and reset on each onCreateView to a single Select entry, after which FetchTerm
     * appends the term names.
     */
    public static ArrayList<String> ExamTypeList;
    ArrayList resultList;
    ExpandableHeightGridView resultListView;
    Marks marks;
    SubjectWiseMarksAdapter subjectWiseMarksAdapter;
    Button showFullResultBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_result, container, false);
        resultListView=view.findViewById(R.id.resultListView);
        resultListView.setExpanded(true);
        showFullResultBtn = view.findViewById(R.id.showFullResultBtn);


        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getContext());
        ExamTypeList = new ArrayList<>();
        ExamTypeList.add("Select");
        resultList = new ArrayList<>();

        StartingMonth startingMonth = new StartingMonth();
        // Starts the chain; FetchTerm and the per-term tasks run only after this succeeds.
        startingMonth.execute();


        resultList = new ArrayList<>();
        resultListView.setClickable(false);

        showFullResultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens FullReportActivity whether or not the term rows have loaded.
                startActivity(new Intent(getActivity(), FullReportActivity.class));
            }
        });

        return view;

    }

    /**
     * Guards the float parsing below; a JSON null comes back from getString as the text null,
     * which fails here, so that mark is skipped.
     */
    private boolean isDouble(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Picks the session's start year from the starting month in result. With month 4, February
     * (index 1) gives 2 < 4 and the previous year, while April (index 3) gives 4 < 4 false and the
     * current year. If result is not an integer, the exception is caught and an empty string is
     * returned.
     */
    String Session() {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String session = "";
        try {
            int Month = Integer.parseInt(result);
            // Calendar.MONTH counts from 0, the starting month from 1 (January).
            if(month + 1 < Month) {
                session = String.valueOf(year - 1);
            } else {
                session = String.valueOf(year);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return session;
    }

    private class StartingMonth extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {

            try {

                // Sent with no parameters; if it throws, result keeps its earlier value and the
                // parse below fails too.
                result = new JSONParser().postHttpRequest1(getResources().getString(R.string.Api_Url) + "FetchStudentFeeSetting");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // Overwrites the raw response so the field now holds only the month text.
                    result = jsonObject.getString("starting_month");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed request or an empty answer gives 0, which onPostExecute reports as an error.
            return JSONParser.number(result);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The user may have left the screen before the answer came.
            if (!isAdded()) return;
            if (result>0) {
                try {
                    // Terms are fetched only once a positive starting month has been read.
                    FetchTerm fetchTerm = new FetchTerm();
                    fetchTerm.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
            }
        }

    }

    private class FetchTermPercentage extends AsyncTask<String, Void, String> {
        String termname;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Checks attachment before getResources, which needs the fragment to be attached.
            if (!isAdded()) return "";

            ArrayList<BasicNameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("sid", params[0]));
            // The term name is kept on this task instance so onPostExecute can label its row.
            termname = params[1];
            list.add(new BasicNameValuePair("term_name", params[1]));
            list.add(new BasicNameValuePair("date", params[2]));

            JSONParser httpJsonParser = new JSONParser();
            String result = httpJsonParser.postHttpRequest(getResources().getString(R.string.Api_Url) + "FetchTermWiseMarks", list);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            int obt_marks = 0;
            int max_marks = 0;
            try {
                JSONArray jsonArray = new JSONArray(s);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if(isDouble(jsonObject.getString("obt_marks")))
                        {
                            float obt_Marks = Float.parseFloat(jsonObject.getString("obt_marks"));
                            // The cast truncates, so 45.5 counts as 45.
                            int obtmarksnew=(int)obt_Marks;
                            obt_marks = obt_marks + obtmarksnew;
                        }
                        if(isDouble(jsonObject.getString("max_marks")))
                        {
                            float max_Marks = Float.parseFloat(jsonObject.getString("max_marks"));
                            int maxmarksnew=(int)max_Marks;
                            max_marks = max_marks + maxmarksnew;
                        }
                    }
                    marks = new Marks();
                    marks.setSubjectName(termname);
                    // Integer percentage of the summed marks: subjects scoring 45 and 38 out of 50
                    // each give 83*100/100 = 83%. If no max mark parses, max_marks stays 0 and the
                    // division throws; the catch swallows it and no row is added.
                    int percentagec = ((obt_marks*100)/max_marks);
                    marks.setSubjectMarks("" + percentagec+"%");
                    resultList.add(marks);
                    // The adapter is rebuilt over the whole growing list each time, so the grid
                    // shows every term finished so far.
                    subjectWiseMarksAdapter = new SubjectWiseMarksAdapter(getActivity(), resultList);
                    resultListView.setAdapter(subjectWiseMarksAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class FetchTerm extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            if (!isAdded()) return "";

            ArrayList<BasicNameValuePair> list = new ArrayList<>();
            JSONParser httpJsonParser = new JSONParser();
            // Posts an empty parameter list; the term list does not depend on the student.
            String result = httpJsonParser.postHttpRequest(getResources().getString(R.string.Api_Url) + "FetchSchoolTermId", list);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                JSONArray jsonArray = new JSONArray(s);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Index 0 of ExamTypeList stays Select, and term names follow in response
                        // order.
                        ExamTypeList.add(jsonObject.getString("term_name"));
                        FetchTermPercentage fetchTermPercentage = new FetchTermPercentage();
                        // One task per term; Session() is evaluated here, and execute queues the
                        // tasks on the default serial executor, so rows arrive in term order.
                        fetchTermPercentage.execute(sharedPreferences.getString("sid1", ""), jsonObject.getString("term_name"), Session());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
