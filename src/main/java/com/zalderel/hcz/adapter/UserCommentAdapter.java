/*
 * Shows UserCommentBean entries as rows with a goods image, a name and a comment button. The
 * button is disabled and restyled for entries whose is_comments value equals "1". setComments
 * copies the given entries into the adapter's own list and redraws. Clicking an enabled button
 * opens PubGoodsCommentAct with the order, product and goods ids of the entry stored in the
 * button's tag.
 */
package com.zalderel.hcz.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.PubGoodsCommentAct;
import com.zalderel.hcz.bean.UserCommentBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import app.common.ImageDisplayHelper;

import java.util.ArrayList;
import java.util.List;

public class UserCommentAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * The is_comments value that marks an entry as already commented.
	 */
	private final static String COMMENTED_FLAG = "1";
	/**
	 * Assigned only here and refilled in place by setComments, so the adapter never holds the
	 * caller's list.
	 */
	private List<UserCommentBean> comments = new ArrayList<UserCommentBean>();
	private Activity activity;
	
	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	public UserCommentAdapter(Activity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * The list must not be null; its entries are copied, so the caller's later changes to it do
	 * not show until the next call.
	 */
	public void setComments(List<UserCommentBean> list) {
		this.comments.clear();
		this.comments.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (comments == null ? 0 : comments.size());
	}

	public UserCommentBean getComment(int index) {
		return comments.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserCommentBean comment = getComment(position);	
		CommentHolder holder;
		// The holder is created with a new view and otherwise read back from the recycled view's
		// tag.
		if (convertView == null){
			holder = new CommentHolder();
			convertView = View.inflate(activity, R.layout.user_comment_item, null);
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_user_comment_goods_image);
			holder.goodsNameText = (TextView) convertView.findViewById(R.id.tv_user_comment_goods_name);
			holder.commentButton = (Button) convertView.findViewById(R.id.btn_user_comment);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder)convertView.getTag();
		}
		String url = comment.getUrl();
		// An empty url skips image loading and shows the default image.
		if(!TextUtils.isEmpty(url)){
			ImageDisplayHelper.displayImage2(url, holder.goodsImage, R.drawable.default_image_160);
		} else {
			holder.goodsImage.setImageResource(R.drawable.default_image_160);
		}
		
		holder.goodsNameText.setText(comment.getName());
		// Both branches set enabled state, text, text color and background, because a recycled
		// button keeps the last row's styling.
		if (COMMENTED_FLAG.equals(comment.getIs_comments())) {
			holder.commentButton.setEnabled(false);
			holder.commentButton.setText(activity.getString(R.string.user_commented));
			holder.commentButton.setTextColor(activity.getResources().getColor(R.color.c_999999));
			holder.commentButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.bt_c_u_selector));
		} else {
			holder.commentButton.setEnabled(true);
			holder.commentButton.setText(activity.getString(R.string.user_comment));
			holder.commentButton.setTextColor(activity.getResources().getColor(R.color.white));
			holder.commentButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.bt_login_selector));
		}
		// The tag carries the entry to onClick, so each bind must refresh it for the row now
		// shown.
		holder.commentButton.setOnClickListener(this);
		holder.commentButton.setTag(comment);
		holder.goodsImage.setTag(comment);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		UserCommentBean tag = (UserCommentBean)v.getTag();
		// Views without an entry in their tag are ignored, and only the comment button's id starts
		// the comment screen.
		if (tag != null) {
			switch (v.getId()) {
			case R.id.btn_user_comment:
				Intent intent = new Intent(activity, PubGoodsCommentAct.class);
				intent.putExtra("order_id", tag.getOrder_id());
				intent.putExtra("product_id", tag.getProduct_id());
				intent.putExtra("goods_id", tag.getGoods_id());
				activity.startActivity(intent);
				break;
			}
		}
	}
	
	class CommentHolder {
		ImageView goodsImage;
		TextView goodsNameText;
		Button commentButton;
	}
}
