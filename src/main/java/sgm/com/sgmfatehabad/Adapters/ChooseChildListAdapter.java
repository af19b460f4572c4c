/*
 * Adapts StudentDetails for a ListView, showing each child's name over a line built from the class
 * and section.
 */
package sgm.com.sgmfatehabad.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sgm.com.sgmfatehabad.Bean.StudentDetails;
import sgm.com.sgmfatehabad.R;

/**
 * One row per child of the signed-in parent: the name, then class and section.
 */
public class ChooseChildListAdapter extends ArrayAdapter<StudentDetails> {

    public ChooseChildListAdapter(Context context, ArrayList<StudentDetails> children) {
        super(context, R.layout.child_list_item, children);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row if there is one and inflates child_list_item only otherwise.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.child_list_item, parent, false);
        // Class X with section A reads "Class X - A"; an unset class or section prints as "null"
        // through string concatenation.
        StudentDetails child = getItem(position);
        ((TextView) row.findViewById(R.id.childName)).setText(child.getStudentName());
        ((TextView) row.findViewById(R.id.childClass)).setText("Class " + child.getStudentClass()
                + " - " + child.getStudentSection());
        return row;
    }
}
