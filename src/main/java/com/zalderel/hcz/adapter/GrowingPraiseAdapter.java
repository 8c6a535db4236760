/*
 * Shows a feed of comment entries, each with an avatar, author, time, content image, text, and a
 * praise button with its count. setItems copies the given items into the adapter's own list and
 * resets praiseOverrides. getView binds a row, and a tap on the praise button hands a PraiseTag to
 * the fragment's praiseComment. The two static collections are shared by every instance and keyed
 * by row position: praisedPositions decides which button image shows, and an entry in
 * praiseOverrides replaces the bean's count.
 */
package com.zalderel.hcz.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ImageDisplayHelper;

import com.zalderel.hcz.R;
import com.zalderel.hcz.bean.GrowingPublicPraiseBean;
import com.zalderel.hcz.fragment.MainGrowingReputationFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrowingPraiseAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Positions whose praise button shows the praised image. getView adds a position each time it
     * binds a bean whose whether is "yes", so a position can appear more than once. setItems does
     * not clear this list.
     */
    public static List<Integer> praisedPositions = new ArrayList<Integer>();

    /**
     * Count text per position that takes priority over the bean's praise value in getView.
     * setItems empties it.
     */
    public static Map<Integer, String> praiseOverrides = new HashMap<Integer, String>();

    private MainGrowingReputationFragment fragment;

    private List<GrowingPublicPraiseBean> items = new ArrayList<GrowingPublicPraiseBean>();

    private Activity activity;

    /**
     * Built fresh on each bind and set as the praise button's tag, so a click carries the current
     * row's comment id, position and count TextView to the fragment.
     */
    public class PraiseTag {
        public TextView countText;
        public String commentId;
        public Integer position;
    }

    /***
     * 构造函数
     * @param activity
     * @param fragment
     */
    public GrowingPraiseAdapter(Activity activity, MainGrowingReputationFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /***
     * 为适配器设置列表项
     * @param items
     */
    public void setItems(List<GrowingPublicPraiseBean> items) {
        praiseOverrides.clear();
        this.items.clear();
        // Copies the elements, so later changes to the caller's list do not reach the adapter
        // until setItems is called again. A null argument throws from addAll.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GrowingPublicPraiseBean bean = items.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.main_growing_reputation_item, parent, false);
            GrowingPraiseViewHolder vh = new GrowingPraiseViewHolder();
            vh.avatarImage = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.authorText = (TextView) convertView.findViewById(R.id.tv_name);
            vh.timeText = (TextView) convertView.findViewById(R.id.tv_date);
            vh.contentImage = (ImageView) convertView.findViewById(R.id.iv_content);
            vh.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            vh.praiseButton = (ImageButton) convertView.findViewById(R.id.ib_praise);
            vh.praiseCountText = (TextView) convertView.findViewById(R.id.tv_count);

            // The content image is a square as wide as the screen less 16 dp. Its size is set once
            // when the row is inflated and kept when the view is reused.
            int width = AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 16);
            LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(width, width);
            vh.contentImage.setLayoutParams(imgLayoutParams);

            convertView.setTag(vh);

        }

        GrowingPraiseViewHolder vh = (GrowingPraiseViewHolder) convertView.getTag();

        PraiseTag tag = new PraiseTag();
        tag.countText = vh.praiseCountText;
        tag.commentId = bean.getComment_id();
        tag.position = position;
        vh.praiseButton.setTag(tag);
        vh.praiseButton.setOnClickListener(this);

        ImageDisplayHelper.displayImage2(bean.getAvatar_pic(), vh.avatarImage, R.drawable.default_praise_avatar);

        vh.authorText.setText(bean.getAuthor());

        vh.timeText.setText(bean.getTime());

        ImageDisplayHelper.displayImage2(bean.getImages(), vh.contentImage, R.drawable.default_image_334);

        vh.contentText.setText(bean.getComment());

        //是否点赞过
        if ("yes".equals(bean.getWhether())) {
            // This class only adds to praisedPositions. Once a position has shown as praised, it
            // stays praised for later binds, and for later lists set through setItems.
            praisedPositions.add(position);
        }

        if (praisedPositions.contains(position)) {
            vh.praiseButton.setImageResource(R.drawable.ic_after_praise);
        } else {
            vh.praiseButton.setImageResource(R.drawable.ic_before_praise);
        }

        if (praiseOverrides.containsKey(position)) {
            vh.praiseCountText.setText(praiseOverrides.get(position));
        } else {
            vh.praiseCountText.setText(bean.getPraise());
        }

        vh.contentImage.setTag(bean.getProduct_id());


        return convertView;
    }

    static class GrowingPraiseViewHolder {
        public ImageView avatarImage;
        public TextView authorText;
        public TextView timeText;
        public ImageView contentImage;
        public TextView contentText;
        public ImageButton praiseButton;
        public TextView praiseCountText;

    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        PraiseTag tag = (PraiseTag) v.getTag();

        switch (v.getId()) {
            case R.id.ib_praise:
                fragment.praiseComment(tag);
                break;
        }
    }
}
