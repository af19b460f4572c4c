/*
 * Takes a typed login id, checks its shape locally, then posts it to the FetchUserRoleId endpoint
 * on a background task. A JSON array reply decides the next screen: a student-shaped id goes to
 * the student login and any other known id to the parent login. Before switching, the id, a
 * loginType flag and the first record's phone are saved to shared preferences. The click handler
 * stores the id in loginIdTypeStr, which onPostExecute reads again to choose the branch.
 */
package sgm.com.sgmfatehabad.Fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

public class LoginTypeFragment extends Fragment {
    EditText LoginIdType;
    Button NxtBtn;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String loginIdTypeStr;
    ProgressDialog progressDialog;
    /**
     * Pattern.matches needs the whole string to fit, so this accepts S00 or s00 followed by zero
     * to five digits: "S00" and "S0012345" match, while "S00123456" (six digits) does not.
     */
    String studentIdRegx = "(S00|s00)[0-9]{0,5}";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_type, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = sharedPreferences.edit();
        LoginIdType = view.findViewById(R.id.LoginIdType);
        NxtBtn = view.findViewById(R.id.NxtBtn);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Verifying...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);


        NxtBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Kept in a field rather than only passed to the task, because onPostExecute reads
                // it to pick the student or parent screen.
                loginIdTypeStr = LoginIdType.getText().toString();
                if (!validateLoginIdType(loginIdTypeStr)) {
                    Toast.makeText(getContext(), "Invalid Id", Toast.LENGTH_LONG).show();
                    LoginIdType.setError("Invalid id or mobile no.");
                } else {
                    // A new task is made on each click, since an AsyncTask instance can be
                    // executed only once.
                    LoginType loginType = new LoginType();
                    loginType.execute(loginIdTypeStr);
                }

            }
        });


        return view;
    }

    public boolean validateLoginIdType(String loginIdTypeStr) {
        // An optional leading 0 followed by exactly ten digits, so "9876543210" and "09876543210"
        // pass while a nine-digit number fails.
        String mobileRegx = "(0)?[0-9]{10}";
        return Pattern.matches(mobileRegx, loginIdTypeStr)
                || Pattern.matches(studentIdRegx, loginIdTypeStr);
    }

    class LoginType extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<BasicNameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("userid", strings[0]));

            JSONParser jsonParser = new JSONParser();
            // The endpoint name is appended to the base URL string resource, and the id is sent as
            // the single userid form field.
            return jsonParser.postHttpRequest(getResources().getString(R.string.Api_Url)
                    + "FetchUserRoleId", params);
        }

        @Override
        protected void onPostExecute(String s) {

            // Replies shorter than four characters count as no user without being parsed; an empty
            // array "[]" has length 2 and lands in the else branch.
            if ((s.length() >= 4))
                try {
                    JSONObject jsonObject;
                    JSONArray jsonArray = new JSONArray(s);
                    // Only the first record is used; its phone value is what OtpFragment later
                    // reads back as phone_no when requesting an OTP.
                    jsonObject = jsonArray.getJSONObject(0);

                    if (jsonArray.length() > 0 && Pattern.matches(studentIdRegx, loginIdTypeStr)) {
                        // An empty loginType marks a student login and "1" a parent login; commit
                        // writes synchronously, so the next fragment sees these values at once.
                        editor.putString("loginType", "");
                        editor.putString("StudentId", loginIdTypeStr);
                        editor.putString("phone_no", jsonObject.getString("phone"));
                        editor.commit();
                        Fragment fragment = new StudentLoginFragment();
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fragmentPlaceHolder, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                    } else if (jsonArray.length() > 0) {
                        editor.putString("loginType", "1");
                        editor.putString("ParentId", loginIdTypeStr);
                        editor.putString("phone_no", jsonObject.getString("phone"));
                        editor.commit();
                        Fragment fragment = new ParentLoginFragment();
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fragmentPlaceHolder, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }else {
                        Toast.makeText(getContext(), "User doesn't exist", Toast.LENGTH_LONG).show();
                        LoginIdType.setError("User doesn't exist");
                    }
                } catch (Exception e) {
                    // A reply that is not a JSON array or lacks a phone field ends here with no
                    // message to the user, and control still reaches the dismiss below.
                    e.printStackTrace();
                    Log.e("LoginTypeFragment", "Exception in LoginTypeFragment");
                }
            else {
                LoginIdType.setError("User doesn't exist");
                Toast.makeText(getContext(), "User doesn't exist", Toast.LENGTH_LONG).show();
            }
            progressDialog.dismiss();
        }
    }
}
