package sgm.com.sgmfatehabad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sgm.com.sgmfatehabad.Activities.DashBoard;
import sgm.com.sgmfatehabad.Activities.LoginActivity;

/**
 * What the tests share: the stub API server (stubs/server) started once on the port that
 * R.string.Api_Url names, with the data written here; AsyncTasks run at once, or held as on a slow
 * network; the main looper run until nothing is left to do; and signing in from the launcher the
 * way a user does.
 */
public final class TestApp {
    static final int PORT = 8085;

    private TestApp() {
    }

    /**
     * S0011111's attendance: the last seven days, absent two days ago, and three days at the start
     * of last month, absent on the second.
     */
    static final Map<LocalDate, String> ATTENDANCE = new TreeMap<>();

    static {
        for (int i = 0; i < 7; i++) {
            ATTENDANCE.put(LocalDate.now().minusDays(i), i == 2 ? "0" : "1");
        }
        for (int day = 1; day <= 3; day++) {
            ATTENDANCE.put(YearMonth.now().minusMonths(1).atDay(day), day == 2 ? "0" : "1");
        }
    }

    private static String attendanceRows() {
        StringBuilder rows = new StringBuilder();
        ATTENDANCE.forEach((day, present) -> rows.append(rows.length() > 0 ? "\n" : "").append("S0011111|" + day + "|" + present));
        return rows.toString();
    }

    /**
     * The server's data: S0011111 is the only child of phone 9000000001, S0022222 and S0033333 are
     * the two of 9000000002, and tests change the passwords of S0044444 and S0055555 alone.
     */
    static String data() {
        return String.join("\n",
                "[students]",
                "sid1|ID|password|phone|name|class_id|section_id|class_name|subclass_name|dob|gender|blood_group|father_name|father_occupation|mother_name|religion|category|achivemnets|email|nationality|state|city|area|address|transport|transport_type|parking|hostler|date_of_addmission|reg_no|roll_no|DiscountStatus|session",
                "S0011111|11|secret1|9000000001|Asha Rani|10|1|X|A|2011-02-03|Female|B+|Ram Lal|Farmer|Geeta Devi|Hindu|General|Chess medal|asha@mail.test|Indian|Haryana|Fatehabad|Model Town|1 Model Town|Yes|Bus|No|Day Scholar|2019-04-01|SR-11|7|No|2026-2027",
                "S0022222|22|twin-a|9000000002|Riya Gupta|10|1|X|A|2011-05-06|Female|O+|Anil Gupta|Trader|Neha Gupta|Hindu|General|None|riya@mail.test|Indian|Haryana|Fatehabad|Civil Lines|2 Civil Lines|No|Own|No|Day Scholar|2018-04-02|SR-22|9|Sibling|2026-2027",
                "S0033333|33|twin-b|9000000002|Rohan Gupta|12|2|XII|B|2009-07-08|Male|A+|Anil Gupta|Trader|Neha Gupta|Hindu|General|None|rohan@mail.test|Indian|Haryana|Fatehabad|Civil Lines|2 Civil Lines|No|Own|No|Day Scholar|2016-04-04|SR-33|3|Sibling|2026-2027",
                "S0044444|44|oldpass|9000000004|Forgetful Student|10|1|X|A|2011-01-01|Male|B-|F|F|M|Hindu|General|None|f@mail.test|Indian|Haryana|Fatehabad|Area|Addr|No|Own|No|Day Scholar|2019-04-01|SR-44|4|No|2026-2027",
                "S0055555|55|oldpass|9000000005|Careful Student|10|1|X|A|2011-01-01|Male|B-|F|F|M|Hindu|General|None|c@mail.test|Indian|Haryana|Fatehabad|Area|Addr|No|Own|No|Day Scholar|2019-04-01|SR-55|5|No|2026-2027",
                "[events]",
                "class_id|EventDate|EventName|EventDescription",
                "10|today|Sports Day|Races on the main ground",
                "10|today|Art Fair|Paintings in the hall",
                "10|today+2|Science Fair|Models in the lab",
                "12|today|Career Talk|In the auditorium",
                "[homework]",
                "class_id|section_id|Date|sub_name|HomeWork|UploadHomework",
                "10|1|today|Maths|Exercise 5.2|http://localhost:8085/uploads/maths.pdf",
                "10|1|today|English|Write a letter|null",
                "10|1|today+2|Science|Read chapter 4|null",
                "[notices]",
                "class_id|Date|LastDate|Notice|Img",
                "10|today-3|today+3|Fees due soon|",
                "10|today-1|today+10|PTM on Saturday|http://localhost:8085/uploads/ptm.pdf",
                "[payments]",
                "sid1|PaymentDate|PaybleAmount|DueAmount",
                "S0011111|today|4500|1500",
                "S0011111|today-1|3000|0",
                "[attendance]",
                "sid1|date|present",
                attendanceRows(),
                "[fee_setting]",
                "starting_month",
                String.valueOf(LocalDate.now().getMonthValue()),
                "[terms]",
                "term_name",
                "Term 1",
                "Term 2",
                "[marks]",
                "sid1|session|term_name|sub_name|max_marks|obt_marks",
                marks(LocalDate.now().getYear(), 90, 70),
                marks(LocalDate.now().getYear() - 1, 60, 50),
                "");
    }

