/*
 * Shows flash-sale goods on three pager pages, for ended, on-sale and upcoming sessions, with a
 * tab header and pull-to-refresh for each. A tab click or a pull sets currentTab, and then
 * requestList asks SeckillApi for that tab's flag. response fills the single shared seckillItems
 * list only when the reply's extra matches currentTab, refreshes all three adapters and passes the
 * time data to showTimes. showTimes restarts a background countdown whose ticks post to mHandler,
 * which updates the on-sale time label each second and reloads the on-sale tab once the count
 * reaches zero. The countdown string is shared between that thread and the main thread under the
 * activity's own lock.
 */
package com.zalderel.hcz.activity;

import app.api.SeckillApi;

import app.common.LogUtils;
import app.common.TimeFormatUtil;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.SeckillAdapter;
import com.zalderel.hcz.adapter.MyCouponPagerAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.SeckillBean;
import com.zalderel.hcz.bean.SeckilltotimeBean;
import com.zalderel.hcz.widget.ListLoadHelper;
import com.zalderel.hcz.widget.PullToRefreshView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SeckillAct extends BaseAct implements View.OnClickListener {

	private SeckillAdapter overAdapter;//已结束场adapter
	private ListView overList;//已结束场listview
	private SeckillAdapter goToAdapter;//即将开始场adapter
	private ListView goToList;//即将开始场listview
	private SeckillAdapter seckillingAdapter;//秒杀中adapter
	private ListView seckillingList;//秒杀中listview
	private View overPage, seckillingPage, goToPage;
	private LinearLayout overLayout, seckillingLayout, goToSeckillLayout;
	private View overLine, seckillingLine, goToSeckillLine;
	private TextView overText, seckillingText, goToSeckillText;
	private TextView overTime, seckillingTime, goToSeckillTime;
	private TextView overEmptyText, seckillingEmptyText, goToEmptyText;
	/**
	 * Pages in pager order: ended at 0, on-sale at 1, upcoming at 2. The tab clicks in onClick
	 * rely on these indexes.
	 */
	private List<View> pages = new ArrayList<View>();
	private MyCouponPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * One list backs all three adapters, so it holds only the current tab's goods. It is cleared
	 * and refilled on each tab change and on each accepted reply.
	 */
	private List<SeckillBean> seckillItems = new ArrayList<SeckillBean>(); //秒杀商品
	private ImageButton backButton;
	private TextView titleText;
	private PullToRefreshView overRefresh, seckillingRefresh, goToRefresh;
	/**
	 * Replaced by each startCountdown call and shut down in finish and onDestroy.
	 */
	private ScheduledExecutorService service;
	/**
	 * Seconds left in the on-sale session, as a decimal string. showTimes and the countdown thread
	 * write it while holding the activity's lock.
	 */
	private String remainingSeconds = "";
	private ImageView toTopButton;//返回顶部
	private SeckilltotimeBean timeInfo = new SeckilltotimeBean();
	/**
	 * True until the first accepted on-sale reply has moved the pager to its middle page.
	 */
	private boolean isFirstPage = true;
	/**
	 * The same strings are sent as the request flag and compared against the reply's extra in
	 * response.
	 */
	public static final String STATUS_OVER = "1";
	public static final String STATUS_ON = "2";
	public static final String STATUS_TO_START = "3";

	/**
	 * Holds one of the STATUS_ constants.
	 */
	private String currentTab = SeckillAct.STATUS_ON;

	@SuppressLint("HandlerLeak")
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String leftTime = TimeFormatUtil.formatLeftTime(Integer.valueOf(remainingSeconds));
				seckillingTime.setText(leftTime);
			} else {
				showLoading();
				loadData(SeckillAct.STATUS_ON);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seckill_act);
		setupActivity(true);
		initViews();
		initTitleBar();
	}

	/**
	 * 初始化组件
	 */
	private void initViews(){
		//已结束标签
		overLayout = (LinearLayout)findViewById(R.id.ll_seckill_over);
		overText = (TextView)findViewById(R.id.tv_seckill_over);
		overTime = (TextView)findViewById(R.id.tv_time_seckill_over);
		overLine = findViewById(R.id.v_seckill_over);
		overLayout.setOnClickListener(this);

		//秒杀中标签
		seckillingLayout = (LinearLayout)findViewById(R.id.ll_seckilling);
		seckillingText = (TextView)findViewById(R.id.tv_seckilling);
		seckillingTime = (TextView)findViewById(R.id.tv_time_seckilling);//秒杀中时间
		seckillingLine = findViewById(R.id.v_seckilling);
		seckillingLayout.setOnClickListener(this);

		//即将开始标签
		goToSeckillLayout = (LinearLayout)findViewById(R.id.ll_go_to_seckill);
		goToSeckillText = (TextView)findViewById(R.id.tv_go_to_seckill);
		goToSeckillTime = (TextView)findViewById(R.id.tv_time_go_to_seckill);
		goToSeckillLine = findViewById(R.id.v_go_to_seckill);
		goToSeckillLayout.setOnClickListener(this);

		//秒杀商品列表
		overPage = LayoutInflater.from(this).inflate(R.layout.seckill_frg, null);
		seckillingPage = LayoutInflater.from(this).inflate(R.layout.seckill_frg, null);
		goToPage = LayoutInflater.from(this).inflate(R.layout.seckill_frg, null);
		overEmptyText = (TextView)overPage.findViewById(R.id.tv_empty);
		seckillingEmptyText = (TextView)seckillingPage.findViewById(R.id.tv_empty);
		goToEmptyText = (TextView)goToPage.findViewById(R.id.tv_empty);
		pages.add(overPage);
		pages.add(seckillingPage);
		pages.add(goToPage);

		overList = (ListView)overPage.findViewById(R.id.lv_seckill);
		seckillingList = (ListView)seckillingPage.findViewById(R.id.lv_seckill);
		goToList = (ListView)goToPage.findViewById(R.id.lv_seckill);

		overList.setOnScrollListener(scrollListener);
		seckillingList.setOnScrollListener(scrollListener);
		goToList.setOnScrollListener(scrollListener);
		toTopButton = (ImageView) findViewById(R.id.to_top2);

		//下拉刷新：
		overRefresh = (PullToRefreshView)overPage.findViewById(R.id.pull_to_refresh);
		seckillingRefresh =(PullToRefreshView)seckillingPage.findViewById(R.id.pull_to_refresh);
		goToRefresh = (PullToRefreshView)goToPage.findViewById(R.id.pull_to_refresh);
		setupRefresh(overRefresh);
		setupRefresh(seckillingRefresh);
		setupRefresh(goToRefresh);

		//适配数据
		pagerAdapter = new MyCouponPagerAdapter(this, pages);
		viewPager = (ViewPager)findViewById(R.id.vp_seckill);
		updateTabs(false, true, false);
		// The pager gets its adapter only after this line, so response selects page 1 again on the
		// first on-sale reply.
		viewPager.setCurrentItem(1); // 默认加载进行中
		viewPager.setAdapter(pagerAdapter);
		viewPager.setEnabled(false);//无法拖动

		//返回事件
		backButton = (ImageButton)findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		titleText = (TextView)findViewById(R.id.tv_head_title);
		titleText.setText(getResources().getString(R.string.seckill));
		// The first load uses the on-sale flag, which matches currentTab's initial value.
		loadData(SeckillAct.STATUS_ON);
	}

	/**
	 * Starts a single-thread scheduler that ticks at once and then one second after each tick
	 * finishes. A tick with a positive count lowers it by one and posts what 1. A count of zero or
	 * less posts what 0. For example, starting from "3" the first three ticks post 1 and leave
	 * "0", and the fourth tick posts 0. Any earlier scheduler is shut down first.
	 */
	public void startCountdown() {
		if (service != null) {
			service.shutdownNow();
		}
		service = Executors.newSingleThreadScheduledExecutor();
		service.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				// Only reached after showTimes has stored a non-empty to_time. A tick of a countdown
				// already replaced (its thread interrupted by shutdownNow) leaves the new count alone.
				synchronized (SeckillAct.this) {
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					// A to_time that is not a whole number throws NumberFormatException here, and
					// the scheduled task then runs no further ticks.
					long time = Integer.valueOf(remainingSeconds);
					if (time > 0){
						Message message = new Message();
						time--;
						remainingSeconds = String.valueOf(time);
						message.what = 1;
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						message.what = 0;// 结束
						mHandler.sendMessage(message);
					}
				}
			}
		}, 0, 1, TimeUnit.SECONDS);// 定时
	}

	@Override
	public void finish() {
		if (service != null) {
			service.shutdownNow();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Also when the screen goes without finish, e.g. when the phone is turned.
		if (service != null) {
			service.shutdownNow();
		}
		super.onDestroy();
	}

	private void loadData(String flag){
		requestList(flag);
	}

	@Override
	public void response(ResponseMessage msg) {
		dismissLoading();
		if ("getperlist".equals(msg.getAction())) {
			completeRefresh();
			if ("1".equals(msg.getCode())){
				SeckilltotimeBean timeBean = (SeckilltotimeBean)msg.getData();
				// The extra names the tab the reply is for. When that tab is no longer current,
				// the list is left alone, so a late answer for a tab the user has left cannot fill
				// the page now shown. The time labels are still updated from that reply.
				if(msg.getExtra().equals("1")){
					if("1".equals(currentTab)){
						//已结束:
						if(null != seckillItems && seckillItems.size() > 0){
							seckillItems.clear();
						}
						if(null != timeBean.getMs() && timeBean.getMs().size() > 0){
							overEmptyText.setVisibility(View.GONE);
							seckillItems.addAll(timeBean.getMs());
							if(null == overAdapter){
								overAdapter = new SeckillAdapter(this, seckillItems, STATUS_OVER);
								overList.setAdapter(overAdapter);
							}else{
								overAdapter.notifyDataSetChanged();
							}
						}else{
							overEmptyText.setVisibility(View.VISIBLE);
							if(null == overAdapter){
								overAdapter = new SeckillAdapter(this, seckillItems, STATUS_OVER);
								overList.setAdapter(overAdapter);
							}else{
								overAdapter.notifyDataSetChanged();
							}
						}
					}
				}else if(msg.getExtra().equals("2")){
					if("2".equals(currentTab)){
						//秒杀中
						if(isFirstPage){
							viewPager.setCurrentItem(1);//默认进行中
							isFirstPage = false;
						}
						if(null != seckillItems && seckillItems.size() > 0){
							seckillItems.clear();
						}
						if(null !=timeBean.getMs() && timeBean.getMs().size() >0){
							seckillingEmptyText.setVisibility(View.GONE);
							seckillItems.addAll(timeBean.getMs());
							if(null == seckillingAdapter){
								seckillingAdapter = new SeckillAdapter(this, seckillItems, STATUS_ON);
								seckillingList.setAdapter(seckillingAdapter);
							}else{
								seckillingAdapter.notifyDataSetChanged();
							}
						}else{
							seckillingEmptyText.setVisibility(View.VISIBLE);
							if(null == seckillingAdapter){
								seckillingAdapter = new SeckillAdapter(this, seckillItems, STATUS_ON);
								seckillingList.setAdapter(seckillingAdapter);
							}else{
								seckillingAdapter.notifyDataSetChanged();
							}
						}
					}
				}else if(msg.getExtra().equals("3")){
					if("3".equals(currentTab)){
						//即将开始
						if(null != seckillItems && seckillItems.size() > 0){
							seckillItems.clear();
						}
						if(null != timeBean.getMs() && timeBean.getMs().size() > 0){
							goToEmptyText.setVisibility(View.GONE);
							seckillItems.addAll(timeBean.getMs());
							if(null == goToAdapter){
								goToAdapter = new SeckillAdapter(this, seckillItems, STATUS_TO_START);
								goToList.setAdapter(goToAdapter);
							}else{
								goToAdapter.notifyDataSetChanged();
							}
						}else{
							goToEmptyText.setVisibility(View.VISIBLE);
							if(null == goToAdapter){
								goToAdapter = new SeckillAdapter(this, seckillItems, STATUS_TO_START);
								goToList.setAdapter(goToAdapter);
							}else{
								goToAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				// The shared list may have been refilled above for one tab.
				notifyAllLists();
				// Runs for every successful reply, whatever its tab, so the countdown restarts
				// from each reply's to_time.
				showTimes(timeBean);
			}
		}
	}

	private void requestList(String flag){
		// LinkedHashMap keeps the parameters in insertion order.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("flag", flag);
		// The callback is set again before each call so that the reply reaches this activity's
		// response.
		SeckillApi.setCallback(this);
		// The flag is passed again as the last argument, and response compares the reply's extra
		// against the same STATUS_ values.
		SeckillApi.loadSeckillTime(params, "getperlist", flag);
	}

	/**
	 * Only the header pull is used. The footer is disabled; if its listener still fires, it
	 * disables the footer again and ends that refresh at once. A header pull reloads whichever tab
	 * is current, and response ends the pull through completeRefresh.
	 */
	protected void setupRefresh(PullToRefreshView pullToRefresh) {
		pullToRefresh.disableFooter();
		pullToRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				view.disableFooter();
				view.onFooterRefreshComplete();
			}
		});
		pullToRefresh.enableHeader();
		pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) { // 下拉刷新事件监听器
				showLoading();
				loadData(currentTab);
			}
		});
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch(v.getId()){
			case R.id.ib_back:
				finish();
				break;
			case R.id.ll_seckill_over://已结束
				// A click on the tab already shown does nothing. Otherwise currentTab is set
				// before the request so that response accepts the reply. The shared list is
				// emptied first so the old tab's goods do not show on the new page while it loads.
				if(!STATUS_OVER.equals(currentTab)){
					currentTab = STATUS_OVER;
					updateTabs(true, false, false);
					viewPager.setCurrentItem(0);
					refreshCurrentList();
					showLoading();
					loadData(STATUS_OVER);
					toTopButton.setVisibility(View.GONE);
				}
				break;
			case R.id.ll_seckilling://秒杀中
				// Same steps as the ended tab, here for page 1 and the on-sale flag.
				if(!STATUS_ON.equals(currentTab)){
					currentTab = STATUS_ON;
					updateTabs(false, true, false);
					viewPager.setCurrentItem(1);
					refreshCurrentList();
					showLoading();
					loadData(STATUS_ON);
					toTopButton.setVisibility(View.GONE);
				}
				break;
			case R.id.ll_go_to_seckill://即将开始
				// Same steps as the ended tab, here for page 2 and the upcoming flag.
				if(!STATUS_TO_START.equals(currentTab)){
					currentTab = STATUS_TO_START;
					updateTabs(false, false, true);
					viewPager.setCurrentItem(2);
					refreshCurrentList();
					showLoading();
					loadData(STATUS_TO_START);
					toTopButton.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * A reply does not say which view was pulled, so all three headers are ended.
	 */
	private void completeRefresh(){
		if(null != goToRefresh){
			goToRefresh.onHeaderRefreshComplete();
		}
		if(null != seckillingRefresh){
			seckillingRefresh.onHeaderRefreshComplete();
		}
		if(null != overRefresh){
			overRefresh.onHeaderRefreshComplete();
		}
	}

	/**
	 * Empties the shared list and refreshes every adapter, since all three hold the same list.
	 */
	private void refreshCurrentList(){
		if(null != seckillItems && seckillItems.size() > 0){
			seckillItems.clear();
		}
		notifyAllLists();
	}

	/**
	 * A list view whose adapter changed without notice throws on its next layout, and the pager
	 * keeps the other tabs' pages alive.
	 */
	private void notifyAllLists(){
		if(null !=overAdapter){
			overAdapter.notifyDataSetChanged();
		}
		if(null != seckillingAdapter){
			seckillingAdapter.notifyDataSetChanged();
		}
		if(null != goToAdapter){
			goToAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示时间
	 */
	private void showTimes(SeckilltotimeBean timeBean){
		String overTimeStr = timeBean.getTo_time_js();
		String seckillingTimeStr = timeBean.getTo_time_jj();

		LogUtils.debug("timeBean", timeBean.getTo_time());
		if(!TextUtils.isEmpty(timeBean.getTo_time())){
			synchronized (this) {
				remainingSeconds = timeBean.getTo_time();
				startCountdown();
			}
		}

		//已结束
		if(null != overTimeStr && !overTimeStr.equals("null")){
			overTime.setText(overTimeStr);
		}else{
			overTime.setText(getResources().getString(R.string.seckill_over));
		}
		//即将开始
		if(null != seckillingTimeStr && !seckillingTimeStr.equals("null")){
			goToSeckillTime.setText(seckillingTimeStr+"10:00");
		}else{
			goToSeckillTime.setText(getResources().getString(R.string.seckill_go_to));
		}
	}

	@Override
	protected void onBaseReady() {
		super.onBaseReady();
	}

	/**
	 * Styles the three tab headers. The callers pass true for one tab only.
	 */
	private void updateTabs(boolean overTab, boolean seckillingTab, boolean goToSeckill){
		updateTabStyle(overTab, overLayout, overText, overLine);
		updateTabStyle(seckillingTab, seckillingLayout, seckillingText, seckillingLine);
		updateTabStyle(goToSeckill, goToSeckillLayout, goToSeckillText, goToSeckillLine);
	}

	/**
	 * A selected tab gets a white background with accent-colored text and underline; the others
	 * get gray tones.
	 */
	private void updateTabStyle(boolean selected, LinearLayout tabLayout, TextView tabText, View tabLine){
		if(selected){
			tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
			tabText.setTextColor(getResources().getColor(R.color.c_ed145b));
			tabLine.setBackgroundColor(getResources().getColor(R.color.c_ed145b));
		}else{
			tabLayout.setBackgroundColor(getResources().getColor(R.color.c_f8f8f8));
			tabText.setTextColor(getResources().getColor(R.color.c_2f2f2f));
			tabLine.setBackgroundColor(getResources().getColor(R.color.c_e3e3e3));
		}
	}

	@Override
	protected void initTitleBar() {
		setListReadyCallback(new ListLoadHelper.ListReadyCallback(){
			@Override
			public void onReady() {
				if(currentTab.equals(STATUS_OVER)){
					bindListView(overList);
				}else if(currentTab.equals(STATUS_ON)){
					bindListView(seckillingList);
				}else if(currentTab.equals(STATUS_TO_START)){
					bindListView(goToList);
				}
			}
		});
	}
}
