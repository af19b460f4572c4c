/*
 * Holds one payment record as two unparsed strings, a payable amount and a payment date, exposed
 * through plain getters and setters.
 */
package sgm.com.sgmfatehabad.Bean;

public class AccountList {
    String paybleAmt, paymentDate;

    public String getPaybleAmt() {
        return paybleAmt;
    }

    public void setPaybleAmt(String paybleAmt) {
        this.paybleAmt = paybleAmt;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }
}
