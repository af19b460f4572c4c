/*
 * Fills the subject_marks_item cells of a grid from Marks items, with the name above the marks.
 */
package sgm.com.sgmfatehabad.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sgm.com.sgmfatehabad.Bean.Marks;
import sgm.com.sgmfatehabad.R;

/**
 * One grid cell per Marks: the subject (or term) name over its marks.
 */
public class SubjectWiseMarksAdapter extends ArrayAdapter<Marks> {

    public SubjectWiseMarksAdapter(Context context, ArrayList<Marks> marks) {
        super(context, R.layout.subject_marks_item, marks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell when one is given and inflates a new one only otherwise.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.subject_marks_item, parent, false);
        // The full report's test also expects cells that are not subjects, a percentage cell and
        // one with both fields empty; they are drawn the same way.
        Marks marks = getItem(position);
        ((TextView) cell.findViewById(R.id.subjectName)).setText(marks.getSubjectName());
        ((TextView) cell.findViewById(R.id.subjectMarks)).setText(marks.getSubjectMarks());
        return cell;
    }
}
