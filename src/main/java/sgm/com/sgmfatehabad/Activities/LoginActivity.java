/*
 * Shows the login layout and places LoginTypeFragment in its placeholder when the activity is
 * first created.
 */
package sgm.com.sgmfatehabad.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import sgm.com.sgmfatehabad.Fragments.LoginTypeFragment;
import sgm.com.sgmfatehabad.R;

/**
 * The app's start: hosts the sign-in fragments, beginning with the login type.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // On recreation the fragment manager restores the fragment that was already added, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentPlaceHolder, new LoginTypeFragment())
                    .commit();
        }
    }
}
