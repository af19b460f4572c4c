/*
 * Shows a student's attendance as a status line for today and two pie charts. onCreateView styles
 * both charts the same way, then starts two background posts using the stored student, class and
 * section ids. The first returns day records, which set today's status and fill the first chart
 * with the present and absent shares. The second returns monthly totals, which fill the other
 * chart for the current month. Each task checks isAdded before touching resources or views, and a
 * response that is too short makes its chart show fixed placeholder values.
 */
package sgm.com.sgmfatehabad.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import sgm.com.sgmfatehabad.Activities.AllAttendanceActivity;
import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

public class Attendance extends Fragment {
    PieChart last7DaysAttendanceChart, lastMonthAttendanceChart;
    /**
     * Set again to the current time in onCreateView; FetchPrevMonthAttendance compares its
     * zero-based month with each record's CMonth.
     */
    Date date = new Date();
    Button fullAttendancebtn;
    TextView todaysAttendanceStatus;
    Calendar calendar;
    /**
     * todaysDate is formatted yyyy-MM-dd; it is sent as the date parameter and compared with each
     * record's date when choosing today's status.
     */
    String month, todaysDate;
    SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        todaysAttendanceStatus = view.findViewById(R.id.todaysAttendanceStatus);
        last7DaysAttendanceChart = view.findViewById(R.id.last7DaysAttendanceChart);
        lastMonthAttendanceChart = view.findViewById(R.id.lastMonthAttendanceChart);
        date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        todaysDate = sdf.format(date);

        // In percent mode the chart shows each slice as a share of the total, so setData's
        // fractions and setMonthData's raw counts both end up as percentages.
        last7DaysAttendanceChart.setUsePercentValues(true);
        last7DaysAttendanceChart.getDescription().setEnabled(false);
        last7DaysAttendanceChart.setExtraOffsets(0.f, 0.f, 0.f, 0.f);

        last7DaysAttendanceChart.setDragDecelerationFrictionCoef(0.95f);

        last7DaysAttendanceChart.setCenterText("Attendance chart");
        last7DaysAttendanceChart.setCenterTextColor(Color.WHITE);

        last7DaysAttendanceChart.setDrawHoleEnabled(true);
        last7DaysAttendanceChart.setHoleColor(Color.DKGRAY);

        last7DaysAttendanceChart.setTransparentCircleColor(Color.TRANSPARENT);
        last7DaysAttendanceChart.setTransparentCircleAlpha(110);

        // The hole radius is a percentage of the chart radius, leaving a ring for the slices
        // around the dark centre.
        last7DaysAttendanceChart.setHoleRadius(58f);
        last7DaysAttendanceChart.setDrawCenterText(true);

        last7DaysAttendanceChart.setRotationAngle(360);
        // enable rotation of the chart by touch
        last7DaysAttendanceChart.setRotationEnabled(true);
        last7DaysAttendanceChart.setEntryLabelColor(Color.BLACK);
        last7DaysAttendanceChart.setHighlightPerTapEnabled(false);


