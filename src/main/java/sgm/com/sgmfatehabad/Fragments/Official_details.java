/*
 * Shows a stored profile's admission and enrolment details without fetching anything. When the
 * view is created it parses the shared-preferences value under Profile as a JSON array and fills
 * eleven text views from the first object's fields. The values shown are whatever was last saved
 * under that key.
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

public class Official_details extends Fragment {

        private SharedPreferences sharedPreferences;
        private TextView p_session,p_class,p_section,p_Transport,p_TransportMedium,p_Parking,p_Hosteler_Day_Scholar,p_Date_of_Admission,p_SR_No,p_Roll_No,p_discount;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.official_details, container, false);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            p_session = view.findViewById(R.id.p_session);
            p_class = view.findViewById(R.id.p_class);
            p_section = view.findViewById(R.id.p_section);
            p_Transport = view.findViewById(R.id.p_Transport);
            p_TransportMedium =view.findViewById(R.id.p_TransportMedium);
            p_Parking = view.findViewById(R.id.p_Parking);
            p_Hosteler_Day_Scholar = view.findViewById(R.id.p_Hosteler_Day_Scholar);
            p_Date_of_Admission = view.findViewById(R.id.p_Date_of_Admission);
            p_SR_No = view.findViewById(R.id.p_SR_No_);
            p_Roll_No = view.findViewById(R.id.p_Roll_No);
            p_discount = view.findViewById(R.id.p_discount);

            try {
                JSONObject jsonObject;
                // With no stored profile the default is the empty string, which the JSONArray
                // constructor rejects with a JSONException; every view then keeps its layout text.
                JSONArray jsonArray = new JSONArray(sharedPreferences.getString("Profile", ""));
                jsonObject = jsonArray.getJSONObject(0);
                // getString throws on a missing key, so a missing field stops the rest: if
                // "parking" were absent, transport and transport type would be set and the other
                // nine views would not.
                p_Transport.setText(jsonObject.getString("transport"));
                p_TransportMedium.setText(jsonObject.getString("transport_type"));
                p_Parking.setText(jsonObject.getString("parking"));
                p_Hosteler_Day_Scholar.setText(jsonObject.getString("hostler"));
                p_Date_of_Admission.setText(jsonObject.getString("date_of_addmission"));
                p_SR_No.setText(jsonObject.getString("reg_no"));
                p_Roll_No.setText(jsonObject.getString("roll_no"));
                p_discount.setText(jsonObject.getString("DiscountStatus"));
                p_session.setText(jsonObject.getString("session"));
                p_class.setText(jsonObject.getString("class_name"));
                p_section.setText(jsonObject.getString("subclass_name"));

            } catch (JSONException e) {
                // The failure is only printed; the fragment still returns its view.
                e.printStackTrace();
            }

            return view;
        }
}
