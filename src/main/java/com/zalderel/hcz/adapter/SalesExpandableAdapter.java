/*
 * Drives the expandable list of the sales page and has two groups. Both group views bind the same
 * shared layout: a seckill banner with a live countdown, milk-powder and diaper topic tiles, and
 * three VIP tiles. Group 0 shows the group-one part and has one child row per item of
 * groupOneGoods; group 1 shows the group-two part and has no children. Clicks on tiles reach
 * onClick, which starts an activity; clicks on child rows go to the ProductClickCallback. A
 * SeckillCountdown ticks once a second on a scheduler thread and posts the remaining time to a
 * Handler that writes the timer views, and at zero it calls the SeckillFinishedCallback. Call
 * stopSeckillCountdown when the list is torn down so the scheduler thread stops.
 */
package com.zalderel.hcz.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.GoodsBannerListAct;
import com.zalderel.hcz.activity.GoodsDetailsAct;
import com.zalderel.hcz.activity.SaleTopicAct;
import com.zalderel.hcz.activity.SeckillAct;
import com.zalderel.hcz.base.MyApplication;
import com.zalderel.hcz.bean.SalesGoodsBean;
import com.zalderel.hcz.fragment.BannerFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import app.common.AppUtils;
import app.common.ImageDisplayHelper;
import app.common.LogUtils;
import app.common.NetworkUtils;
import app.common.TimeFormatUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SalesExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Size of the milk-powder and diaper tiles, computed once in the constructor from the screen
	 * width; the seckill image size is derived from it as well.
	 */
	private int milkPowderWidth;
	private int milkPowderHeight;

	private List<SalesGoodsBean> groupOneGoods;// 一级分组中的商品
	private List<SalesGoodsBean> seckillGoods;
	private List<SalesGoodsBean> vipGoods;
	private List<SalesGoodsBean> groupTwoGoods;

	private int childImageWidth;
	private int childImageHeight;

	private int seckillImageWidth;
	private int seckillImageHeight;

	/**
	 * Timer views from the latest group-0 view. Each new SeckillCountdown keeps whichever views
	 * these fields point to when it is built.
	 */
	private TextView hourView;
	private TextView minuteView;
	private TextView secondView;

	private DecimalFormat priceFormat = new DecimalFormat("0.0");
	/**
	 * The single live countdown scheduler. startCountdown shuts down any earlier one before
	 * replacing it, and stopSeckillCountdown shuts it down.
	 */
	private ScheduledExecutorService scheduler;

	private ProductClickCallback productClickListener;
	private SeckillFinishedCallback seckillListener;
	/**
	 * True from startCountdown until the countdown reaches zero. New countdowns start only while
	 * it is false, so repeated group binds don't start one per bind.
	 */
	private boolean countingDown = false;

	public interface ProductClickCallback {
		public void onProductClick(SalesGoodsBean goods);
	}

	public interface SeckillFinishedCallback {
		public void onSeckillFinished();
	}

	/**
	 * A new listener is built on each child bind, so a recycled row reports the goods it shows
	 * now. It logs the statistics event, then forwards to the callback if one is set.
	 */
	class ProductClickListener implements View.OnClickListener {

		private SalesGoodsBean goods;

		public ProductClickListener(SalesGoodsBean goodsBean) {
			this.goods = goodsBean;
		}

		@Override
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			// baidu 1_Special_list
			StatService.onEvent(activity.getApplicationContext(), activity.getResources().getString(R.string.hcz_1_Special_list),
					activity.getResources().getString(R.string.hcz_1_Special_list_tag));
			if (getProductClickListener() != null) {
				getProductClickListener().onProductClick(goods);
			}
		}

	}

	static class ChildViewHolder {
		LinearLayout timeLayout;// 商品开始时间布局
		TextView startTimeView;
		TextView nameView;
		TextView discountView;
		ImageView productImage;
		LinearLayout productLayout;
	}

	/**
	 * Edge length of each square VIP tile: a third of what is left of the screen width after 90dp.
	 */
	private int phoneSalesSize;

	/**
	 * The lists are kept by reference, not copied.
	 */
	public SalesExpandableAdapter(Activity activity, List<SalesGoodsBean> groupOneGoods, List<SalesGoodsBean> groupTwoGoods, List<SalesGoodsBean> seckillGoods,
			List<SalesGoodsBean> vipGoods) {
		this.activity = activity;
		this.groupOneGoods = groupOneGoods;
		this.groupTwoGoods = groupTwoGoods;
		this.seckillGoods = seckillGoods;
		this.vipGoods = vipGoods;

		inflater = LayoutInflater.from(activity);
		int width = AppUtils.getScreenWidth(activity);
		// Example on a 1080px-wide screen: the topic tiles are 1080/2.25 = 480 wide by 480/2.1 =
		// 228 tall (truncated). The seckill image is 1080 − 480 = 600 wide and 2 × 228 = 456 tall.
		milkPowderWidth = (int) (width / 2.25);
		milkPowderHeight = (int) (milkPowderWidth / 2.1);

		// If 16dp is 48px on that screen, child images are 1032 wide and 1032/2.29 = 450 tall. If
		// 90dp is 270px, the VIP tiles are (1080 − 270)/3 = 270px square.
		childImageWidth = width - AppUtils.dpToPx(activity, 16.0F);
		childImageHeight = (int) (childImageWidth / 2.29);

		phoneSalesSize = (width - AppUtils.dpToPx(activity, 90.0F)) / 3;
		seckillImageHeight = milkPowderHeight * 2;
		seckillImageWidth = width - milkPowderWidth;

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getGoods(groupPosition, childPosition);
	}

	public boolean isCountingDown() {
		return countingDown;
	}

	/**
	 * Lets the owner clear the flag so the next getGroupView or startSeckillCountdown starts a
	 * fresh countdown. stopSeckillCountdown leaves the flag unchanged.
	 */
	public void setCountingDown(boolean countingDown) {
		this.countingDown = countingDown;
	}

	public void setSeckillListener(SeckillFinishedCallback seckillListener) {
		this.seckillListener = seckillListener;
	}

	public ProductClickCallback getProductClickListener() {
		return productClickListener;
	}

	public void setProductClickListener(ProductClickCallback productClickListener) {
		this.productClickListener = productClickListener;
	}

	/**
	 * Maps a group and child position to the list behind that group. Group 0 reads groupOneGoods;
	 * group 1 has no items, so it returns null. The list only ever asks for groups 0 and 1,
	 * because getGroupCount returns 2.
	 */
	public SalesGoodsBean getGoods(int groupPosition, int childPosition) {

		SalesGoodsBean goods = null;
		SalesGoodsBean seckillGoods;
		switch (groupPosition) {
		case 0:
			goods = groupOneGoods.get(childPosition);
			break;
		case 1:
			break;

		case 2:// 秒杀商品

			seckillGoods = this.seckillGoods.get(childPosition);

		case 3:// vip商品
			goods = vipGoods.get(childPosition);
			break;

		}

		return goods;
	}

	/**
	 * Child ids are positions within the group; hasStableIds returns false to match.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder childViewHolder;
		// A convertView handed back by the list was inflated here, so its tag is a
		// ChildViewHolder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_sale_item_child, null);
			childViewHolder = new ChildViewHolder();
			childViewHolder.productLayout = (LinearLayout) convertView.findViewById(R.id.product_layout);
			childViewHolder.productImage = (ImageView) convertView.findViewById(R.id.img_product);
			childViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_product_name);
			childViewHolder.discountView = (TextView) convertView.findViewById(R.id.tv_discount_num);
			childViewHolder.startTimeView = (TextView) convertView.findViewById(R.id.tv_start_time);
			childViewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// Everything below is bound on every call, so a recycled row gets this goods' listener,
		// time, name, discount and image.
		SalesGoodsBean goodsInfo = getGoods(groupPosition, childPosition);
		childViewHolder.productLayout.setOnClickListener(new ProductClickListener(goodsInfo));

		// Only flag "1" shows the time row, filled with to_time. Any other flag, null included,
		// hides it. Hiding it matters because a recycled row may have shown it before.
		if ("1".equals(goodsInfo.getFlag())) {// 显示开始时间
			childViewHolder.startTimeView.setText(goodsInfo.getTo_time());
			childViewHolder.timeLayout.setVisibility(View.VISIBLE);
		} else {
			childViewHolder.timeLayout.setVisibility(View.GONE);
		}
		childViewHolder.nameView.setText(goodsInfo.getName());

		try {
			// An empty rate shows "0.0". A non-numeric rate makes Float.valueOf throw, and the
			// view shows "0.0" too.
			if (!TextUtils.isEmpty(goodsInfo.getDiscount_rate())) {
				// Example: a rate of "8.56" parses to about 8.56 and prints as "8.6"; a rate of
				// "9" prints as "9.0".
				childViewHolder.discountView.setText(priceFormat.format(Float.valueOf(goodsInfo.getDiscount_rate())));
			} else
				childViewHolder.discountView.setText("0.0");
		} catch (Exception e) {
			childViewHolder.discountView.setText("0.0");
		}
		// The cast requires the image's parent in the row layout to be a RelativeLayout. The size
		// is set on every bind from the values computed in the constructor.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) childViewHolder.productImage.getLayoutParams();
		layoutParams.width = childImageWidth;
		layoutParams.height = childImageHeight;
		childViewHolder.productImage.setLayoutParams(layoutParams);
		ImageDisplayHelper.displayImage(goodsInfo.getApp_intro_image(), childViewHolder.productImage, R.drawable.default_image_720x300);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group 1 and any position without a case keep the count at 0.
		int count = 0;
		switch (groupPosition) {
		case 0:// 第一个分组
			count = groupOneGoods.size();
			break;
		case 1:// 第二个分组
			break;
		case 2:
			count = seckillGoods.size();
			break;
		case 3:// vip分组
			count = vipGoods.size();
			break;

		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	/**
	 * Group 0 shows the group-one layout with its child rows; group 1 shows only the group-two
	 * layout.
	 */
	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 未在倒计时且有秒杀商品时重新开始倒计时
	public void startSeckillCountdown() {
		// Counts down from the first seckill item's to_time into the timer views last captured by
		// getGroupView. Does nothing while a countdown runs or when seckillGoods is empty.
		if (!countingDown && seckillGoods.size() > 0) {
			new SeckillCountdown(hourView, minuteView, secondView, seckillGoods.get(0)).startCountdown();
		}
	}

	// 列表销毁时停止倒计时
	public void stopSeckillCountdown() {
		// shutdownNow stops the ticking task, though messages already queued to the Handler still
		// run. countingDown keeps its value.
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
	}

	class SeckillCountdown {
		private TextView hourView;
		private TextView minuteView;
		private TextView secondView;
		/**
		 * Seconds left, taken from to_time and decremented on the scheduler thread.
		 */
		private int remainingSeconds;
		private SalesGoodsBean goods;

		/**
		 * The Handler is created on the thread that builds the countdown, which is the UI thread
		 * when called from getGroupView, so handleMessage may touch views. what 1 carries the time
		 * text; any other value ends the countdown.
		 */
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String time = (String) msg.obj;
					// The split expects three colon-separated parts from
					// TimeFormatUtil.formatSecondsAsTime: hours, minutes and seconds, in that
					// order.
					String[] times = time.split(":");
					hourView.setText(times[0]);
					minuteView.setText(times[1]);
					secondView.setText(times[2]);
				} else {// 结束倒计时
					// Clearing the flag lets a later group bind or startSeckillCountdown start
					// again. shutdown stops the once-a-second task so it no longer posts zero
					// messages.
					countingDown = false;
					scheduler.shutdown();// 关闭
					if (seckillListener != null) {
						seckillListener.onSeckillFinished();
					}
				}
			};
		};

		public SeckillCountdown(TextView hourView, TextView minuteView, TextView secondView, SalesGoodsBean goodsBean) {
			this.hourView = hourView;
			this.minuteView = minuteView;
			this.secondView = secondView;
			this.goods = goodsBean;
			// to_time must be a decimal integer string of seconds, or Integer.valueOf throws
			// NumberFormatException. That happens before startCountdown, so countingDown stays as
			// it was.
			this.remainingSeconds = Integer.valueOf(goodsBean.getTo_time());
		}

		/**
		 * Sets the flag first, then replaces any earlier scheduler. The new task runs immediately
		 * and then with one second between runs.
		 */
		public synchronized void startCountdown() {
			countingDown = true;
			if (scheduler != null) {
				scheduler.shutdownNow();
			}
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.scheduleWithFixedDelay(new Runnable() {

				@Override
				public void run() {
					// Example with to_time "3": the first run, right away, posts 2, then 1 and 0 a
					// second apart. The fourth run finds 0 and posts what 0, which ends the
					// countdown. The count drops before posting, so the starting value itself is
					// never shown.
					int count = remainingSeconds;
					if (count > 0) {
						Message msg = new Message();
						count--;
						remainingSeconds = count;
						String time = TimeFormatUtil.formatSecondsAsTime(remainingSeconds);
						msg.what = 1;
						msg.obj = time;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}

				}
			}, 0, 1, TimeUnit.SECONDS);

		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// One layout serves both groups. The rest of the method rebinds every part and picks the
		// visible half at the end, so a view recycled across groups still comes out right.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_sale_item_group, null);
		}

		LinearLayout groupOneLayout = (LinearLayout) convertView.findViewById(R.id.group_one_layout);
		RelativeLayout groupOneSeckillLayout = (RelativeLayout) convertView.findViewById(R.id.group_one_layout_seckill);
		// Group 0's timer views are stored in fields so the next countdown writes into the views
		// currently on screen. Group 1 hides them, so its views are not kept.
		if (groupPosition == 0) {
			hourView = (TextView) convertView.findViewById(R.id.tv_seckill_hour);
			minuteView = (TextView) convertView.findViewById(R.id.tv_seckill_minute);
			secondView = (TextView) convertView.findViewById(R.id.tv_seckill_second);
		}

		// Starts the countdown on the first bind that has seckill goods; later binds skip it while
		// countingDown is true.
		if (!countingDown && seckillGoods.size() > 0) {
			new SeckillCountdown(hourView, minuteView, secondView, seckillGoods.get(0)).startCountdown();
		}
		ImageView seckillImageView = (ImageView) convertView.findViewById(R.id.iv_seckill_image);
		String seckillImage = "";
		// An image is loaded only when there is a seckill item; the size below is set either way.
		if (seckillGoods.size() > 0) {
			seckillImage = seckillGoods.get(0).getApp_intro_image();
			ImageDisplayHelper.displayImage(seckillImage, seckillImageView, R.drawable.default_image_400x300);
		}
		RelativeLayout.LayoutParams seckillImageLayoutParams = (RelativeLayout.LayoutParams) seckillImageView.getLayoutParams();
		seckillImageLayoutParams.width = seckillImageWidth;
		seckillImageLayoutParams.height = seckillImageHeight;
		seckillImageView.setLayoutParams(seckillImageLayoutParams);
		// Tags 0, 1 and 2 are the indexes onClick uses into vipGoods for these three tiles.
		ImageView phoneSales1Button = (ImageView) convertView.findViewById(R.id.btn_phone_sales1);
		TextView nameView1 = (TextView) convertView.findViewById(R.id.tv_phonesale1);
		phoneSales1Button.setTag(0);

		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) phoneSales1Button.getLayoutParams();

		layoutParams1.width = phoneSalesSize;
		layoutParams1.height = phoneSalesSize;
		phoneSales1Button.setLayoutParams(layoutParams1);

		ImageView phoneSales2Button = (ImageView) convertView.findViewById(R.id.btn_phone_sales2);
		TextView nameView2 = (TextView) convertView.findViewById(R.id.tv_phonesale2);
		phoneSales2Button.setTag(1);
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) phoneSales2Button.getLayoutParams();
		layoutParams2.width = phoneSalesSize;
		layoutParams2.height = phoneSalesSize;
		phoneSales2Button.setLayoutParams(layoutParams2);

		ImageView phoneSales3Button = (ImageView) convertView.findViewById(R.id.btn_phone_sales3);
		TextView nameView3 = (TextView) convertView.findViewById(R.id.tv_phonesale3);
		phoneSales3Button.setTag(2);
		LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) phoneSales3Button.getLayoutParams();
		layoutParams3.width = phoneSalesSize;
		layoutParams3.height = phoneSalesSize;
		phoneSales3Button.setLayoutParams(layoutParams3);
		LogUtils.info(">>>>>>>>>>>>>>>.phonevipGoodsList", String.valueOf(vipGoods.size()));
		// Fills the three VIP tiles in order from as many vipGoods items as there are. Tiles
		// without an item get an empty url with the placeholder resource and a blank name. For
		// example, two items fill tiles one and two and blank tile three.
		if (vipGoods.size() > 0) {
			SalesGoodsBean goods1 = vipGoods.get(0);
			ImageDisplayHelper.displayImage(goods1.getApp_intro_image(), phoneSales1Button, R.drawable.default_image_180);
			nameView1.setText(goods1.getName());

			if (vipGoods.size() > 1) {
				SalesGoodsBean goods2 = vipGoods.get(1);
				ImageDisplayHelper.displayImage(goods2.getApp_intro_image(), phoneSales2Button, R.drawable.default_image_180);
				nameView2.setText(goods2.getName());

				if (vipGoods.size() > 2) {
					SalesGoodsBean goods3 = vipGoods.get(2);
					ImageDisplayHelper.displayImage(goods3.getApp_intro_image(), phoneSales3Button, R.drawable.default_image_180);
					nameView3.setText(goods3.getName());
				} else {
					ImageDisplayHelper.displayImage("", phoneSales3Button, R.drawable.default_image_180);
					nameView3.setText("");
				}
			} else {
				ImageDisplayHelper.displayImage("", phoneSales2Button, R.drawable.default_image_180);
				nameView2.setText("");
				ImageDisplayHelper.displayImage("", phoneSales3Button, R.drawable.default_image_180);
				nameView3.setText("");
			}
		} else {
			ImageDisplayHelper.displayImage("", phoneSales1Button, R.drawable.default_image_180);
			nameView1.setText("");
			ImageDisplayHelper.displayImage("", phoneSales2Button, R.drawable.default_image_180);
			nameView2.setText("");
			ImageDisplayHelper.displayImage("", phoneSales3Button, R.drawable.default_image_180);
			nameView3.setText("");
		}
		// The adapter itself handles these clicks; onClick tells them apart by view id.
		phoneSales1Button.setOnClickListener(this);
		phoneSales2Button.setOnClickListener(this);
		phoneSales3Button.setOnClickListener(this);
		ImageView milkPowderButton = (ImageView) convertView.findViewById(R.id.btn_milk_powder);
		LinearLayout.LayoutParams milkPowderLayoutParams = (LinearLayout.LayoutParams) milkPowderButton.getLayoutParams();
		milkPowderLayoutParams.width = milkPowderWidth;
		milkPowderLayoutParams.height = milkPowderHeight;
		milkPowderButton.setLayoutParams(milkPowderLayoutParams);
		milkPowderButton.setOnClickListener(this);

		ImageView paperDiaperButton = (ImageView) convertView.findViewById(R.id.btn_paper_diaper);
		LinearLayout.LayoutParams paperDiaperLayoutParams = (LinearLayout.LayoutParams) paperDiaperButton.getLayoutParams();
		paperDiaperLayoutParams.width = milkPowderWidth;
		paperDiaperLayoutParams.height = milkPowderHeight;
		paperDiaperButton.setLayoutParams(paperDiaperLayoutParams);
		paperDiaperButton.setOnClickListener(this);

		groupOneSeckillLayout.setOnClickListener(this);
		LinearLayout groupTwoView;
		groupTwoView = (LinearLayout) convertView.findViewById(R.id.group_two_layout);
		// Group 0 shows the group-one layout and hides the group-two one; group 1 does the
		// reverse.
		if (groupPosition == 0) {
			groupOneLayout.setVisibility(View.VISIBLE);
			groupTwoView.setVisibility(View.GONE);
		} else {
			groupOneLayout.setVisibility(View.GONE);
			groupTwoView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Children are not selectable; their clicks arrive through the listener set on productLayout.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public void onClick(View v) {

		NBSEventTrace.onClickEvent(v);
		Intent intent = null;
		// Each branch logs its statistics event, then builds an intent or shows a toast. The
		// activity is started once, at the end, and only if an intent was built.
		switch (v.getId()) {
		case R.id.group_one_layout_seckill:
			// baidu 1_PalmSpike_list
			StatService.onEvent(activity.getApplicationContext(), activity.getResources().getString(R.string.hcz_1_PalmSpike_list), activity
					.getResources().getString(R.string.hcz_1_PalmSpike_list_tag));
			// Opens the seckill screen with the first seckill item's sc_id and flag "3". If there
			// is no item or no sc_id, the toast says the network is weak when offline, and
			// otherwise that the seckill session is not listed yet.
			if (seckillGoods != null && seckillGoods.size() > 0 && seckillGoods.get(0) != null) {

				if (seckillGoods.get(0).getSc_id() != null) {
					intent = new Intent(activity, SeckillAct.class);
					intent.putExtra("sc_id", seckillGoods.get(0).getSc_id());
					intent.putExtra(GoodsBannerListAct.flagExtraKey, "3");
				} else {
					if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext)) {
						Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(activity, "秒杀专场未上架", Toast.LENGTH_SHORT).show();

				}
			} else {
				if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext)) {
					Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(activity, "秒杀专场未上架", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_milk_powder:
			// baidu
			StatService.onEvent(activity.getApplicationContext(), activity.getResources().getString(R.string.hcz_1_PowdereMilk_list), activity
					.getResources().getString(R.string.hcz_1_PowdereMilk_list_tag));
			// Both topic tiles open SaleTopicAct and differ only in title and MainType: "1" for
			// milk powder, "2" for diapers.
			intent = new Intent(activity, SaleTopicAct.class);
			intent.putExtra("title", "奶粉专场");
			intent.putExtra("MainType", "1");
			break;
		case R.id.btn_paper_diaper:
			// baidu
			StatService.onEvent(activity.getApplicationContext(), activity.getResources().getString(R.string.hcz_1_Diapers_list), activity
					.getResources().getString(R.string.hcz_1_Diapers_list_tag));
			intent = new Intent(activity, SaleTopicAct.class);
			intent.putExtra("title", "纸尿裤专场");
			intent.putExtra("MainType", "2");
			break;
		case R.id.btn_phone_sales1:
		case R.id.btn_phone_sales2:
		case R.id.btn_phone_sales3:
			// baidu
			StatService.onEvent(activity.getApplicationContext(), activity.getResources().getString(R.string.hcz_1_Exclusive_list), activity
					.getResources().getString(R.string.hcz_1_Exclusive_list_tag));
			// The tag set in getGroupView gives the tile's index. If vipGoods has no item at that
			// index, the same offline or not-listed toast appears.
			int index = (Integer) v.getTag();
			if (vipGoods.size() > index) {

				SalesGoodsBean goodsBean = vipGoods.get(index);
				// A "single" item opens product details by product_id. Any other type, null
				// included, opens the banner list for its sc_id, with the item name as title and
				// flag "4".
				if ("single".equals(goodsBean.getMaintenance_type())) {
					intent = new Intent();
					intent.setClass(activity, GoodsDetailsAct.class);
					intent.putExtra("product_id", goodsBean.getProduct_id());
				} else {
					intent = new Intent(activity, GoodsBannerListAct.class);
					intent.putExtra("sc_id", goodsBean.getSc_id());
					intent.putExtra(BannerFragment.TITLE_EXTRA, goodsBean.getName());
					intent.putExtra(GoodsBannerListAct.flagExtraKey, "4");
				}
			} else {
				if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext)) {
					Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(activity, "专场未上架", Toast.LENGTH_SHORT).show();
			}

			break;

		}
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

}
