/*
 * Shows the contact part of a profile already stored on the device. onCreateView binds seven text
 * views, parses the JSON array saved under "Profile" in default shared preferences, and copies
 * seven fields of its first object into them. No network call is made here, so the text only
 * reflects whatever profile was last stored.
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

public class Contact_details extends Fragment {
    private TextView p_name, p_f_name,  p_nationality, p_phno, p_email, p_bloodGrp, p_dob, p_gender, p_session, p_section, p_class, p_SR_No, p_Roll_No,  p_Hosteler_Day_Scholar, p_Guardian_Name, p_Relation, p_f_occupation, p_Date_of_Admission, p_category, p_achievement, p_Transport, p_Parking, p_m_name, p_caste, p_discount, p_TransportMedium;
    private TextView p_state, p_area, p_address;
    private SharedPreferences sharedPreferences;
    private TextView p_g_type, p_g_mobile, p_g_email, p_g_address , p_f_city;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_details, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        p_email = view.findViewById(R.id.p_email);
        p_phno = view.findViewById(R.id.p_phno);
        p_nationality = view.findViewById(R.id.p_nationality);
        p_state = view.findViewById(R.id.p_state);
        p_f_city = view.findViewById(R.id.p_f_city);
        p_area = view.findViewById(R.id.p_area);
        p_address = view.findViewById(R.id.p_address);

        try {
            // If no profile is stored, the empty fallback string makes the JSONArray constructor
            // throw JSONException, and the catch leaves every view blank.
            JSONArray ja = new JSONArray(sharedPreferences.getString("Profile", ""));
            // Only the first profile object is read; an empty array throws here and is caught the
            // same way.
            JSONObject jo = ja.getJSONObject(0);
            // getString throws on a missing key, so fields after the first missing one stay blank
            // while the earlier ones keep their text.
            p_email.setText(jo.getString("email"));
            p_phno.setText(jo.getString("phone"));
            p_nationality.setText(jo.getString("nationality"));
            p_state.setText(jo.getString("state"));
            p_f_city.setText(jo.getString("city"));
            p_area.setText(jo.getString("area"));
            p_address.setText(jo.getString("address"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