    /** S0011111's Term 1 marks in the session that begins in the year; the session starts this month. */
    private static String marks(int year, int maths, int english) {
        return "S0011111|" + year + "|Term 1|Maths|100|" + maths + "\nS0011111|" + year + "|Term 1|English|100|" + english;
    }

    /**
     * Once per JVM, or again after stopServer(): the server's process id is kept in a system
     * property, as each Robolectric sandbox loads this class anew.
     */
    static synchronized void startServer() throws IOException, InterruptedException {
        if (System.getProperty("sgm.testApiServer") != null) {
            return;
        }
        Path data = Path.of("target", "test-school-data.txt");
        Files.write(data, data().getBytes(StandardCharsets.UTF_8));
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/server/SchoolApiServer.java", String.valueOf(PORT), data.toString())
                .redirectErrorStream(true).redirectOutput(Path.of("target", "test-server.log").toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("localhost", PORT)) {
                System.setProperty("sgm.testApiServer", String.valueOf(server.pid()));
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IOException("the stub API server did not start: see target/test-server.log");
    }

    /** Stops the server, as when the network fails; startServer() or the next setUp() starts it again. */
    static synchronized void stopServer() {
        ProcessHandle.of(Long.parseLong(System.clearProperty("sgm.testApiServer"))).ifPresent(server -> {
            server.destroy();
            server.onExit().join();
        });
    }

    /** To call before each test: the server is up and each AsyncTask runs where it is executed. */
    static void setUp() throws Exception {
        startServer();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        held.clear();
        waitedOn.set(0);
    }

    /** The AsyncTasks that holdTasks() holds, and how many of them the main thread waited on. */
    static final Queue<Runnable> held = new ConcurrentLinkedQueue<>();
    static final AtomicInteger waitedOn = new AtomicInteger();

    /**
     * From now on each AsyncTask waits until runHeld(), as if the server were slow. The test can't
     * reach runHeld() while the main thread waits for a task, so such a task runs on its own thread
     * after ten seconds and counts in waitedOn.
     */
    static void holdTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            held.add(task);
            Thread waiting = new Thread(() -> {
                try {
                    Thread.sleep(10_000);
                } catch (InterruptedException e) {
                    return;
                }
                if (held.remove(task)) {
                    waitedOn.incrementAndGet();
                    task.run();
                }
            });
            waiting.setDaemon(true);
            waiting.start();
        });
    }

    /** Runs the tasks held so far, in order, then the main looper; the tasks they start stay held. */
    static void runHeld() {
        for (int n = held.size(); n > 0; n--) {
            held.poll().run();
            idle();
        }
    }

    /** Runs the main looper, timers included, until it has nothing more to do. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return start(expected, intent);
    }

    /** Shows DashBoard's page at the index, as a tap on its tab does, and returns its fragment. */
    static <T extends Fragment> T page(DashBoard dash, int index, Class<T> type) {
        ((ViewPager) dash.findViewById(R.id.viewPager)).setCurrentItem(index);
        idle();
        for (Fragment fragment : dash.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The OTP that the stub server last "sent by SMS" to the phone: the last such line of its log. */
    static String lastOtp(String phone) throws IOException {
        String otp = null;
        for (String line : Files.readAllLines(Path.of("target", "test-server.log"))) {
            if (line.startsWith("SMS to " + phone + ": your OTP is ")) {
                otp = line.substring(line.length() - 4);
            }
        }
        return otp;
    }

    /** Types the id, presses Next; for a student id then types the password and presses Login. */
    static LoginActivity enterId(String id) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.LoginIdType, id);
        click(login, R.id.NxtBtn);
        return login;
    }

    static <T extends Activity> T signInAsStudent(String id, String password, Class<T> expected) {
        LoginActivity login = enterId(id);
        type(login, R.id.studentLoginPassword, password);
        click(login, R.id.studentLoginButton);
        return next(login, expected);
    }
}
