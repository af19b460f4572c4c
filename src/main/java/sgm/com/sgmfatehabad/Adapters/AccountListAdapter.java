/*
 * Adapts a list of AccountList payments for a ListView, filling each row's paidAmount and
 * paymentDate views from the item at that position.
 */
package sgm.com.sgmfatehabad.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sgm.com.sgmfatehabad.Bean.AccountList;
import sgm.com.sgmfatehabad.R;

/**
 * One row per payment: the amount paid and the date of payment.
 */
public class AccountListAdapter extends ArrayAdapter<AccountList> {

    public AccountListAdapter(Context context, ArrayList<AccountList> payments) {
        super(context, R.layout.account_list_item, payments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one and inflates account_list_item only
        // otherwise; the two views are looked up again on every call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.account_list_item, parent, false);
        AccountList payment = getItem(position);
        ((TextView) row.findViewById(R.id.paidAmount)).setText(payment.getPaybleAmt());
        ((TextView) row.findViewById(R.id.paymentDate)).setText(payment.getPaymentDate());
        return row;
    }
}
