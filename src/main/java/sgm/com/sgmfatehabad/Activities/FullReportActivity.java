/*
 * Shows a student's marks for one exam type and academic session, subject by subject, with an
 * overall percentage. onStart fills the exam-type spinner from the static ExamTypeList in
 * Fragments.Result and the session spinner from Session(). It then attaches listeners so that
 * changing either spinner runs FetchTermMarks with the stored sid1, the chosen exam type and the
 * session's starting year. FetchTermMarks posts these to the server, turns each subject into a
 * Marks row with whole-number marks, adds a percentage row and a blank row, and gives the grid a
 * new adapter.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import sgm.com.sgmfatehabad.Adapters.SubjectWiseMarksAdapter;
import sgm.com.sgmfatehabad.Bean.Marks;
import sgm.com.sgmfatehabad.Helper.ExpandableHeightGridView;
import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

public class FullReportActivity extends AppCompatActivity {

    CollapsingToolbarLayout collapsingToolbarLayout;
    TextView noRecordFound;
    /**
     * Made as a new list in every onStart, so returning to the screen does not add the sessions
     * twice.
     */
    ArrayList<String> ExamSessionList;
    Spinner selectExamSession, selectExamType;
    ExpandableHeightGridView subjectWiseMarksList;
    SubjectWiseMarksAdapter subjectWiseMarksAdapter;
    ArrayList<Marks> marksArrayList;
    /**
     * Reused as the current row while FetchTermMarks builds its list; each row is a new Marks
     * assigned here before it is added.
     */
    Marks marks;
    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_report);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));
        try {
            final Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            final ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true); // show or hide the default home button
            ab.setHomeAsUpIndicator(R.drawable.white_arrow);// set a custom icon for the default home button
        } catch (Exception e) {
        }

        noRecordFound = findViewById(R.id.NoRecordFound);
        selectExamType = findViewById(R.id.selectExamType);
        selectExamSession = findViewById(R.id.selectExamSession);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ExamSessionList = new ArrayList<>();
        // Both listeners below treat the entry "Select" in this shared list as no choice.
        ArrayAdapter<String> ExamTypeAdapter = new ArrayAdapter<String>(this, R.layout.reportspinneritem, sgm.com.sgmfatehabad.Fragments.Result.ExamTypeList);
        selectExamType.setAdapter(ExamTypeAdapter);

        Session();
        ArrayAdapter<String> ExamSessionAdapter = new ArrayAdapter<String>(this, R.layout.reportspinneritem, ExamSessionList);
        selectExamSession.setAdapter(ExamSessionAdapter);
        // Preselects the last entry, the newest session Session() added.
        selectExamSession.setSelection(ExamSessionList.size() - 1);

        // Spinners report their current selection once laid out, so this listener and the one
        // below can both fire as the screen opens; each skips the fetch while the exam type is
        // "Select".
        selectExamSession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                String SessionDate = selectExamSession.getSelectedItem().toString();
                // Session entries have the form "start - end", so the first four characters are
                // the starting year, sent as the date parameter.
                String Year = SessionDate.substring(0, 4);

                if (!selectExamType.getSelectedItem().toString().equals("Select"))
                    new FetchTermMarks().execute(sharedPreferences.getString("sid1", ""), selectExamType.getSelectedItem().toString(), Year);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        selectExamType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String SessionDate = selectExamSession.getSelectedItem().toString();
                String Year = SessionDate.substring(0, 4);
                // Indexing ExamTypeList by position i matches the spinner because its adapter was
                // built from that same list.
                if (!sgm.com.sgmfatehabad.Fragments.Result.ExamTypeList.get(i).equals("Select"))
                    new FetchTermMarks().execute(sharedPreferences.getString("sid1", ""), sgm.com.sgmfatehabad.Fragments.Result.ExamTypeList.get(i), Year);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        subjectWiseMarksList = findViewById(R.id.subjectWiseMarksList);
        subjectWiseMarksList.setExpanded(true);

        marks = new Marks();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * True only when Double.parseDouble accepts the text; non-numeric text throws
     * NumberFormatException, which is caught and gives false.
     */
    private boolean isDouble(String str) {
        boolean test = false;
        try {
            Double.parseDouble(str);
            test = true;
        } catch (NumberFormatException e) {
        }
        return test;
    }



    /**
     * Adds one "Y - Y+1" entry for each of the last five calendar years, skipping any year before
     * 2015. The current year is added only when MONTH is above 2, which is April or later since
     * MONTH counts from 0. With current year Y and Y-4 at 2015 or later, that gives five entries
     * from April and four before, the newest then being "Y-1 - Y".
     */
    void Session() {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int previous_year = year - 4;

        for (int i = previous_year; i <= year; i++) {
            if (i >= 2015) {
                if (i == year) {
                    if (month > 2)
                        ExamSessionList.add(String.valueOf(i) + " - " + String.valueOf(i + 1));
                } else {
                    ExamSessionList.add(String.valueOf(i) + " - " + String.valueOf(i + 1));
                }
            }
        }
    }

    /**
     * Takes the sid, the exam type and the starting year, in that order; returns the raw reply
     * text.
     */
    class FetchTermMarks extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            ArrayList<BasicNameValuePair> pair = new ArrayList<>();
            pair.add(new BasicNameValuePair("sid", params[0]));
            pair.add(new BasicNameValuePair("term_name", params[1]));
            pair.add(new BasicNameValuePair("date", params[2]));

            String url = FullReportActivity.this.getResources().getString(R.string.Api_Url) + "FetchTermWiseMarks";

            String data = new JSONParser().postHttpRequest(url, pair);
            return data;
        }

        @Override
        protected void onPostExecute(String response) {
            // A new list on every result, so earlier rows are never mixed in; when two fetches
            // overlap, the one that finishes last decides what the grid shows.
            marksArrayList = new ArrayList<>();
            int max_marks_total = 0, obt_marks_total = 0;
            int max_marks_value = 0, obt_marks_value = 0;
            String max_marks = "0", obtained_marks = "0";

            try {
                JSONArray jsonArray = new JSONArray(response);
                if (jsonArray.length() > 0) {
                    JSONObject object;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        object = jsonArray.getJSONObject(i);
                        marks = new Marks();
                        max_marks = object.getString("max_marks");
                        obtained_marks = object.getString("obt_marks");

                        marks.setSubjectName(object.getString("sub_name"));

                        // Numeric marks are cut to whole numbers before display and totalling,
                        // e.g. "45.5" becomes 45; other text is shown as it came and counts toward
                        // neither total.
                        if (isDouble(obtained_marks)) {
                            float f_part = Float.parseFloat(obtained_marks);
                            obt_marks_value = (int) f_part;
                            obt_marks_total += obt_marks_value;
                            obtained_marks = "" + obt_marks_value;
                        }

                        if (isDouble(max_marks)) {
                            float f_part = Float.parseFloat(max_marks);
                            max_marks_value = (int) f_part;
                            max_marks_total += max_marks_value;
                            max_marks = "" + max_marks_value;
                        }

                        marks.setSubjectMarks(obtained_marks + " / " + max_marks);
                        marksArrayList.add(marks);
                    }
                } else {
                    // Only an empty array gets this toast; a reply that is not a JSON array, or an
                    // element missing sub_name, max_marks or obt_marks, goes to the catch, keeping
                    // the rows built so far.
                    Toast.makeText(getApplicationContext(), "No Result Found", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (marksArrayList.size() > 0) {
                marks = new Marks();
                // The percentage uses integer arithmetic and truncates, e.g. 412 obtained of 500
                // gives 41200 / 500 = 82, shown as 82%.
                marks.setSubjectName("Percentage : ");
                // non-numeric maximum marks would leave the total at zero
                int result = max_marks_total > 0 ? obt_marks_total * 100 / max_marks_total : 0;
                marks.setSubjectMarks(result + "%");
                marksArrayList.add(marks);
                noRecordFound.setVisibility(View.GONE);
            } else if (marksArrayList.size() == 0) {
                // Reached when no subject row was built, whether the array was empty or parsing
                // failed on the first element.
                noRecordFound.setVisibility(View.VISIBLE);
            }

            // A blank row is added in every case, after the percentage row when there is one, so
            // even an empty result gives the adapter one row.
            marks = new Marks();
            marks.setSubjectName("");
            marks.setSubjectMarks("");
            marksArrayList.add(marks);

            // Each finished fetch replaces the grid's adapter with one built from its own list.
            subjectWiseMarksAdapter = new SubjectWiseMarksAdapter(FullReportActivity.this, marksArrayList);
            subjectWiseMarksList.setAdapter(subjectWiseMarksAdapter);
            progressDialog.dismiss();
        }
    }
}
