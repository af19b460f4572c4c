/*
 * Pairs a subject name with its marks, both kept as unparsed strings and exposed through plain
 * getters and setters with no validation.
 */
package sgm.com.sgmfatehabad.Bean;

public class Marks {
    String SubjectName;
    String SubjectMarks;

    public String getSubjectName() {
        return SubjectName;
    }

    public void setSubjectName(String subjectName) {
        SubjectName = subjectName;
    }

    public String getSubjectMarks() {
        return SubjectMarks;
    }

    public void setSubjectMarks(String subjectMarks) {
        SubjectMarks = subjectMarks;
    }
}
