/*
 * Robolectric tests that sign a student in, open DashBoard, and check each tab page and the
 * screens it opens against what TestApp's server holds. Most expected values are fixed strings;
 * attendance is recomputed from TestApp.ATTENDANCE and dates are offset from today, so the tests
 * pass on any run date. Helpers turn adapters, recycler rows and pie charts into lists of strings
 * so that each check is a single assertEquals. Some tests sign in a different student, stop the
 * server, or hold background work in order to reach failure and late-reply paths.
 */
package sgm.com.sgmfatehabad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sgm.com.sgmfatehabad.Activities.AllAcountDetails;
import sgm.com.sgmfatehabad.Activities.AllAttendanceActivity;
import sgm.com.sgmfatehabad.Activities.AllEventsActivity;
import sgm.com.sgmfatehabad.Activities.AllHomeWorkActivity;
import sgm.com.sgmfatehabad.Activities.AllNoticeActivity;
import sgm.com.sgmfatehabad.Activities.DashBoard;
import sgm.com.sgmfatehabad.Activities.FullReportActivity;
import sgm.com.sgmfatehabad.Bean.AccountList;
import sgm.com.sgmfatehabad.Bean.Marks;
import sgm.com.sgmfatehabad.Fragments.AccountDetails;
import sgm.com.sgmfatehabad.Fragments.Attendance;
import sgm.com.sgmfatehabad.Fragments.Contact_details;
import sgm.com.sgmfatehabad.Fragments.Official_details;
import sgm.com.sgmfatehabad.Fragments.OtpFragment;
import sgm.com.sgmfatehabad.Fragments.PersonalDetails;
import sgm.com.sgmfatehabad.Fragments.Result;
import sgm.com.sgmfatehabad.Fragments.TodaysEvent;
import sgm.com.sgmfatehabad.Fragments.TodaysHomework;

