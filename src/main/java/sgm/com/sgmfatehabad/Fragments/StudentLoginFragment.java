/*
 * Runs the student sign-in screen. It shows the stored student ID and posts that ID with the typed
 * password to the school's web API; if the reply is long enough, it saves the student's details to
 * default shared preferences, sends the Firebase messaging token to the server and opens the
 * dashboard. A forgot-password path asks the server to send an OTP to the stored phone number and
 * checks the typed code against the server's reply in a dialog. A second dialog then posts the new
 * password. Each network call runs in its own AsyncTask, and its UI-thread callbacks use the
 * fragment's shared dialogs, preferences and fields.
 */
package sgm.com.sgmfatehabad.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgm.com.sgmfatehabad.Activities.DashBoard;
import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

public class StudentLoginFragment extends Fragment{
    private EditText password;
    private TextView studentId,forgotPassword;
    private Button loginbtn;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ProgressDialog studentlogin_progressbar;
    /**
     * Read once from preferences in onCreateView. The login and password-update requests send this
     * stored value, not the text shown in the studentId view.
     */
    private String StudentID;
    /**
     * Each field holds the most recently built dialog of its kind, because a failed check rebuilds
     * the dialog and overwrites the reference.
     */
    private AlertDialog alertDialog,alertPasswordDialog;
    private ProgressDialog update_progressbar;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_login,container,false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        studentId = view.findViewById(R.id.studentLoginId);
        // If no ID has been saved yet, the default is an empty string, and that empty ID is what
        // the login button sends.
        StudentID = sharedPreferences.getString("StudentId","");
        studentId.setText(StudentID);

        //progress bar intialise
       studentlogin_progressbar = new ProgressDialog(getContext());
       studentlogin_progressbar.setMessage("Verifying...");
       studentlogin_progressbar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        update_progressbar = new ProgressDialog(getContext());
        update_progressbar.setMessage("Verifying...");
        update_progressbar.setProgressStyle(update_progressbar.STYLE_SPINNER);
        //end

        password=view.findViewById(R.id.studentLoginPassword);
        forgotPassword=view.findViewById(R.id.forgotPassword);

