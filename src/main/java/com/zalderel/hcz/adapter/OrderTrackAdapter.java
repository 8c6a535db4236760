/*
 * Lists the tracking events of one order as rows, each showing a time and a status description.
 * getView builds and caches an OrderTrackViewHolder for each row, stripes the rows by position,
 * and marks row 0 as the latest entry with a highlighted time and a visible latest label.
 */
package com.zalderel.hcz.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.bean.OrdersTractEmsBean;

import java.util.List;

public class OrderTrackAdapter extends BaseAdapter {
    private List<OrdersTractEmsBean> tracks = null;
    private Activity activity;

    /**
     * The list is held by reference; a null list gives a count of zero.
     */
    public OrderTrackAdapter(Activity activity, List<OrdersTractEmsBean> orderTracks) {
        this.activity = activity;
        this.tracks = orderTracks;
    }

    public int getCount() {
        return (tracks == null ? 0 : tracks.size());
    }

    public Object getItem(int position) {
        return getTrack(position);
    }

    public OrdersTractEmsBean getTrack(int position) {
        return tracks.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View contentView, ViewGroup parent) {
        OrdersTractEmsBean track = tracks.get(position);
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.order_track_item, parent, false);
            OrderTrackViewHolder holder = new OrderTrackViewHolder();
            holder.background = (LinearLayout) contentView.findViewById(R.id.bg_order_track);
            holder.timeText = (TextView) contentView.findViewById(R.id.tv_time_order_track);
            holder.latestText = (TextView) contentView.findViewById(R.id.tv_latest_order_track);
            holder.contentText = (TextView) contentView.findViewById(R.id.tv_content_order_track);
            contentView.setTag(holder);
        }
        OrderTrackViewHolder holder = (OrderTrackViewHolder) contentView.getTag();
        // Rows alternate colours: positions 0, 2 and 4 get c_f8f8f8, and positions 1, 3 and 5 get
        // white, because (position + 1) % 2 is 1 exactly when position is even.
        if (((position + 1) % 2) == 1) {
            holder.background.setBackgroundColor(activity.getResources().getColor(R.color.c_f8f8f8));
        } else if (((position + 1) % 2) == 0) {
            holder.background.setBackgroundColor(Color.WHITE);
        }
        // Only the row at position 0 is styled as the latest event; every other row resets the
        // time colour and hides the label, because rows are recycled.
        if (position == 0) {
            holder.timeText.setTextColor(activity.getResources().getColor(R.color.c_ed145b));
            holder.latestText.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setTextColor(activity.getResources().getColor(R.color.c_999999));
            holder.latestText.setVisibility(View.GONE);
        }

        holder.timeText.setText(track.getYmd());
        holder.contentText.setText(track.getStatus_desc());
        return contentView;
    }

    static class OrderTrackViewHolder {
        public LinearLayout background;
        public TextView timeText, latestText;
        public TextView contentText;
    }
}
