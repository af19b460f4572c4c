/*
 * Runs a parent's OTP sign-in screen. When the view is created it posts the stored ParentId to
 * SendOTP, keeps the reply in Otp and shows a 15-second resend countdown. When the typed code
 * matches Otp, FetchChildList posts ParentId and that code to FetchUserPasswordDetails and saves
 * the returned child array under childrenNameList. With one child, LoginTask signs that child in,
 * stores the child's fields, starts UpdateFcmId and opens DashBoard; otherwise ChooseChildActivity
 * opens. The tasks share the fragment's SharedPreferences, so ParentId must already be stored
 * there before this screen opens.
 */
package sgm.com.sgmfatehabad.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import sgm.com.sgmfatehabad.Activities.ChooseChildActivity;
import sgm.com.sgmfatehabad.Activities.DashBoard;
import sgm.com.sgmfatehabad.Helper.JSONParser;
import sgm.com.sgmfatehabad.R;

public class ParentLoginFragment extends Fragment {


    private TextView parentMobileNo;
    private EditText parentLoginOtp;
    private Button parentLoginbtn;
    private TextView resendOtp;
    /**
     * Code that the typed OTP is compared against; GerateOtp.onPostExecute replaces it with the
     * whole SendOTP response text.
     */
    private String Otp="1254";
    private SharedPreferences sharedPreferences;
    /**
     * Shared editor that LoginTask assigns before it writes the signed-in child's fields.
     */
    SharedPreferences.Editor editor;
    /**
     * Built in onCreateView; FetchChildList shows it before its request and dismisses it on both
     * the success and the invalid-password paths.
     */
    ProgressDialog progressDialog;