/** The screens reached from DashBoard after a student signs in, against data dated today. */
@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {
    /**
     * Set fresh before each test; some tests replace it by signing in a different student.
     */
    private DashBoard dash;

    /**
     * Runs before every test, so each test starts from a new dashboard for student S0011111.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        dash = TestApp.signInAsStudent("S0011111", "secret1", DashBoard.class);
    }

    /**
     * Passes this test's dashboard to TestApp.page.
     */
    private <T extends Fragment> T page(int index, Class<T> type) {
        return TestApp.page(dash, index, type);
    }

    /**
     * Collects the items in adapter order through getCount and getItem, so it works for ListView
     * and GridView adapters alike.
     */
    private static List<Object> items(Adapter adapter) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /**
     * Casts each item to Marks and writes it as name=marks, for example "Maths=60 / 100".
     */
    private static List<String> marks(Adapter adapter) {
        List<String> marks = new ArrayList<>();
        for (Object item : items(adapter)) {
            marks.add(((Marks) item).getSubjectName() + "=" + ((Marks) item).getSubjectMarks());
        }
        return marks;
    }

    /** Each shown row of a notice, event or homework list, as heading|body|Download where it shows. */
    private static List<String> rows(Activity activity) {
        // getChildCount counts only the rows attached to the RecyclerView, not every item in its
        // adapter.
        RecyclerView list = activity.findViewById(R.id.recyclerNoticeList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(TestApp.text(row, R.id.noticeHeading) + "|" + TestApp.text(row, R.id.noticeBody)
                    + (row.findViewById(R.id.noticeDownload).getVisibility() == View.VISIBLE ? "|Download" : ""));
        }
        return rows;
    }

    /**
     * Opens the date dialog through the selectDate button, confirms the date, then idles so the
     * new fetch can finish before the rows are read.
     */
    private static void pickDate(Activity activity, LocalDate date) {
        TestApp.click(activity, R.id.selectDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so March (3) is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so repeated calls read
     * the started screens in order.
     */
    private String opened() {
        return shadowOf(dash).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Checks the title taken from the saved name, the saved profile JSON, the tab order, and that
     * each top button opens its own list.
     */
    @Test
    public void theDashBoardShowsTheProfileAndThePagesAndOpensTheLists() throws Exception {
        assertEquals("Asha Rani", dash.getTitle().toString());
        String profile = PreferenceManager.getDefaultSharedPreferences(dash).getString("Profile", "");
        // The saved profile is a JSON array whose first object carries the signed-in student's
        // sid1.
        assertEquals("S0011111", new JSONArray(profile).getJSONObject(0).getString("sid1"));

        TabLayout tabs = dash.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // Must match DashBoard.PAGE_TITLES entry for entry.
        assertEquals(Arrays.asList("Today's Event", "Today's Homework", "Attendance", "Result", "Account",
                "Personal", "Contact", "Official", "Change Password"), titles);

        TestApp.click(dash, R.id.noticesButton);
        // Each click is checked against the very next started activity, so the three assertions
        // also check the order.
        assertEquals(AllNoticeActivity.class.getName(), opened());
        TestApp.click(dash, R.id.eventsButton);
        assertEquals(AllEventsActivity.class.getName(), opened());
        TestApp.click(dash, R.id.homeworkButton);
        assertEquals(AllHomeWorkActivity.class.getName(), opened());
    }

    /**
     * Today's events tab lists each heading behind " -> "; tapping a row opens all events, and
     * picking other dates reloads the list.
     */
    @Test
    public void todaysEventsOpenTheEventsOfAnyDate() {
        ListView today = page(0, TodaysEvent.class).getView().findViewById(R.id.todaysEventDetails);
        assertEquals(Arrays.asList(" -> Sports Day", " -> Art Fair"), items(today.getAdapter()));

        // Clicking any row opens the events screen, which starts on today's events.
        today.performItemClick(today, 0, 0);
        AllEventsActivity events = TestApp.next(dash, AllEventsActivity.class);
        assertEquals(Arrays.asList("Sports Day|Races on the main ground", "Art Fair|Paintings in the hall"), rows(events));

        // Two days ahead holds exactly one event in the server data; five days ahead holds none.
        pickDate(events, LocalDate.now().plusDays(2));
        assertEquals(Arrays.asList("Science Fair|Models in the lab"), rows(events));

        pickDate(events, LocalDate.now().plusDays(5));
        assertEquals(Arrays.asList(), rows(events));
        // An empty date shows the message and no rows.
        assertEquals("No events available", TestApp.text(events, R.id.noNoticeMsg));
        assertEquals(true, shown(events, R.id.noNoticeMsg));
    }

    /**
     * Clicks the second homework row; the first row has a file and the second has none, so only
     * the first shows Download.
     */
    @Test
    public void todaysHomeworkOpensTheHomeworkOfAnyDateWithItsFiles() {
        ListView today = page(1, TodaysHomework.class).getView().findViewById(R.id.todaysEventDetails);
        assertEquals(Arrays.asList(" -> Exercise 5.2", " -> Write a letter"), items(today.getAdapter()));

        today.performItemClick(today, 1, 1);
        AllHomeWorkActivity homework = TestApp.next(dash, AllHomeWorkActivity.class);
        assertEquals(Arrays.asList("Maths Homework|Exercise 5.2|Download", "English Homework|Write a letter"), rows(homework));

        RecyclerView list = homework.findViewById(R.id.recyclerNoticeList);
        // The download click should start a viewer with the file's full address.
        list.getChildAt(0).findViewById(R.id.noticeDownload).performClick();
        Intent download = shadowOf(homework).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://localhost:8085/uploads/maths.pdf", download.getDataString());

        pickDate(homework, LocalDate.now().plusDays(2));
        // Dates two and five days ahead work as for events, but the empty-list message differs:
        // "No Homework".
        assertEquals(Arrays.asList("Science Homework|Read chapter 4"), rows(homework));

        pickDate(homework, LocalDate.now().plusDays(5));
        assertEquals(Arrays.asList(), rows(homework));
        assertEquals("No Homework", TestApp.text(homework, R.id.noNoticeMsg));
    }

    /**
     * Opens notices from the dashboard button; the second notice carries a file, and a date twenty
     * days ahead has no notices.
     */
    @Test
    public void noticesListTheOpenOnesAndADateWithoutNoticesSaysSo() {
        TestApp.click(dash, R.id.noticesButton);
        AllNoticeActivity notices = TestApp.next(dash, AllNoticeActivity.class);
        assertEquals(Arrays.asList("Notice|Fees due soon", "Notice|PTM on Saturday|Download"), rows(notices));

        pickDate(notices, LocalDate.now().plusDays(20));
        assertEquals(Arrays.asList(), rows(notices));
        assertEquals("No notice available", TestApp.text(notices, R.id.noNoticeMsg));
        assertEquals(true, shown(notices, R.id.noNoticeMsg));
        // Once loading ends, the progress bar is hidden as well.
        assertEquals(false, shown(notices, R.id.noticeProgressBar));
    }

    /**
     * Reads label=value from each entry of the chart's single data set, for example "Present="
     * followed by the float value.
     */
    private static List<String> slices(PieChart chart) {
        List<String> slices = new ArrayList<>();
        for (PieEntry entry : chart.getData().getDataSet().getEntries()) {
            slices.add(entry.getLabel() + "=" + entry.getValue());
        }
        return slices;
    }

    /**
     * Checks today's status, the last-seven-days chart, last month's chart, and the monthly list
     * against counts derived from the same data the server holds.
     */
    @Test
    public void attendanceShowsTodayTheChartsAndEveryMonth() {
        View page = page(2, Attendance.class).getView();
        assertEquals("Present", TestApp.text(page, R.id.todaysAttendanceStatus));
        // Six of the last seven days present gives slices worth 6/7 and 1/7, written with float
        // toString.
        assertEquals(Arrays.asList("Present=" + 6 / 7f, "Absent=" + 1 / 7f), slices(page.findViewById(R.id.last7DaysAttendanceChart)));

        // Each month's days present and school days, from the data the server was given.
        Map<YearMonth, int[]> months = new TreeMap<>();
        // TreeMap keeps months in calendar order, which matches the order the list expects;
        // counts[0] holds days marked "1" and counts[1] holds all school days.
        TestApp.ATTENDANCE.forEach((day, present) -> {
            int[] counts = months.computeIfAbsent(YearMonth.from(day), month -> new int[2]);
            counts[0] += present.equals("1") ? 1 : 0;
            counts[1]++;
        });
        // The month chart shows last month; it has no row to match in January.
        PieChart lastMonthChart = page.findViewById(R.id.lastMonthAttendanceChart);
        // In January this lookup can be null, but it is read only in the other branch.
        int[] lastMonth = months.get(YearMonth.now().minusMonths(1));
        if (YearMonth.now().getMonthValue() == 1) {
            assertNull(lastMonthChart.getData());
        } else {
            assertEquals(Arrays.asList("Present=" + (float) lastMonth[0], "Absent=" + (float) (lastMonth[1] - lastMonth[0])),
                    slices(lastMonthChart));
        }

        // The attendance page's button sits in the dashboard's view tree, so the click goes
        // through dash.
        TestApp.click(dash, R.id.fullAttendancebtn);
        AllAttendanceActivity all = TestApp.next(dash, AllAttendanceActivity.class);
        List<Object> expected = new ArrayList<>();
        // Month names come from the default locale, as in AllAttendanceActivity; counts {18, 22}
        // for March give "March: 18 of 22 days present".
        months.forEach((month, counts) -> expected.add(month.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault())
                + ": " + counts[0] + " of " + counts[1] + " days present"));
        assertEquals(expected, items(((ListView) all.findViewById(R.id.attendanceList)).getAdapter()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void resultsShowEachTermAndTheFullReportEachSubject() {
        // The session starts this month, so this year's session is the current one.
        View page = page(3, Result.class).getView();
        // The tab shows one row per term, here a single term at 80%.
        assertEquals(Arrays.asList("Term 1=80%"), marks(((GridView) page.findViewById(R.id.resultListView)).getAdapter()));

        TestApp.click(dash, R.id.showFullResultBtn);
        FullReportActivity report = TestApp.next(dash, FullReportActivity.class);
        Spinner session = report.findViewById(R.id.selectExamSession);
        int year = LocalDate.now().getYear();
        // Selects the session written as "previous year - this year", for example "2025 - 2026"
        // when the run is in 2026.
        session.setSelection(((ArrayAdapter<String>) session.getAdapter()).getPosition((year - 1) + " - " + year));
        Spinner examType = report.findViewById(R.id.selectExamType);
        // Exam type 1 has marks; exam type 2 has none and shows the no-record view.
        examType.setSelection(1);
        TestApp.idle();
        GridView subjects = report.findViewById(R.id.subjectWiseMarksList);
        // The percentage cell is (60 + 50) / (100 + 100) = 55%, and it is followed by one cell
        // with both fields empty.
        assertEquals(Arrays.asList("Maths=60 / 100", "English=50 / 100", "Percentage : =55%", "="), marks(subjects.getAdapter()));
        assertEquals(false, shown(report, R.id.NoRecordFound));

        examType.setSelection(2);
        TestApp.idle();
        assertEquals(true, shown(report, R.id.NoRecordFound));
    }

    @Test
    public void resultsThatCannotBeFetchedSayError() {
        // With the server stopped the result request fails, and the page reports it with an
        // "Error" toast.
        TestApp.stopServer();
        page(3, Result.class);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesLeftBeforeTheirDataArrivesIgnoreIt() {
        // Background work is held, then released in steps, so that some replies arrive only after
        // the activity is destroyed.
        TestApp.holdTasks();
        ActivityController<DashBoard> left = Robolectric.buildActivity(DashBoard.class).setup();
        // Releasing the work queued during setup lets the pager build the pages that follow.
        TestApp.runHeld();
        TestApp.page(left.get(), 2, Attendance.class);
        // Page 8 is the OTP page; its click queues an OTP request that will also answer late.
        TestApp.page(left.get(), 8, OtpFragment.class).getView().findViewById(R.id.get_otp).performClick();
        left.pause().stop().destroy();
        // The answers for today's event and homework, attendance, results and the OTP come after
        // the user left: none of them may throw.
        TestApp.runHeld();
    }

    @Test
    public void accountShowsTheLastPaymentAndThisYearsPayments() {
        // The last payment and the fee due come from this student's account data.
        View page = page(4, AccountDetails.class).getView();
        assertEquals("4500", TestApp.text(page, R.id.LastPayment));
        assertEquals("1500", TestApp.text(page, R.id.feedue));

        TestApp.click(dash, R.id.accountDetails);
        AllAcountDetails account = TestApp.next(dash, AllAcountDetails.class);
        List<String> payments = new ArrayList<>();
        for (Object item : items(((ListView) account.findViewById(R.id.accountList)).getAdapter())) {
            payments.add(((AccountList) item).getPaybleAmt() + " on " + ((AccountList) item).getPaymentDate());
        }
        // Payments are listed newest first: today's 4500, then yesterday's 3000.
        assertEquals(Arrays.asList("4500 on " + LocalDate.now(), "3000 on " + LocalDate.now().minusDays(1)), payments);
        assertEquals(false, shown(account, R.id.account_no_text));
    }

    @Test
    public void aStudentWithoutPaymentsSeesTheNoRecordsText() {
        // This student has no payments, so the list layout stays hidden and the no-records text
        // shows.
        dash = TestApp.signInAsStudent("S0022222", "twin-a", DashBoard.class);
        page(4, AccountDetails.class);
        TestApp.click(dash, R.id.accountDetails);
        AllAcountDetails account = TestApp.next(dash, AllAcountDetails.class);
        assertEquals(true, shown(account, R.id.account_no_text));
        assertEquals(false, shown(account, R.id.account_linear_layout));
    }

    @Test
    public void theProfilePagesShowTheProfile() {
        // Each page fills its fields from the profile the dashboard saved.
        View contact = page(6, Contact_details.class).getView();
        View personal = page(6, PersonalDetails.class).getView();
        View official = page(6, Official_details.class).getView();
        assertEquals("Asha Rani", TestApp.text(personal, R.id.p_name));
        assertEquals("Chess medal", TestApp.text(personal, R.id.p_achievement));
        assertEquals("asha@mail.test", TestApp.text(contact, R.id.p_email));
        assertEquals("Fatehabad", TestApp.text(contact, R.id.p_f_city));
        assertEquals("X", TestApp.text(official, R.id.p_class));
        assertEquals("SR-11", TestApp.text(official, R.id.p_SR_No_));
        // The session text is a fixed string from the test data, not a date derived from today.
        assertEquals("2026-2027", TestApp.text(official, R.id.p_session));
    }

    /**
     * Clears the field, then appends one character at a time so that text listeners react after
     * every key, as they would to typing; it idles after the last key.
     */
    private static void typeKeys(EditText field, String keys) {
        field.setText("");
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
        TestApp.idle();
    }

    @Test
    public void thePasswordIsChangedWithAnOtpTypedKeyByKey() throws Exception {
        // Signs in a student whose password can be changed without touching the other tests'
        // student.
        dash = TestApp.signInAsStudent("S0055555", "oldpass", DashBoard.class);
        View page = page(8, OtpFragment.class).getView();
        page.findViewById(R.id.get_otp).performClick();
        TestApp.idle();
        // Reads the OTP that the server issued for this student's phone number.
        String otp = TestApp.lastOtp("9000000005");
        EditText field = page.findViewById(R.id.otp);

        // Chooses a wrong code that always differs from the real one: 1111 if the OTP is 0000,
        // otherwise 0000.
        typeKeys(field, otp.equals("0000") ? "1111" : "0000");
        assertEquals("Invalid otp. Please Try again", ShadowToast.getTextOfLatestToast());
        // The password fields stay hidden until a correct OTP is typed.
        assertEquals(View.GONE, page.findViewById(R.id.new_password).getVisibility());

        typeKeys(field, otp);
        assertEquals(View.VISIBLE, page.findViewById(R.id.new_password).getVisibility());
        ((EditText) page.findViewById(R.id.new_password)).setText("changed-1");
        ((EditText) page.findViewById(R.id.confirm_password)).setText("changed-1");
        // An update that can't reach the server says so.
        TestApp.stopServer();
        page.findViewById(R.id.update_password).performClick();
        TestApp.idle();
        assertEquals("Error updating password. Please Try Again Later", ShadowToast.getTextOfLatestToast());

        // With the server back, the same click succeeds.
        TestApp.startServer();
        page.findViewById(R.id.update_password).performClick();
        TestApp.idle();
        assertEquals("Password updated successfully", ShadowToast.getTextOfLatestToast());

        // Signing in with the new password at the end checks that the change reached the server.
        TestApp.signInAsStudent("S0055555", "changed-1", DashBoard.class);
    }
}
