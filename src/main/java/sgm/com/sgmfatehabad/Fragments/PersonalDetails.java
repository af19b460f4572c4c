/*
 * Shows a student's profile by filling ten labels from the first object of the JSON array stored
 * under the Profile preference key. No network request is made here; the values come only from
 * that stored text.
 */
package sgm.com.sgmfatehabad.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgm.com.sgmfatehabad.R;

public class PersonalDetails extends Fragment {

    private TextView p_name;
    private TextView p_dob;
    private TextView p_gender;
    private TextView p_bloodGrp;
    private TextView p_f_name;
    private TextView p_f_occupation;
    private TextView p_m_name;
    private TextView p_caste;
    private TextView p_category;
    private TextView p_achievement;
    private SharedPreferences sharedPreferences;
    public  PersonalDetails(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.personal_details,container,false);

        // Preferences are read once per view creation, so profile changes stored later only appear
        // after the view is rebuilt.
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getContext());
        p_name=view.findViewById(R.id.p_name);
        p_dob=view.findViewById(R.id.p_dob);
        p_gender=view.findViewById(R.id.p_gender);
        p_bloodGrp=view.findViewById(R.id.p_bloodGrp);
        p_f_name=view.findViewById(R.id.p_f_name);
        p_f_occupation=view.findViewById(R.id.p_f_occupation);
        p_m_name=view.findViewById(R.id.p_m_name);
        p_caste=view.findViewById(R.id.p_caste);
        p_category=view.findViewById(R.id.p_category);
        p_achievement=view.findViewById(R.id.p_achievement);

            JSONObject jsonData;
            try {
                // An absent Profile key yields an empty string that fails to parse, and any
                // missing field also throws; the catch then stops filling, so labels after the
                // failing key keep their layout text.
                jsonData = new JSONArray(sharedPreferences.getString("Profile","")).getJSONObject(0);
                p_name.setText(jsonData.getString("name"));
                p_dob.setText(jsonData.getString("dob"));
                p_gender.setText(jsonData.getString("gender"));
                p_bloodGrp.setText(jsonData.getString("blood_group"));
                p_f_name.setText(jsonData.getString("father_name"));
                p_f_occupation.setText(jsonData.getString("father_occupation"));
                p_m_name.setText(jsonData.getString("mother_name"));
                // The caste label receives the religion field.
                p_caste.setText(jsonData.getString("religion"));
                p_category.setText(jsonData.getString("category"));
                // The key is spelled achivemnets and must match the server's field name exactly.
                p_achievement.setText(jsonData.getString("achivemnets"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return view;
    }
    }
