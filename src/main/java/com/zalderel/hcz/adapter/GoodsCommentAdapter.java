/*
 * Lists product reviews with rating, author, date, text and up to two thumbnail images. Thumbnails
 * are sized from the screen width so that two fit side by side. Tapping the image strip opens the
 * large-image page with the review's full image list. Rows are inflated once and their views
 * cached in a holder kept in the view tag.
 */
package com.zalderel.hcz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ImageDisplayHelper;
import app.common.TimeFormatUtil;

import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.GoodsBigImageAct;
import com.zalderel.hcz.bean.GoodsDetailCommentBean;
import com.zalderel.hcz.bean.GoodsDetailImagesBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsCommentAdapter extends BaseAdapter {

	private Context context;
	private List<GoodsDetailCommentBean> comments;

	private LayoutInflater inflater;

	/**
	 * Side of each square thumbnail: (screen width - 40dp) / 2. On a 1080 px screen where 40dp is
	 * 120 px, that gives (1080 - 120) / 2 = 480.
	 */
	private int imageSize;

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	public GoodsCommentAdapter(Context context,
			List<GoodsDetailCommentBean> comments) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The context must be an Activity, since it is cast to read the screen width.
		imageSize = (AppUtils.getScreenWidth((Activity) context) - AppUtils
				.dpToPx(context, 40.0F)) / 2;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return this.comments != null ? this.comments.size() : 0;
	}

	public GoodsDetailCommentBean getComment(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			CommentViewHolder holder = new CommentViewHolder();
			// Inflated with no parent, so the root's layout parameters from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.goods_comment_list_item,
					null);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.rb_score);
			holder.authorText = (TextView) convertView
					.findViewById(R.id.tv_author);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.commentText = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.imagesLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_order_goods);
			// Keys 0 and 1 are the two thumbnail slots that loadCommentImages walks.
			holder.imageViews.put(0,
					convertView.findViewById(R.id.iv_confirm_order_goods1));
			holder.imageViews.put(1,
					convertView.findViewById(R.id.iv_confirm_order_goods2));
			convertView.setTag(holder);
		}
		CommentViewHolder holder = (CommentViewHolder) convertView.getTag();
		GoodsDetailCommentBean comment = getComment(position);
		List<GoodsDetailImagesBean> images = comment.getListCommentImage();
		// Null becomes an empty list, so the strip is hidden and the click listener never holds
		// null.
		if (images == null) {
			images = new ArrayList<GoodsDetailImagesBean>();
		}
		if(images.size() != 0) {
			holder.imagesLayout.setVisibility(View.VISIBLE);
			loadCommentImages(images, holder);
		}else {
			holder.imagesLayout.setVisibility(View.GONE);
		}
		
		// The score string must parse as an integer, or Integer.valueOf throws.
		holder.ratingBar.setProgress(Integer.valueOf(comment.getScore()));
		holder.authorText.setText(comment.getAuthor());
		// The time must be a numeric string; anything else makes parseLong throw.
		long time = Long.parseLong(comment.getTime());
		holder.timeText.setText(TimeFormatUtil.formatTimestamp(time, "yyyy-MM-dd"));
		holder.commentText.setText(comment.getComment());
		// A new listener per bind, carrying this review's images, so a recycled row opens the
		// right set.
		holder.imagesLayout.setOnClickListener(new CommentImageClickListener(
				images));
		return convertView;
	}

	public void loadCommentImages(List<GoodsDetailImagesBean> images,
			CommentViewHolder holder) {
		int imageCount = images.size();
		if (imageCount > 0) {
			// Fills the two slots in order. With one image the second slot is hidden; with three,
			// only the first two are shown.
			for (int i = 0; i < 2; i++) {
				ImageView imageView = (ImageView) holder.imageViews.get(i);
				if (i < imageCount) {
					imageView.setVisibility(View.VISIBLE);
					// Works only while the thumbnails are direct children of a LinearLayout, since
					// their params are cast to that type.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
					params.width = this.imageSize;
					params.height = this.imageSize;
					imageView.setLayoutParams(params);
					ImageDisplayHelper.displayImage2(images.get(i).getS_url(),
							imageView, R.drawable.default_image_140);
				} else {
					imageView.setVisibility(View.GONE);
				}
			}
		}
	}

	static class CommentViewHolder {
		RatingBar ratingBar;
		TextView authorText;
		TextView timeText;
		TextView commentText;
		LinearLayout imagesLayout;
		HashMap<Integer, View> imageViews = new HashMap<Integer, View>();
	}

	class CommentImageClickListener implements View.OnClickListener {

		List<GoodsDetailImagesBean> images;

		public CommentImageClickListener(List<GoodsDetailImagesBean> images) {
			this.images = images;
		}

		@Override
		public void onClick(View view) {
			NBSEventTrace.onClickEvent(view);
			Intent bigImageIntent = new Intent(context, GoodsBigImageAct.class);
			// The list's runtime type must be Serializable for this cast to succeed.
			bigImageIntent.putExtra("list", (Serializable) images);
			bigImageIntent.setClass(context, GoodsBigImageAct.class);
			context.startActivity(bigImageIntent);
		}

	}
}
