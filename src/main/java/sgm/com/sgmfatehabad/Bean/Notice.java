/*
 * Holds one notice as an integer id plus heading, body, last date and download file strings; the
 * constructor fills all five at once, and each field can also be read or replaced on its own.
 */
package sgm.com.sgmfatehabad.Bean;

public class Notice {
    int id;
    String NoticeHeading;
    String NoticeBody;

    /**
     * Parameters go in the order id, heading, body, last date, download file; the four text
     * parameters are all String, so a caller that swaps two of them still compiles and stores the
     * wrong text.
     */
    public Notice(int id, String noticeHeading, String noticeBody, String noticeLastDate, String downloadFile) {
        this.id = id;
        NoticeHeading = noticeHeading;
        NoticeBody = noticeBody;
        NoticeLastDate = noticeLastDate;
        DownloadFile = downloadFile;
    }

    /**
     * Declared after the constructor, but Java field order does not affect assignment, so the
     * constructor still sets these two.
     */
    String NoticeLastDate;
    String DownloadFile;

    public String getNoticeHeading() {
        return NoticeHeading;
    }

    public void setNoticeHeading(String noticeHeading) {
        NoticeHeading = noticeHeading;
    }

    public String getNoticeBody() {
        return NoticeBody;
    }

    public void setNoticeBody(String noticeBody) {
        NoticeBody = noticeBody;
    }

    public String getNoticeLastDate() {
        return NoticeLastDate;
    }

    public void setNoticeLastDate(String noticeLastDate) {
        NoticeLastDate = noticeLastDate;
    }

    public String getDownloadFile() {
        return DownloadFile;
    }

    public void setDownloadFile(String downloadFile) {
        DownloadFile = downloadFile;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
