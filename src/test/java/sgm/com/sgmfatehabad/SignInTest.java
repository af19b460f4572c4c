/*
 * Robolectric tests of every sign-in path, run against the API server that TestApp starts with its
 * fixed data. The paths are a student with a password, a forgotten password reset through OTP
 * dialogs, a parent with one or two children, and going back early. OTPs are read from the
 * server's log with lastOtp. A network failure is made by stopping the server partway through a
 * flow. holdTasks and runHeld queue AsyncTasks so the test can act between a request and its
 * result, and waitedOn shows whether the main thread ever blocked. Success is checked through the
 * default SharedPreferences.
 */
package sgm.com.sgmfatehabad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sgm.com.sgmfatehabad.Activities.ChooseChildActivity;
import sgm.com.sgmfatehabad.Activities.DashBoard;
import sgm.com.sgmfatehabad.Activities.LoginActivity;
import sgm.com.sgmfatehabad.Fragments.OtpFragment;

/** Signing in from the launcher: students with a password, parents with an OTP sent to their phone. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * A key that is absent reads as "", so any non-empty expected value fails. Note the argument
     * order: sid first, then ID.
     */
    private static void assertSignedIn(String sid, String id, String classId, String sectionId, String name) {
        assertEquals(id, preferences().getString("ID", ""));
        assertEquals(sid, preferences().getString("sid1", ""));
        assertEquals(classId, preferences().getString("class_id", ""));
        assertEquals(sectionId, preferences().getString("section_id", ""));
        assertEquals(name, preferences().getString("name", ""));
    }

    /**
     * Returns null when the field shows no error, so a test can assert that no error is set.
     */
    private static String error(LoginActivity login, int id) {
        CharSequence error = ((EditText) login.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void aStudentIdOpensTheStudentLoginAndAnUnknownIdIsRefused() {
        // Ids are taken without regard to case.
        assertEquals("s0011111", TestApp.text(TestApp.enterId("s0011111"), R.id.studentLoginId));

        // S0099999 is not among the students in TestApp.data().
        LoginActivity unknown = TestApp.enterId("S0099999");
        assertEquals("User doesn't exist", error(unknown, R.id.LoginIdType));
    }

    @Test
    public void aStudentSignsInWithThePasswordAndThePushTokenReachesTheServer() throws Exception {
        TestApp.signInAsStudent("S0011111", "secret1", DashBoard.class);

        // Values from S0011111's row: ID 11, class 10, section 1.
        assertSignedIn("S0011111", "11", "10", "1", "Asha Rani");
        // DashBoard loads the profile after the token update, so it holds the token the server kept.
        String profile = preferences().getString("Profile", "");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), new JSONArray(profile).getJSONObject(0).getString("FcmId"));

        // A token update that can't reach the server says so.
        TestApp.holdTasks();
        // With tasks held, Next only queues the id lookup, and runHeld then performs it.
        LoginActivity login = TestApp.enterId("S0011111");
        TestApp.runHeld();
        TestApp.type(login, R.id.studentLoginPassword, "secret1");
        TestApp.click(login, R.id.studentLoginButton);
        // This runs the login request. The task it starts, the token update, stays held, so
        // stopping the server here makes only that later request fail.
        TestApp.runHeld();
        TestApp.stopServer();
        TestApp.runHeld();
        assertEquals("Something went wrong. Please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity login = TestApp.enterId("S0011111");
        TestApp.type(login, R.id.studentLoginPassword, "not-it");
        // click idles the looper, so the error and any started activity are visible at once.
        TestApp.click(login, R.id.studentLoginButton);

        assertEquals("Invalid Password", error(login, R.id.studentLoginPassword));
        // No activity was started, so the user stays on the login screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aStudentWhoForgotThePasswordSetsANewOneWithTheOtp() throws Exception {
        LoginActivity login = TestApp.enterId("S0044444");
        TestApp.click(login, R.id.forgotPassword);
        // 9000000004 is S0044444's phone, where the forgot-password OTP goes.
        String otp = TestApp.lastOtp("9000000004");

        // Picks a code that cannot match: if the OTP is 0000 it sends 1111, otherwise 0000, so
        // 4821 gives 0000. After the refusal a different dialog is the latest one.
        AlertDialog otpDialog = answerOtp(otp.equals("0000") ? "1111" : "0000");
        assertEquals("Invalid otp. Please Try again", ShadowToast.getTextOfLatestToast());
        assertNotEquals(otpDialog, ShadowDialog.getLatestDialog());
        // A correct OTP leaves the new-password dialog as the latest dialog, which setPassword
        // then fills.
        answerOtp(otp);

        // An update that can't reach the server says so, and its progress dialog goes.
        TestApp.stopServer();
        // Stopped after the OTP check, so only the password update fails.
        setPassword("brand-new");
        assertEquals("Error updating password. Please Try Again Later", ShadowToast.getTextOfLatestToast());
        // The latest dialog is now the progress dialog, which must have been dismissed.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());

        // A restart rewrites the data file and truncates the log, so lastOtp below reads only the
        // new OTP.
        TestApp.startServer();
        TestApp.click(login, R.id.forgotPassword);
        answerOtp(TestApp.lastOtp("9000000004"));
        setPassword("brand-new");
        assertEquals("Password updated successfully", ShadowToast.getTextOfLatestToast());

        // Signing in with the new password shows that the server stored it.
        TestApp.signInAsStudent("S0044444", "brand-new", DashBoard.class);
        assertSignedIn("S0044444", "44", "10", "1", "Forgetful Student");
    }

    /** Types the OTP into the OTP dialog shown last, presses Ok and returns that dialog. */
    private static AlertDialog answerOtp(String otp) {
        // Relies on the OTP dialog being the most recent dialog.
        AlertDialog otpDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) otpDialog.findViewById(R.id.forgot_password_otp)).setText(otp);
        otpDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the toast and the next dialog exist before the caller checks them.
        TestApp.idle();
        return otpDialog;
    }

    /** Types the password twice into the new-password dialog shown last and presses Ok. */
    private static void setPassword(String password) {
        // The same text goes into both fields so the confirmation matches.
        AlertDialog passwordDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) passwordDialog.findViewById(R.id.new_password_otp)).setText(password);
        ((EditText) passwordDialog.findViewById(R.id.confirm_password_otp)).setText(password);
        passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the result toast and any progress dialog have settled before the caller checks
        // them.
        TestApp.idle();
    }

    @Test
    public void aParentOfOneChildSignsInWithTheOtp() throws Exception {
        LoginActivity login = TestApp.enterId("9000000001");
        // A phone number leads to the parent screen, with the number carried into its field.
        assertEquals("9000000001", TestApp.text(login, R.id.parentMobileNo));
        String otp = TestApp.lastOtp("9000000001");

        TestApp.type(login, R.id.parentLoginOtp, otp.equals("0000") ? "1111" : "0000");
        TestApp.click(login, R.id.parentLoginbtn);
        assertEquals("Invalid Otp", error(login, R.id.parentLoginOtp));

        TestApp.type(login, R.id.parentLoginOtp, otp);
        TestApp.click(login, R.id.parentLoginbtn);
        // 9000000001 has one child, S0011111, so DashBoard opens directly instead of a chooser.
        DashBoard dash = TestApp.next(login, DashBoard.class);
        assertSignedIn("S0011111", "11", "10", "1", "Asha Rani");

        // Change Password sends its OTP to the parent's own mobile; the page doesn't wait for the
        // answer, and one that doesn't come says so.
        View page = TestApp.page(dash, 8, OtpFragment.class).getView();
        // The OTP request is queued and then run only after the server has stopped, so sending
        // fails.
        TestApp.holdTasks();
        TestApp.stopServer();
        page.findViewById(R.id.get_otp).performClick();
        TestApp.runHeld();
        assertEquals("Error in sending otp. Please try again", ShadowToast.getTextOfLatestToast());
        // The restart truncates the log, so lastOtp returns the OTP from the second request.
        TestApp.startServer();
        page.findViewById(R.id.get_otp).performClick();
        TestApp.runHeld();
        // Zero means no held task ever had to run on its fallback thread, so the main thread never
        // blocked on one.
        assertEquals(0, TestApp.waitedOn.get());
        ((EditText) page.findViewById(R.id.otp)).setText(TestApp.lastOtp("9000000001"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.new_password).getVisibility());
    }

    @Test
    public void aParentOfTwoChildrenChoosesOneAfterAResentOtp() throws Exception {
        // The login screen and its resend don't wait for the OTP to be sent.
        TestApp.holdTasks();
        // runHeld sends the id lookup; the first OTP task it starts runs too, before the resend.
        LoginActivity login = TestApp.enterId("9000000002");
        TestApp.runHeld();
        TestApp.click(login, R.id.resendOtp);
        TestApp.runHeld();
        assertEquals(0, TestApp.waitedOn.get());
        // lastOtp takes the last matching log line, so this is the resent code, which the sign-in
        // below must accept.
        String resent = TestApp.lastOtp("9000000002");

        TestApp.type(login, R.id.parentLoginOtp, resent);
        TestApp.click(login, R.id.parentLoginbtn);
        TestApp.runHeld();
        // 9000000002 has two children, so the chooser opens.
        ChooseChildActivity choose = TestApp.next(login, ChooseChildActivity.class);

        ListView children = choose.findViewById(R.id.selectChildList);
        // Row 0 is Riya (S0022222) and row 1 is Rohan (S0033333). A null convertView makes each
        // getView call build a fresh row.
        assertEquals(2, children.getAdapter().getCount());
        View second = children.getAdapter().getView(1, null, children);
        assertEquals("Rohan Gupta", TestApp.text(second, R.id.childName));
        assertEquals("Class XII - B", TestApp.text(second, R.id.childClass));
        assertEquals("Riya Gupta", TestApp.text(children.getAdapter().getView(0, null, children), R.id.childName));

        // Position 1 selects Rohan. The token update his sign-in starts is held and fails once the
        // server stops, yet DashBoard still starts with his values: class 12, section 2.
        children.performItemClick(second, 1, 1);
        TestApp.runHeld();
        // The push-token update that follows can't reach the server; the child is signed in all the same.
        TestApp.stopServer();
        TestApp.runHeld();
        assertEquals(DashBoard.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertSignedIn("S0033333", "33", "12", "2", "Rohan Gupta");
    }

    @Test
    public void aParentWhoGoesBackBeforeTheOtpIsSentSeesTheIdScreen() {
        TestApp.holdTasks();
        LoginActivity login = TestApp.enterId("9000000002");
        TestApp.runHeld();
        // Back is pressed while the OTP send is still held.
        login.onBackPressed();
        TestApp.idle();
        // The held OTP task runs only after going back, and its late result must leave the id
        // screen showing.
        TestApp.runHeld();
        assertEquals(true, login.findViewById(R.id.LoginIdType).isShown());
    }
}