    public ParentLoginFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be set before ParentId is read below; a missing ParentId comes back as an empty
        // string and is sent as such.
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getContext());
        View view=inflater.inflate(R.layout.fragment_parent_login,container,false);
        parentMobileNo=view.findViewById(R.id.parentMobileNo);
        resendOtp=view.findViewById(R.id.resendOtp);
        parentMobileNo.setText(sharedPreferences.getString("ParentId",""));
        parentLoginOtp=view.findViewById(R.id.parentLoginOtp);
        parentLoginbtn=view.findViewById(R.id.parentLoginbtn);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loding...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        resendOtp.setVisibility(View.INVISIBLE);
        // The OTP request goes out each time onCreateView runs, not only on the first visit.
        GerateOtp genrateOtp = new GerateOtp();
        genrateOtp.execute(sharedPreferences.getString("ParentId",""));
        resendOtp.setVisibility(View.VISIBLE);
        // Counts 15000 ms in 1000 ms ticks; the seconds shown use integer division, so 9400 ms
        // left displays as 9 sec.
        new CountDownTimer(15000, 1000) {

            public void onTick(long millisUntilFinished) {
                resendOtp.setText("Resend otp in " + millisUntilFinished / 1000 + " sec");
            }
            public void onFinish() {
                resendOtp.setText("Resend Otp");
            }
        }.start();

        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click sends a fresh request, and whichever response arrives last overwrites
                // Otp.
                GerateOtp genrateOtp = new GerateOtp();
                genrateOtp.execute(sharedPreferences.getString("ParentId",""));
                resendOtp.setVisibility(View.INVISIBLE);

            }
        });
        parentLoginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userOtp=parentLoginOtp.getText().toString();
                // The comparison ignores case and uses the text exactly as typed, so surrounding
                // spaces make it fail.
                if(!Otp.equalsIgnoreCase(userOtp))
                {
                    parentLoginOtp.setError("Invalid Otp");
                    Toast.makeText(getContext(),"Error",Toast.LENGTH_LONG).show();
                }
                else
                {
                    FetchChildList fetchChildList=new FetchChildList();
                    // The OTP is sent as the password parameter, alongside ParentId as the user
                    // id.
                    fetchChildList.execute(sharedPreferences.getString("ParentId",""),userOtp);

                }
            }
        });
        return view;
    }

    /**
     * Posts the mobile number given as its only parameter to SendOTP and hands the raw reply to
     * onPostExecute.
     */
    class GerateOtp extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The user may have gone back before this task started.
            if(!isAdded()) return "";

            ArrayList<BasicNameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("mobileNo", params[0]));
            JSONParser httpJsonParser = new JSONParser();
            String result = httpJsonParser.postHttpRequest(getResources().getString(R.string.Api_Url) + "SendOTP", list);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            // Returns before touching Otp if the fragment is detached, since getContext would then
            // be null for the toast.
            if(!isAdded()) return;
            Otp=result;
            Toast.makeText(getContext(),"OTP is sent on your mobile no.",Toast.LENGTH_LONG).show();
            super.onPostExecute(result);
        }
    }

    /**
     * Expects two parameters in order, the child's sid1 and password, sent as userid and password.
     */
    class LoginTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... p) {
            ArrayList<BasicNameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("userid", p[0]));
            list.add(new BasicNameValuePair("password", p[1]));

            JSONParser jsonParser = new JSONParser();
            String result = jsonParser.postHttpRequest(getResources().getString(R.string.Api_Url) + "FetchUserPasswordDetails", list);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any reply of four characters or fewer counts as a failed login; for example "[]" (2)
            // or "null" (4) shows Invalid Password, while longer text is parsed as an array.
            if(result.length()>4) {
                try {
                    editor = sharedPreferences.edit();
                    JSONArray jsonArray = new JSONArray(result);
                    // Only the first object of the array is stored.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    editor.putString("ID", jsonObject.getString("ID"));
                    editor.putString("sid1", jsonObject.getString("sid1"));
                    editor.putString("class_id", jsonObject.getString("class_id"));
                    editor.putString("section_id", jsonObject.getString("section_id"));
                    editor.putString("name", jsonObject.getString("name"));
                    // commit writes synchronously, so the stored values are already saved when
                    // DashBoard starts.
                    editor.commit();
                    // Started with the sid1 just read, before the screen switches to DashBoard.
                    new UpdateFcmId().execute(jsonObject.getString("sid1"));
                    Intent intent = new Intent(getActivity(), DashBoard.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back does not return to
                    // the login screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("ChooseChildActivity", "Exception");
                }
            }
            else{
                Toast.makeText(getContext(),"Invalid Password",Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Reads the current Firebase token, posts it with the given sid1 to UpdateUserFcmId, and
     * returns JSONParser.number of the reply.
     */
    class UpdateFcmId extends AsyncTask<String,Void,Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String tkn = FirebaseInstanceId.getInstance().getToken();
            ArrayList<BasicNameValuePair> list= new ArrayList<>();
            list.add(new BasicNameValuePair("sid1",params[0]));
            list.add(new BasicNameValuePair("FcmId",tkn));
            JSONParser jsonParser= new JSONParser();
            String result=jsonParser.postHttpRequest(getResources().getString(R.string.Api_Url)+"UpdateUserFcmId",list);
            return JSONParser.number(result);
        }
    }

    /**
     * Takes ParentId and the typed OTP, in that order, and fetches the children linked to that
     * parent.
     */
    class FetchChildList extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {


            ArrayList<BasicNameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("userid", params[0]));
            list.add(new BasicNameValuePair("password", params[1]));
            JSONParser httpJsonParser = new JSONParser();
            String result = httpJsonParser.postHttpRequest(getResources().getString(R.string.Api_Url) + "FetchUserPasswordDetails", list);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {



            if(result.length()>4) {
                try {


                    JSONArray jsonArray = new JSONArray(result);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The whole array is saved before branching, so both the one-child and
                    // many-child paths find it in preferences.
                    editor.putString("childrenNameList", jsonArray.toString());
                    editor.commit();
                    if (jsonArray.length() == 1) {

                        JSONObject object = jsonArray.getJSONObject(0);
                        // Logs in with the password field from the child's own record, not the
                        // OTP.
                        new LoginTask().execute(object.getString("sid1"), object.getString("password"));
                    }

                    else
                    {
                        // Any array with more than one entry sends the user to choose a child
                        // instead.
                        Intent intent=new Intent(getActivity(),ChooseChildActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }


                } catch (
                        JSONException e)

                {
                    e.printStackTrace();
                    Log.e("StudentLoginFragment", "");

                }
                // Dismissed after branching, so it also closes when JSON parsing fails.
                progressDialog.dismiss();
            }
            else{
                progressDialog.dismiss();
                Toast.makeText(getContext(),"Invalid Password",Toast.LENGTH_LONG).show();

            }
        }
    }



}
