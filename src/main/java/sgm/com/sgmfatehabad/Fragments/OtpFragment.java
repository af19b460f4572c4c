/*
 * Resets a password in two stages on one screen. First the user requests an OTP for the number
 * stored as phone_no and types it; only a matching code reveals the new-password fields. GerateOtp
 * posts the number to SendOTP and keeps an all-digit reply in sentOtp, and the text watcher
 * compares each four-character entry against that value. UpdatePassword then posts the id stored
 * as sid1 with the confirmed password to UpdateUserPassword and reports the outcome in a toast.
 */
package sgm.com.sgmfatehabad.Fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

public class OtpFragment extends Fragment {
    SharedPreferences sharedPreferences;
    EditText otp, new_password, confirm_password;
    Button update_password, get_otp;
    ProgressDialog update_progressbar;
    /**
     * Holds the code from the last all-digit SendOTP reply; a later request overwrites it, so only
     * the newest code is accepted.
     */
    int sentOtp = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forgot_password_otp_layout, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        otp = view.findViewById(R.id.otp);
        new_password = view.findViewById(R.id.new_password);
        confirm_password = view.findViewById(R.id.confirm_password);
        get_otp = view.findViewById(R.id.get_otp);
        update_password = view.findViewById(R.id.update_password);
        update_progressbar = new ProgressDialog(getContext());
        update_progressbar.setMessage("Updating Password...");
        update_progressbar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Hidden until the OTP matches, so the update button cannot be reached before
        // verification.
        new_password.setVisibility(View.GONE);
        confirm_password.setVisibility(View.GONE);
        update_password.setVisibility(View.GONE);

        get_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GerateOtp gerateOtp = new GerateOtp();
                // The number is the phone_no written by the login-type screen; if none was stored,
                // an empty string is sent.
                gerateOtp.execute(sharedPreferences.getString("phone_no", ""));
            }
        });
        otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The comparison runs only when the field holds exactly four characters, parsing
                // the text as an integer, so a reply of 4821 is matched by typing 4821.
                if (charSequence.length() == 4) {
                    if (Integer.parseInt(charSequence.toString()) == sentOtp) {
                        // Swaps the OTP views out for the password views; nothing on this screen
                        // shows them again.
                        otp.setVisibility(View.GONE);
                        get_otp.setVisibility(View.GONE);
                        new_password.setVisibility(View.VISIBLE);
                        confirm_password.setVisibility(View.VISIBLE);
                        update_password.setVisibility(View.VISIBLE);
                    } else {
                        otp.setEnabled(true);
                        Toast.makeText(getContext(), "Invalid otp. Please Try again", Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        update_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain string equality with no length or content rule, so two identical entries
                // of any length are sent.
                if (new_password.getText().toString().equals(confirm_password.getText().toString())) {
                    //Updating Password to server
                    UpdatePassword updatePassword = new UpdatePassword();
                    // The confirm field is sent because at this point it equals the new-password
                    // field.
                    updatePassword.execute(sharedPreferences.getString("sid1", ""), confirm_password.getText().toString());
                } else {
                    Toast.makeText(getContext(), "Password doesn't match. Try again", Toast.LENGTH_LONG).show();
                }

            }
        });
        return view;
    }

    class GerateOtp extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The user may have left the screen before this task started.
            if (!isAdded()) return "";
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mobileNo", strings[0]));
            return new JSONParser().postHttpRequest(getResources().getString(R.string.Api_Url) + "SendOTP", params);
        }

        @Override
        protected void onPostExecute(String s) {
            // Checked again because the fragment may have been detached while the request ran, and
            // getContext would then give null for the toast.
            if (!isAdded()) return;
            // Only a reply made entirely of digits counts as an OTP; an error body or an empty
            // string leaves sentOtp unchanged.
            if (s.matches("\\d+")) {
                sentOtp = Integer.parseInt(s);
            } else {
                Toast.makeText(getContext(), "Error in sending otp. Please try again", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(s);
        }
    }

    class UpdatePassword extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Shown before the request and dismissed in onPostExecute after the result toast,
            // whichever branch runs.
            update_progressbar.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("userid", strings[0]));
            params.add(new BasicNameValuePair("password", strings[1]));
            return new JSONParser().postHttpRequest(getResources().getString(R.string.Api_Url) + "UpdateUserPassword", params);
        }

        @Override
        protected void onPostExecute(String s) {
            // A reply that JSONParser.number turns into a positive value counts as success; zero
            // or less shows the error toast.
            if (JSONParser.number(s) > 0) {
                Toast.makeText(getContext(), "Password updated successfully", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), "Error updating password. Please Try Again Later", Toast.LENGTH_LONG).show();
            }
            update_progressbar.dismiss();
            super.onPostExecute(s);
        }
    }
}
