/*
 * Holds one child's id, class, section, name and password as strings, filled in through setters
 * and read back through getters; ChooseChildListAdapter reads the name, class and section.
 */
package sgm.com.sgmfatehabad.Bean;

/**
 * One child of a parent, as listed on the choose-child screen. Every field is a plain string.
 */
public class StudentDetails {
    /**
     * Package-private fields with no defaults, so a getter whose setter was never called returns
     * null.
     */
    String StudentId, StudentClass, StudentSection, StudentName, StudentPassword;

    public String getStudentId() {
        return StudentId;
    }

    public void setStudentId(String studentId) {
        StudentId = studentId;
    }

    public String getStudentClass() {
        return StudentClass;
    }

    public void setStudentClass(String studentClass) {
        StudentClass = studentClass;
    }

    public String getStudentSection() {
        return StudentSection;
    }

    public void setStudentSection(String studentSection) {
        StudentSection = studentSection;
    }

    public String getStudentName() {
        return StudentName;
    }

    public void setStudentName(String studentName) {
        StudentName = studentName;
    }

    public String getStudentPassword() {
        return StudentPassword;
    }

    public void setStudentPassword(String studentPassword) {
        StudentPassword = studentPassword;
    }
}