        // Plays a 1400 ms entry animation each time the view is created.
        last7DaysAttendanceChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);


        // Given the same styling as the seven-day chart so the two look alike.
        lastMonthAttendanceChart.setUsePercentValues(true);
        lastMonthAttendanceChart.getDescription().setEnabled(false);
        lastMonthAttendanceChart.setExtraOffsets(0.f, 0.f, 0.f, 0.f);

        lastMonthAttendanceChart.setDragDecelerationFrictionCoef(0.95f);

        lastMonthAttendanceChart.setCenterText("Attendance chart");
        lastMonthAttendanceChart.setCenterTextColor(Color.WHITE);

        lastMonthAttendanceChart.setDrawHoleEnabled(true);
        lastMonthAttendanceChart.setHoleColor(Color.DKGRAY);

        lastMonthAttendanceChart.setTransparentCircleColor(Color.TRANSPARENT);
        lastMonthAttendanceChart.setTransparentCircleAlpha(110);

        lastMonthAttendanceChart.setHoleRadius(58f);

        lastMonthAttendanceChart.setDrawCenterText(true);

        lastMonthAttendanceChart.setRotationAngle(360);
        // enable rotation of the chart by touch
        lastMonthAttendanceChart.setRotationEnabled(true);

        lastMonthAttendanceChart.setEntryLabelColor(Color.BLACK);

        lastMonthAttendanceChart.setHighlightPerTapEnabled(false);


        lastMonthAttendanceChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        fullAttendancebtn = view.findViewById(R.id.fullAttendancebtn);

        // Each task writes only its own chart, so the order in which they finish does not matter.
        // Parameters are positional: student id, class id and section id, with today's date as a
        // fourth value for FetchAttendance.
        new FetchPrevMonthAttendance().execute(sharedPreferences.getString("sid1", ""), sharedPreferences.getString("class_id", ""), sharedPreferences.getString("section_id", ""));
        new FetchAttendance().execute(sharedPreferences.getString("sid1", ""), sharedPreferences.getString("class_id", ""), sharedPreferences.getString("section_id", ""), todaysDate);

        fullAttendancebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AllAttendanceActivity.class));
            }
        });

        return view;
    }

    public class FetchAttendance extends AsyncTask<String, Void, String> {
        /**
         * The counters belong to the task instance and start at zero; an AsyncTask can be executed
         * only once, so each fetch counts from a fresh pair.
         */
        int present = 0, absent = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The user may have left the screen before this task started.
            if (!isAdded()) return "";
            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("sid", params[0]));
            // Index 2 (section id) is sent as subclassid and index 1 (class id) as classid.
            nameValuePairs.add(new BasicNameValuePair("subclassid", params[2]));
            nameValuePairs.add(new BasicNameValuePair("classid", params[1]));
            nameValuePairs.add(new BasicNameValuePair("date", params[3]));

            String data = new JSONParser().postHttpRequest(getResources().getString(R.string.Api_Url) + "FetchUserAttendanceData", nameValuePairs);
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            // Skips all UI work if the fragment was detached while the request ran, because its
            // views and context may no longer be usable.
            if (!isAdded()) return;
            // Responses of 7 characters or fewer, including the empty string, go to the
            // placeholder branch instead.
            if (s.length() > 7) {
                try {
                    JSONArray ja = new JSONArray(s);
                    if (s.length() > 0) {
                        JSONObject jo = ja.getJSONObject(0);
                        // Only the first record decides the status: Absent when its date is today
                        // and present is "0", Present when present is "1". Any other date or value
                        // shows Holiday.
                        if ((jo.getString("date").equalsIgnoreCase(todaysDate)) && (jo.getString("present").equalsIgnoreCase("0"))) {
                            todaysAttendanceStatus.setText("Absent");
                            todaysAttendanceStatus.setTextColor(Color.RED);
                        } else if ((jo.getString("date").equalsIgnoreCase(todaysDate)) && (jo.getString("present").equalsIgnoreCase("1"))) {
                            todaysAttendanceStatus.setText("Present");
                            todaysAttendanceStatus.setTextColor(Color.GREEN);
                        } else {
                            todaysAttendanceStatus.setText("Holiday");
                            todaysAttendanceStatus.setTextColor(Color.DKGRAY);
                        }

                        // Every record is counted: a present value of "1" (any case) adds to
                        // present, and any other value adds to absent.
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jsonObject = ja.getJSONObject(i);
                            if (jsonObject.getString("present").equalsIgnoreCase("1")) {
                                present++;
                            } else {
                                absent++;
                            }
                        }
                        // Fractions of the total; for example, 5 present and 2 absent give about
                        // 0.714 and 0.286. An empty array already threw at getJSONObject(0), so
                        // the divisor here is at least 1.
                        float[] p = new float[]{
                                (float) present / (present + absent),
                                (float) absent / (present + absent)
                        };

                        // With no absences only the Present slice is drawn, so no zero-size Absent
                        // slice appears.
                        if (absent == 0) {
                            setData(1, p);
                        } else {
                            setData(2, p);
                        }
                    } else {
                        Log.e("Attendance", "Problem Loading Attendance");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Clears the status and draws a fixed 4 to 3 split, which percent mode shows as
                // about 57% and 43%.
                todaysAttendanceStatus.setText("");
                Log.e("Exception", "Dummy data");
                float[] p = new float[]{
                        4.0f, 3.0f
                };
                setData(2, p);
            }
        }
    }

    /**
     * Builds a pie from the first count values of range, labelled Present and then Absent, and
     * puts it on the seven-day chart. count must be 1 or 2 and no larger than range.length, and a
     * count of 1 draws only Present.
     */
    private void setData(int count, float[] range) {
        String[] labels = new String[]{
                "Present", "Absent"
        };
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        for (int i = 0; i < count; i++) {
            entries.add(new PieEntry(range[i], labels[i % labels.length]));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setValueTextColor(Color.BLACK);
        // These resource colors are overwritten by the setColors(colors) call below, so the two
        // RGB colors are the ones drawn.
        dataSet.setColors(new int[]{R.color.colorBlack, R.color.colorBlack}, getContext());
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Slices take these colors by index: orange for Present and pale yellow for Absent.
        int[] JOYFUL_COLORS = {
                Color.rgb(255, 160, 0), Color.rgb(255, 249, 196)
        };

        for (int c : JOYFUL_COLORS) {
            colors.add(c);
        }

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // PercentFormatter adds a percent sign to the shares that percent mode computes.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(13f);
        data.setValueTextColor(Color.BLACK);
        Typeface.createFromAsset(getActivity().getResources().getAssets(), "OpenSans-Light.ttf");
        last7DaysAttendanceChart.setData(data);

        // undo all highlights
        last7DaysAttendanceChart.highlightValues(null);



        // invalidate asks the chart to redraw, which makes the new data appear.
        last7DaysAttendanceChart.invalidate();
    }

    /**
     * Built the same way as setData but placed on the monthly chart; range holds raw counts
     * (present, then absent), which percent mode turns into shares.
     */
    private void setMonthData(int count, float[] range) {
        String[] labels = new String[]{
                "Present", "Absent"
        };


        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        for (int i = 0; i < count; i++) {
            entries.add(new PieEntry(range[i], labels[i % labels.length]));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setValueTextColor(Color.BLACK);
        dataSet.setColors(new int[]{R.color.colorBlack, R.color.colorBlack}, getContext());

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        int[] JOYFUL_COLORS = {
                Color.rgb(255, 160, 0), Color.rgb(255, 249, 196)
        };

        for (int c : JOYFUL_COLORS) {
            colors.add(c);
        }

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(13f);
        data.setValueTextColor(Color.BLACK);
        lastMonthAttendanceChart.setData(data);

        // undo all highlights
        lastMonthAttendanceChart.highlightValues(null);
        lastMonthAttendanceChart.invalidate();
    }

    /**
     * Fetches monthly attendance totals without a date parameter and fills the monthly chart from
     * the record whose month matches the current one.
     */
    private class FetchPrevMonthAttendance extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (!isAdded()) return "";
            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("sid", params[0]));
            nameValuePairs.add(new BasicNameValuePair("subclassid", params[2]));
            nameValuePairs.add(new BasicNameValuePair("classid", params[1]));

            String data = new JSONParser().postHttpRequest(getResources().getString(R.string.Api_Url) + "FetchUserAttendanceDetails", nameValuePairs);
            return data;
        }

        @Override
        protected void onPostExecute(String monthvalue) {
            if (!isAdded()) return;

            if (monthvalue.length() > 4) {
                try {
                    float[] p = new float[2];
                    JSONArray ja = new JSONArray(monthvalue);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jsonObject = ja.getJSONObject(i);
                        // CMonth is compared with the zero-based Date.getMonth value; for example,
                        // April is index 3.
                        int mn = jsonObject.getInt("CMonth");
                        if (date.getMonth() == (mn)) {
                            String present = jsonObject.getString("present");
                            // org.json's getString returns "null" for a JSON null, so such a month
                            // is skipped and the chart keeps what it had.
                            if (!present.equalsIgnoreCase("null")) {
                                p[0] = Float.parseFloat(present);
                                // Absent is total minus present; for example, a total of 22 with
                                // 18 present gives 4 absent, drawn as about 82% and 18%.
                                float ab = (Float.parseFloat(jsonObject.getString("total"))) - p[0];
                                p[1] = ab;
                                // Only Present is drawn when there are no absences. If several
                                // records share the month, each one redraws the chart and the last
                                // one stays.
                                if (ab == 0)
                                    setMonthData(1, p);
                                else setMonthData(2, p);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A short or empty response draws the same fixed 4 to 3 placeholder as the daily
                // chart.
                Log.e("Exception", "Dummy data from month");
                float[] p = new float[]{
                        4.0f, 3.0f
                };
                setMonthData(2, p);

            }
        }
    }
}
