/*
 * Binds Notice items to notice_item rows of a RecyclerView, filling in the heading, body and date,
 * and shows a Download link only when the item has a file address. Tapping that link sends an
 * ACTION_VIEW intent for the address through the context that was passed in. The adapter keeps the
 * list it was given, so getItemCount follows that list's size.
 */
package sgm.com.sgmfatehabad.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import sgm.com.sgmfatehabad.Bean.Notice;
import sgm.com.sgmfatehabad.R;

/**
 * Lists notices, events and homework: heading, body and date of each, and a "Download" link that
 * opens the attached file where the item has one.
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeHolder> {
    private List<Notice> noticeList;
    /**
     * Used both to inflate rows and to start the viewer for a file.
     */
    private Context context;

    public NoticeAdapter(List<Notice> noticeList, Context context) {
        this.noticeList = noticeList;
        this.context = context;
    }

    @Override
    public NoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeHolder(LayoutInflater.from(context).inflate(R.layout.notice_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NoticeHolder holder, int position) {
        final Notice notice = noticeList.get(position);
        holder.heading.setText(notice.getNoticeHeading());
        holder.body.setText(notice.getNoticeBody());
        holder.date.setText(notice.getNoticeLastDate());
        // Final so that the click listener captures the address of this particular binding.
        final String file = notice.getDownloadFile();
        // The text "null" in any letter case and the empty string both count as no file.
        if (file.equalsIgnoreCase("null") || file.isEmpty()) {
            holder.download.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because holders are reused: a row bound after a
            // hidden one would otherwise keep its link hidden, and the reverse.
            holder.download.setVisibility(View.VISIBLE);
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file)));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return noticeList.size();
    }

    /**
     * Each view is looked up once per holder, so binding only sets text, visibility and the
     * listener.
     */
    static class NoticeHolder extends RecyclerView.ViewHolder {
        TextView heading, body, date, download;

        NoticeHolder(View itemView) {
            super(itemView);
            heading = itemView.findViewById(R.id.noticeHeading);
            body = itemView.findViewById(R.id.noticeBody);
            date = itemView.findViewById(R.id.noticeDate);
            download = itemView.findViewById(R.id.noticeDownload);
        }
    }
}