        loginbtn=view.findViewById(R.id.studentLoginButton);
        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //login Authentication Here
                LoginTask loginTask=new LoginTask();
                // The task receives strings[0] as the user id and strings[1] as the typed
                // password, in that order.
                loginTask.execute(StudentID,password.getText().toString());
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword.setTextColor(getResources().getColor(R.color.colorRed));
                // The stored phone number must be 10 to 13 characters long, inclusive. A 10-digit
                // or 13-character value passes. A missing number falls back to "" (length 0) and
                // gets the toast instead.
                if(sharedPreferences.getString("phone_no","").length()>=10 && sharedPreferences.getString("phone_no","").length()<=13)
                {
                    GerateOtp gerateOtp = new GerateOtp();
                    gerateOtp.execute(sharedPreferences.getString("phone_no",""));
                }
                else
                {
                    Toast.makeText(getContext(),"Phone number doesnot exist. Please contact in your school",Toast.LENGTH_LONG).show();

                }
            }
        });


        return view;
    }

   /**
    * The otp argument is the raw text the SendOTP call returned. The user's entry is checked
    * against it here on the device, with no further request.
    */
   void createDialog(final String otp){
       final View view = getActivity().getLayoutInflater().inflate(R.layout.forgot_password,null);
        alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("Forgot Password")
                .setView(view)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EditText otp_text = view.findViewById(R.id.forgot_password_otp);
                        String forgot_password_otp_str = otp_text.getText().toString();
                        // The comparison ignores case, so an otp containing letters matches
                        // whether they are typed in upper or lower case.
                        if(forgot_password_otp_str.equalsIgnoreCase(otp))
                        {
                            //Change student password method calling here
                        createPasswordDialog();
                        }else
                        {
                            Toast.makeText(getContext(), "Invalid otp. Please Try again", Toast.LENGTH_LONG).show();
                            // On a mismatch, a fresh dialog is built with the same expected code,
                            // so the user can retry without a new OTP being sent.
                            createDialog(otp);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.show();

    }

    /**
     * This step is reached only after the OTP matched. The two typed passwords must be exactly
     * equal (case-sensitive) before anything is sent.
     */
    void createPasswordDialog(){
       final View view = getActivity().getLayoutInflater().inflate(R.layout.set_forgot_password,null);
        alertPasswordDialog = new AlertDialog.Builder(getContext())
                .setTitle("Forgot Password")
                .setView(view)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EditText password_set = view.findViewById(R.id.new_password_otp);
                        EditText confirm_password = view.findViewById(R.id.confirm_password_otp);
                        // Two empty fields count as equal, so an empty password passes this check
                        // and is posted.
                        if(password_set.getText().toString().equals(confirm_password.getText().toString()))
                        {
                            UpdatePassword updatePassword = new UpdatePassword();
                            // The confirm field's text is sent as the new password, which is the
                            // same as the first field's text, since they matched.
                            updatePassword.execute(StudentID,confirm_password.getText().toString());
                        }else
                        {
                            confirm_password.setError("Password doesn't match.");
                            Toast.makeText(getContext(), "Password doesn't match. Try again", Toast.LENGTH_LONG).show();
                            // A mismatch rebuilds the dialog with empty fields rather than keeping
                            // the one just closed.
                            createPasswordDialog();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
        alertPasswordDialog.show();

    }


    /**
     * Posts the user id and password to the FetchUserPasswordDetails endpoint and turns the reply
     * into either a saved session or an "Invalid Password" error.
     */
    class LoginTask extends AsyncTask<String ,Void,String>{
        @Override
        protected void onPreExecute() {
            studentlogin_progressbar.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<BasicNameValuePair> param=new ArrayList<>();
            param.add(new BasicNameValuePair("userid",strings[0]));
            param.add(new BasicNameValuePair("password",strings[1]));
            JSONParser jsonParser=new JSONParser();
            // Each endpoint URL is built by appending the method name to the Api_Url string
            // resource.
            return jsonParser.postHttpRequest(getResources().getString(R.string.Api_Url)
                    +"FetchUserPasswordDetails",param);
        }

        @Override
        protected void onPostExecute(String s) {


            // Any reply longer than two characters is treated as a successful login. An empty JSON
            // array "[]" is exactly two characters, so it falls to the invalid-password branch.
            if(s.length()>2){
                //Proceed to next activity
                try {
                    //json array will return only one row, obj at 0 index will have student details only that we will react on

                    editor=sharedPreferences.edit();
                    // Only the first object of the array is read; any further rows are ignored.
                    JSONObject jsonObject=new JSONArray(s).getJSONObject(0);
                    // If any of these keys is missing, getString throws before commit runs, so
                    // none of the values is saved.
                    editor.putString("ID",jsonObject.getString("ID"));
                    editor.putString("sid1",jsonObject.getString("sid1"));
                    editor.putString("class_id",jsonObject.getString("class_id"));
                    editor.putString("section_id",jsonObject.getString("section_id"));
                    editor.putString("name",jsonObject.getString("name"));
                    // commit writes synchronously before the dashboard starts. Screens such as
                    // TodaysEvent (class_id) and TodaysHomework (class_id, section_id) read these
                    // keys when they load.
                    editor.commit();

                    //generate Firebase Token Id and send to webserver

                    String tkn = FirebaseInstanceId.getInstance().getToken();

                    // Only whether a token exists is logged, not its value.
                    Log.d("App", "Token ["+(tkn != null ? "received" : "null")+"]");

                    // The token upload runs in the background. Any exception from starting it is
                    // swallowed, so it cannot stop the dashboard from opening.
                    try {
                        new UpdateFcmId().execute(jsonObject.getString("sid1"),tkn);
                    } catch (Exception e) {
                    }

                    // The host activity is finished after DashBoard starts, so Back does not
                    // return to the login screen.
                    startActivity(new Intent(getActivity(),DashBoard.class));
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("StudentLoginFragment","");
                }
            }
            else {
                //show User Entered Password Is Incorrect
                password.setError("Invalid Password");
                Toast.makeText(getContext(),"Invalid Password",Toast.LENGTH_LONG).show();
            }
           // This runs on both the success and failure paths.
           studentlogin_progressbar.dismiss();
        }
    }

    /**
     * Posts the phone number to SendOTP and, on a usable reply, opens the OTP dialog with that
     * reply as the expected code.
     */
    class GerateOtp extends AsyncTask<String,Void,String>{
        String mobile_no=null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<BasicNameValuePair> arrayList = new ArrayList<>();
            // The number is kept in a field so the failure toast on the UI thread can show it.
            mobile_no=strings[0];
            arrayList.add(new BasicNameValuePair("mobileNo",strings[0]));
            JSONParser jsonParser = new JSONParser();
            return jsonParser.postHttpRequest(getResources().getString(R.string.Api_Url)+"SendOTP",arrayList);
        }

        @Override
        protected void onPostExecute(String s) {
            // Any reply other than the text "null" (in any case) is taken as the OTP and passed to
            // createDialog.
            if(!s.equalsIgnoreCase("null")){
                Toast.makeText(getContext(),"OTP sent on ur mobile no.",Toast.LENGTH_LONG).show();
            createDialog(s);
            }else
            {
                Toast.makeText(getContext(),"Error in sending otp. Please try again"+mobile_no,Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(s);
        }
    }
    /**
     * Posts the user id and new password to UpdateUserPassword. The update counts as successful
     * when JSONParser.number gives a positive value for the reply.
     */
    class UpdatePassword extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            update_progressbar.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<BasicNameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("userid",strings[0]));
            parameters.add(new BasicNameValuePair("password",strings[1]));
            JSONParser jsonParser = new JSONParser();
            return jsonParser.postHttpRequest(getResources().getString(R.string.Api_Url)+"UpdateUserPassword",parameters);
        }

        @Override
        protected void onPostExecute(String s) {
            if(JSONParser.number(s)>0){
                Toast.makeText(getContext(),"Password updated successfully",Toast.LENGTH_LONG).show();
            }else
            {
                Toast.makeText(getContext(),"Error updating password. Please Try Again Later",Toast.LENGTH_LONG).show();
            }
            update_progressbar.dismiss();
            super.onPostExecute(s);
        }
    }
    /**
     * Registers the device's messaging token for the student's sid1. The reply is converted to an
     * int in the background, and only a non-positive result produces a message.
     */
    class UpdateFcmId extends AsyncTask<String,Void,Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            ArrayList<BasicNameValuePair> basicNameValuePairs = new ArrayList<>();
            basicNameValuePairs.add(new BasicNameValuePair("sid1",strings[0]));
            basicNameValuePairs.add(new BasicNameValuePair("FcmId",strings[1]));
            JSONParser jsonParser = new JSONParser();
            // The token may be null if Firebase has none yet; it is passed into the request as
            // given.
            String result = jsonParser.postHttpRequest(getResources().getString(R.string.Api_Url)+"UpdateUserFcmId", basicNameValuePairs);
            return JSONParser.number(result);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // A positive result finishes silently; zero or below shows the error toast.
            if(integer >0){
                super.onPostExecute(integer);
            }else
            {
                Toast.makeText(getContext(), "Something went wrong. Please try again later", Toast.LENGTH_LONG).show();
            }

        }
    }
}
