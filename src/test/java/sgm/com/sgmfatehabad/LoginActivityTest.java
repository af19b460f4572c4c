/*
 * Robolectric tests of the app's entry point. The first test resolves the launcher activity
 * through the package manager and starts that class with TestApp. It checks the id field and the
 * Next button, then renders the window to a PNG. The second test types a malformed id and reads
 * the error on the field. Native graphics mode lets drawing into a Bitmap produce real pixels.
 */
package sgm.com.sgmfatehabad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import sgm.com.sgmfatehabad.Activities.LoginActivity;

/** The app's start: the launcher that the manifest names, showing the login type screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // Starts the API server if it is not already up, makes each AsyncTask run inline, and
        // clears any held tasks and the waitedOn count left by an earlier test.
        TestApp.setUp();
    }

    /** The README's start command: opens the launcher and saves target/screenshots/start.png. */
    @Test
    public void startOpensTheLoginTypeScreen() throws Exception {
        // setPackage limits resolution to this app's own launcher entry, so no other installed
        // launcher activity can be chosen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);

        // The test starts the class that the manifest resolved, not LoginActivity named directly,
        // and passes the launch intent as a home screen would.
        Activity start = TestApp.start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch);
        assertTrue(start.findViewById(R.id.LoginIdType).isShown());
        assertEquals("Next", TestApp.text(start, R.id.NxtBtn));
        screenshot(start, "start.png");
    }

    @Test
    public void anInvalidIdIsRefusedOnTheField() {
        LoginActivity login = TestApp.enterId("abc");
        assertEquals("Invalid id or mobile no.", ((EditText) login.findViewById(R.id.LoginIdType)).getError().toString());
    }

    /**
     * Draws the decor view at its laid-out size, so the activity must already be laid out: a zero
     * width or height makes createBitmap throw. The directory is created if missing, and an
     * existing file of the same name is overwritten.
     */
    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Path dir = Files.createDirectories(Path.of("target", "screenshots"));
        try (OutputStream out = new FileOutputStream(dir.resolve(name).toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
