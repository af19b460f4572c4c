/*
 * Sets the title from the saved name, makes three buttons open the notice, event and homework
 * lists, and posts the saved student id to fetch the profile. Only when the profile reply arrives
 * does it save that reply under "Profile" and attach the nine-page pager with its tabs, so no tabs
 * show until the request returns. PAGE_TITLES and the switch in getItem share the page order, and
 * both must change together.
 */
package sgm.com.sgmfatehabad.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import sgm.com.sgmfatehabad.Fragments.AccountDetails;
import sgm.com.sgmfatehabad.Fragments.Attendance;
import sgm.com.sgmfatehabad.Fragments.Contact_details;
import sgm.com.sgmfatehabad.Fragments.Official_details;
import sgm.com.sgmfatehabad.Fragments.OtpFragment;
import sgm.com.sgmfatehabad.Fragments.PersonalDetails;
import sgm.com.sgmfatehabad.Fragments.Result;
import sgm.com.sgmfatehabad.Fragments.TodaysEvent;
import sgm.com.sgmfatehabad.Fragments.TodaysHomework;
import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

/**
 * Opened by every login. Loads the student's profile, then shows the student's pages as tabs, with
 * buttons above them for all notices, events and homework.
 */
public class DashBoard extends AppCompatActivity {
    /**
     * Tab titles by page index; getCount uses this length, so each title must line up with the
     * case of the same number in getItem.
     */
    static final String[] PAGE_TITLES = {"Today's Event", "Today's Homework", "Attendance", "Result",
            "Account", "Personal", "Contact", "Official", "Change Password"};
    SharedPreferences sharedPreferences;
    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        setTitle(sharedPreferences.getString("name", ""));
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabs);

        openOnClick(R.id.noticesButton, AllNoticeActivity.class);
        openOnClick(R.id.eventsButton, AllEventsActivity.class);
        openOnClick(R.id.homeworkButton, AllHomeWorkActivity.class);

        new FetchProfile().execute(sharedPreferences.getString("sid1", ""));
    }

    /**
     * activity is final so the anonymous listener can capture it; each click starts a new instance
     * of that screen.
     */
    private void openOnClick(int buttonId, final Class<?> activity) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashBoard.this, activity));
            }
        });
    }

    class FetchProfile extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("sid", strings[0]));
            return new JSONParser().postHttpRequest(getResources().getString(R.string.Api_Url)
                    + "FetchUserProfileDetails", params);
        }

        @Override
        protected void onPostExecute(String s) {
            // The Personal, Contact and Official pages read the profile from here.
            sharedPreferences.edit().putString("Profile", s).commit();
            // The save comes before setAdapter so that pages created by the adapter find the
            // profile; a failed request saves the empty string.
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    switch (position) {
                        case 0:
                            return new TodaysEvent();
                        case 1:
                            return new TodaysHomework();
                        case 2:
                            return new Attendance();
                        case 3:
                            return new Result();
                        case 4:
                            return new AccountDetails();
                        case 5:
                            return new PersonalDetails();
                        case 6:
                            return new Contact_details();
                        case 7:
                            return new Official_details();
                        // Index 8, the "Change Password" title, lands here, as would any index
                        // that has no case of its own.
                        default:
                            return new OtpFragment();
                    }
                }

                @Override
                public int getCount() {
                    return PAGE_TITLES.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return PAGE_TITLES[position];
                }
            });
            // Builds one tab per page and labels it through getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        }
    }
}
