/*
 * Shows one product's detail screen. onCreate reads a product id from the launching intent and
 * sends a fetch tagged "goods_info"; when response() gets a successful reply it stores the bean in
 * goodsDetail, and bindGoodsDetail() fills the image pager, prices, promo card, spec and model
 * grids, reviews and intro HTML. Every server reply comes back through response() and is told
 * apart by the action tag added to requestTags before the request. Picking another specification
 * or in-stock model replaces productId and fetches again, so goodsDetail and the views are rebuilt
 * each time. A one-second scheduled task drives the flash-sale countdown through timeHandler, pull
 * gestures flip between a summary page and an intro page, and a successful cart add ends with an
 * icon flying to the cart badge.
 */
package com.zalderel.hcz.activity;

import app.api.GoodsApi;
import app.common.AppConstants;
import app.common.AppDatabaseHelper;
import app.common.AppUtils;
import app.common.LogUtils;
import app.common.TimeFormatUtil;
import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.GoodsDetailImageAdapter;
import com.zalderel.hcz.adapter.GoodsNormsAdapter;
import com.zalderel.hcz.adapter.GoodsSpecificationAdapter;
import com.zalderel.hcz.base.MainService;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalderel.hcz.bean.GoodsDetailBean;
import com.zalderel.hcz.bean.GoodsDetailCommentBean;
import com.zalderel.hcz.bean.GoodsDetailComplexBean;
import com.zalderel.hcz.bean.GoodsDetailImagesBean;
import com.zalderel.hcz.bean.GoodsDetailNormsBean;
import com.zalderel.hcz.widget.AdvancedScrollView;
import com.zalderel.hcz.widget.GoodsDetailPullToRefreshView;
import com.zalderel.hcz.widget.MoneyTextView;
import com.zalderel.hcz.widget.NoScrollGridView;
import com.mato.sdk.proxy.Proxy;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 商品详情页面
 */
public class GoodsDetailsAct extends ShareAct implements View.OnClickListener,
		AdvancedScrollView.OnScrollPositionListener {
	public static final String TAG = "GoodsDetailsAct";
	/**
	 * Product id currently shown: it comes from the intent extra and is replaced when a spec or
	 * model is picked. The product fetch, the cart add and the favourite-state lookup all send it.
	 */
	private String productId;
	/**
	 * Null until the first successful "goods_info" reply. The collect and share clicks check for
	 * null; the countdown, cart, pull and favourite paths read it directly.
	 */
	private GoodsDetailBean goodsDetail;

	private AdvancedScrollView scrollView;
	private RelativeLayout scrollChild;

	/**
	 * Image list of the current bean; bindGoodsDetail hands it to a new GoodsDetailImageAdapter on
	 * each bind.
	 */
	private List<GoodsDetailImagesBean> imageList;
	private GoodsDetailImageAdapter imageAdapter;

	private ViewPager productPager;
	private LinearLayout pagerLayout;
	private TextView pagerCurrent;
	private TextView pagerTotal;

	private TextView nameView;
	private TextView briefView;
	private MoneyTextView priceView;
	private MoneyTextView originalPriceView;
	private TextView discountView;
	private TextView timeView;
	private LinearLayout timeContainer;
	private RelativeLayout sawtoothCard;
	private View sawtoothDown;
	private TextView specialContentView;
	private TextView specialTagView;

	// 评论
	private TextView commentCountView;
	/**
	 * Holds one inflated row per review; bindGoodsDetail empties it before adding rows, so a
	 * rebind does not repeat reviews.
	 */
	private LinearLayout commentContainer;
	// 加入购物车布局
	private TextView addCartText;
	private ImageView addCartIcon;
	private LinearLayout cartLayout;
	private RelativeLayout cartContainer;
	private TextView cartCountView;
	private ImageView cartIcon;

	private ViewGroup flyLayer;
	private ImageView cartFlyIcon;
	private TextView notBuyView;

	/**
	 * Loaded once in onCreate and reused by every cart animation; flyToCart sets its listener
	 * again on each run, and that listener's end re-enables the add-to-cart button.
	 */
	private Animation shakeAnim;
	/**
	 * 定时器
	 */
	private ScheduledExecutorService countdownExecutor;

	private boolean pendingInit = true;

	/**
	 * Pulse played on the collect and share buttons when they are tapped.
	 */
	private Animation scaleAnim;
	// 翻页效果
	private ViewFlipper contentFlipper;
	// 箭头
	private ImageView headerStateIcon;
	/**
	 * Pull-state arrow; the intro page's header states drive this one, while headerStateIcon
	 * follows the first page's footer states, so the names cross over.
	 */
	private ImageView footerStateIcon;

	/**
	 * Both scroll views report to onReachTop/onReachBottom, and the to-top click scrolls both back
	 * to 0.
	 */
	private AdvancedScrollView firstScrollView;
	private AdvancedScrollView secondScrollView;
	// 顶部视图
	private ImageView toTopButton;
	private LinearLayout commentEntry;
	private View commentShadow;
	private ImageButton backButton;
	private ImageButton shareButton;
	private ImageButton spareButton;
	private ImageButton collectButton;

	// 规格
	private ArrayList<GoodsDetailComplexBean> complexList;
	/**
	 * Shows the spec list and maps a clicked position back to its bean through getSpecification.
	 */
	private GoodsSpecificationAdapter specAdapter;
	private GridView specGrid;
	private TextView specLabel;
	private View specLine;

	// 型号
	private ArrayList<GoodsDetailNormsBean> normsList;
	/**
	 * Shows only models with a non-empty spec_info and maps a clicked position back through
	 * getNorm.
	 */
	private GoodsNormsAdapter normsAdapter;
	private NoScrollGridView normsGrid;
	private TextView normsLabel;
	private View normsLine;

	// 数量
	private ImageView minusButton;
	private ImageView addButton;
	/**
	 * The chosen quantity lives only in this view's text; the stepper, the server cart add and the
	 * local cart add all parse or send it.
	 */
	private TextView quantityView;
	// 图文详情
	private LinearLayout introToggle;
	private TextView introTitle;
	private ImageView introArrow;
	/**
	 * Created with its settings in setupWebView; loadIntroHtml fills it with one img tag per intro
	 * image URL; finish() destroys it.
	 */
	private WebView introWebView;
	/**
	 * True while the intro WebView is shown. toggleIntro flips it; expandIntro sets it only when
	 * intro images exist.
	 */
	private boolean introExpanded = false;
	/**
	 * Whether bindGoodsDetail rebuilds the intro HTML: true at start and after a spec pick, false
	 * after a model pick, so the intro already loaded stays on screen.
	 */
	private boolean loadIntro = true;
	private GoodsDetailPullToRefreshView pullRefreshView;
	private LinearLayout addCartLayout;

	/**
	 * Durations in milliseconds: the appear phase of the cart icon uses the short one, and the
	 * shrink-and-fly phase the long one.
	 */
	private int shortAnimDuration = 300;
	private int longAnimDuration = 400;
	/**
	 * Set only by updateBuyButton: true for status 1 and false for statuses 2 and 3. The
	 * add-to-cart click does nothing while it is false.
	 */
	private boolean canAddToCart = false;
	/**
	 * Mirrors the server's islike text. Only the exact string "true" counts as collected; null or
	 * anything else shows the empty icon.
	 */
	private String collectState= "false";
	/**
	 * Cleared when the intro collapses and set back to true by uiHandler 300 ms later.
	 */
	private boolean introToggleReady = true;
	private TextView spareLabel;
	/**
	 * Main-thread handler used for delayed runnables such as the 300 ms reset and the 100 ms
	 * scroll.
	 */
	public Handler uiHandler = new Handler();
	/**
	 * Upper bound for the quantity stepper. Every bind sets it back to 99; a flash sale with a
	 * limit sets it to the smaller of the limit and 99, so "5" gives 5 and "150" gives 99.
	 */
	private int maxBuyCount = 99;
	SpannableString spannableText = null;
	/**
	 * startTime is taken in onCreate and endTime at the end of loadIntroHtml; the difference is
	 * logged as the total time in milliseconds.
	 */
	private long startTime;
	private long endTime;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private LinearLayout consultLayout;

	/**
	 * Request code for the login screen started from the collect click; onActivityResult matches
	 * on it.
	 */
	private int loginRequestCode = 1;
	/**
	 * Built while the activity is constructed, so it runs handleMessage on the main thread. The
	 * countdown thread posts what 1 to show the remaining seconds and what 0 to hide the countdown
	 * row.
	 */
	@SuppressLint("HandlerLeak")
	final Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Reads the seconds value the timer thread has just decremented; with 125 left it
				// formats 125 seconds.
				String countdownText = TimeFormatUtil.formatCountdownCn(goodsDetail.getSeconds());
				timeView.setText(countdownText);
			} else {
				timeContainer.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Order matters: initViews binds every view before setPagerSquare and the placeholder adapter
	 * use productPager, and setupWebView configures the WebView before any reply can load HTML
	 * into it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		LogUtils.error("time", "start:" + dateFormat.format(startTime));
		setContentView(R.layout.goods_details_main);
		Proxy.supportWebview(this);
		this.shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
		this.scaleAnim = AnimationUtils.loadAnimation(this,
				R.anim.goods_detail_scale);
		// productId stays null when the extra is absent.
		Intent intent = getIntent();
		if (intent != null && intent.getStringExtra("product_id") != null)
			this.productId = intent.getStringExtra("product_id");

		initViews();
		setPagerSquare();
		initPlaceholderPager();
		setupWebView();
		setupActivity(true);
		// The loading indicator stays up until response() handles a successful "goods_info" reply
		// that carries data.
		showLoading();
		loadGoodsInfo();
		// Builds shareView, which the share click later opens through showDialogView.
		super.createShareView();
	}

	/**
	 * Binds every view, attaches this activity as the click and scroll listener, and installs the
	 * grid and pager listeners. It must run before any method that reads these fields.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		contentFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		headerStateIcon = (ImageView) findViewById(R.id.tv_header_refresh_state);
		footerStateIcon = (ImageView) findViewById(R.id.tv_footer_refresh_state);
		this.firstScrollView = ((AdvancedScrollView) this
				.findViewById(R.id.one_scrollview));
		this.firstScrollView.setOnScrollPositionListener(this);
		this.secondScrollView = ((AdvancedScrollView) this
				.findViewById(R.id.two_scrollview));
		this.secondScrollView.setOnScrollPositionListener(this);

		this.toTopButton = ((ImageView) this.findViewById(R.id.to_top));
		this.toTopButton.setOnClickListener(this);
		// The first pull view only pulls up (footer) to move on to the intro page; the second only
		// pulls down (header) to come back.
		setupFooterRefresh((GoodsDetailPullToRefreshView) findViewById(R.id.pullToRefreshView1));
		this.pullRefreshView = ((GoodsDetailPullToRefreshView) this
				.findViewById(R.id.pullToRefreshView2));
		setupHeaderRefresh(pullRefreshView);

		scrollChild = (RelativeLayout) findViewById(R.id.rl_sc_child);
		AppUtils.dpToPx(AppConstants.appContext, 100.0F);

		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);

		shareButton = (ImageButton) findViewById(R.id.ib_share);
		shareButton.setOnClickListener(this);

		collectButton = (ImageButton) findViewById(R.id.ib_collect);
		collectButton.setOnClickListener(this);

		notBuyView = (TextView) findViewById(R.id.tv_details_not_buy);

		// 商品详情 布局
		nameView = (TextView) findViewById(R.id.tv_goods_details_name);

		briefView = (TextView) findViewById(R.id.tv_goods_details_des);

		productPager = (ViewPager) findViewById(R.id.vp_product_info);
		pagerLayout = (LinearLayout) findViewById(R.id.ll_pager);
		pagerCurrent = (TextView) findViewById(R.id.tv_pager);

		pagerTotal = (TextView) findViewById(R.id.tv_total_pager);

		// Only the settling state is handled; the other two callbacks are left empty.
		this.productPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// The label updates as a swipe settles. The shown number is 1-based.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					int currentPager = productPager.getCurrentItem() + 1;
					pagerCurrent.setText((currentPager) + "/");
					// Pages 9 and 10 are where the label switches between one and two digits;
					// adjustPagerLayoutHeight then sets the counter's height to its width after
					// the next layout.
					if (currentPager == 10 || currentPager == 9) {
						adjustPagerLayoutHeight();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});

		priceView = (MoneyTextView) findViewById(R.id.tv_goods_price);

		originalPriceView = (MoneyTextView) findViewById(R.id.tv_goods_original_price);

		discountView = (TextView) findViewById(R.id.tv_goods_discount);

		timeView = (TextView) findViewById(R.id.tv_goods_time);

		timeContainer = (LinearLayout) findViewById(R.id.ll_to_time_content);

		commentContainer = (LinearLayout) findViewById(R.id.ly_goods_comment_id);

		specialContentView = (TextView) findViewById(R.id.tv_goods_special_content);

		specialTagView = (TextView) findViewById(R.id.tv_special_tag);

		sawtoothCard = (RelativeLayout) findViewById(R.id.rl_sawtooth_card);
		sawtoothDown = findViewById(R.id.v_sawtooth_card_down);

		specGrid = (GridView) findViewById(R.id.gv_specification);
		specLabel = (TextView) findViewById(R.id.tv_goods_details_kx);
		specLine = findViewById(R.id.v_goods_details_kx_line);
		specAdapter = new GoodsSpecificationAdapter(this, specGrid);
		specGrid.setAdapter(specAdapter);
		// Picking a different specification shows the loading overlay and fetches the whole
		// product again, intro included; tapping the spec already shown does nothing.
		specGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 点击规格
			 */
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GoodsDetailComplexBean specification = specAdapter
						.getSpecification(position);
				String selectedId = specification.getProduct_id();
				if (!productId.equals(selectedId)) {
					productId = selectedId;
					loadIntro = true;
					showLoading();
					
					loadGoodsInfo();
				}
			}
		});

		// 型号
		normsGrid = (NoScrollGridView) findViewById(R.id.gv_xh);
		normsLabel = (TextView) findViewById(R.id.tv_goods_details_xh);
		normsLine = findViewById(R.id.v_goods_details_xh_line);
		normsAdapter = new GoodsNormsAdapter(this);
		normsGrid.setAdapter(normsAdapter);
		// Only models whose stock flag is exactly "true" can be picked. A change fetches again
		// without the loading overlay and with loadIntro false, so the intro HTML is kept.
		normsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GoodsDetailNormsBean norm = normsAdapter
						.getNorm(position);
				String stockFlag = norm.getYwhflag();
				if ("true".equals(stockFlag)) {
					String selectedId = norm.getProduct_id();
					if (!productId.equals(selectedId)) {
						productId = selectedId;
						loadIntro = false;
						loadGoodsInfo();
					}
				}
			}
		});

		commentCountView = (TextView) findViewById(R.id.tv_goods_details_pj);

		commentEntry = (LinearLayout) findViewById(R.id.ll_goods_details_comment);
		commentEntry.setOnClickListener(this);
		commentShadow = findViewById(R.id.v_comment_shadow);

		// 图文详情
		introToggle = (LinearLayout) findViewById(R.id.ly_goods_details_click);
		introToggle.setOnClickListener(this);

		introTitle = (TextView) findViewById(R.id.tv_goods_details_title);
		introArrow = (ImageView) findViewById(R.id.iv_goods_details_arrow);

		introWebView = (WebView) findViewById(R.id.goods_details_content);

		addCartLayout = (LinearLayout) findViewById(R.id.ly_goods_details_add_cart);
		addCartLayout.setOnClickListener(this);
		// text
		addCartText = (TextView) findViewById(R.id.tv_add_cart);
		// icon
		addCartIcon = (ImageView) findViewById(R.id.iv_add_cart);

		cartLayout = (LinearLayout) findViewById(R.id.ly_goods_details_cart);
		cartContainer = (RelativeLayout) findViewById(R.id.rl_cart);
		cartLayout.setOnClickListener(this);

		cartCountView = (TextView) findViewById(R.id.tv_goods_count);
		cartIcon = (ImageView) findViewById(R.id.iv_cart);

		minusButton = (ImageView) findViewById(R.id.iv_goods_minus_goods);
		minusButton.setOnClickListener(this);

		addButton = (ImageView) findViewById(R.id.iv_goods_add_goods);
		addButton.setOnClickListener(this);

		quantityView = (TextView) findViewById(R.id.tv_goods_number);
		consultLayout = (LinearLayout) findViewById(R.id.ly_goods_details_consul);
		consultLayout.setOnClickListener(this);

		cartFlyIcon = (ImageView) findViewById(R.id.iv_cart_center);
		// Built once; the flying cart icon is moved into this window-wide layer when an add
		// succeeds.
		flyLayer = createFlyLayer();
	}

	/**
	 * Makes the given pull view pull-up only. Finishing a pull moves the flipper to the intro page
	 * when the bean has intro images, and otherwise shows a long toast.
	 */
	protected void setupFooterRefresh(GoodsDetailPullToRefreshView pullRefreshView) {
		pullRefreshView.enableFooter();
		pullRefreshView.setOnFooterRefreshListener(new GoodsDetailPullToRefreshView.OnFooterRefreshListener() {
			public void onFooterRefresh(GoodsDetailPullToRefreshView view) {

				// The pull is completed first, so the view resets whether or not the page changes.
				view.onFooterRefreshComplete();

				if (goodsDetail.getIntroStr() != null
						&& goodsDetail.getIntroStr().length > 0) {
					// 为View切换器设置进入动画
					contentFlipper.setInAnimation(GoodsDetailsAct.this,
							R.anim.down_to_up_in);
					// 为View切换器设置退出动画
					contentFlipper.setOutAnimation(GoodsDetailsAct.this,
							R.anim.down_to_up_out);
					// The to-top button is shown only together with the intro page; the header
					// pull and the to-top click hide it again.
					toTopButton.setVisibility(View.VISIBLE);
					// 显示View切换器中的下一个View
					contentFlipper.showNext();
				} else {
					Toast.makeText(GoodsDetailsAct.this, "此商品暂无图文详情", Toast.LENGTH_LONG).show();
				}
			}
		});
		// The header side gets an empty listener, so a pull down on this view does nothing.
		pullRefreshView.disableHeader();
		pullRefreshView
				.setOnHeaderRefreshListener(new GoodsDetailPullToRefreshView.OnHeaderRefreshListener() {
					public void onHeaderRefresh(GoodsDetailPullToRefreshView view) {
					};
				});

		pullRefreshView
				.setOnFooterRefreshStateListener(new GoodsDetailPullToRefreshView.OnFooterRefreshStateListener() {

					@Override
					public void onFooterPulling() {
						// Switches the pull-up arrow's drawable as the footer passes through
						// pulling, refreshing and reset.
						headerStateIcon
								.setImageResource(R.drawable.goods_detail_pull_up);
					}

					@Override
					public void onFooterRefreshing() {
						headerStateIcon
								.setImageResource(R.drawable.goods_detail_pull_up_default);
					}

					@Override
					public void onFooterReset() {
						headerStateIcon
								.setImageResource(R.drawable.goods_detail_pull_up_default);
					}

				});
	}

	/**
	 * The reverse of setupFooterRefresh for the intro page: pull-down only, and a finished pull
	 * hides the to-top button and flips back to the summary with reverse animations.
	 */
	protected void setupHeaderRefresh(GoodsDetailPullToRefreshView pullRefreshView) {
		pullRefreshView.disableFooter();
		pullRefreshView
				.setOnFooterRefreshListener(new GoodsDetailPullToRefreshView.OnFooterRefreshListener() {
					public void onFooterRefresh(GoodsDetailPullToRefreshView view) {

					};
				});

		pullRefreshView.enableHeader();
		pullRefreshView.setOnHeaderRefreshListener(new GoodsDetailPullToRefreshView.OnHeaderRefreshListener() {

			public void onHeaderRefresh(GoodsDetailPullToRefreshView view) {

				view.onHeaderRefreshComplete();
				toTopButton.setVisibility(View.GONE);
				// 为View切换器设置进入动画
				contentFlipper.setInAnimation(GoodsDetailsAct.this,
						R.anim.up_to_down_in);
				// 为View切换器设置退出动画
				contentFlipper.setOutAnimation(GoodsDetailsAct.this,
						R.anim.up_to_down_out);
				// 显示View切换器中的上一个View
				contentFlipper.showPrevious();
			}
		});

		// Switches the pull-down arrow's drawable as the header passes through pulling, refreshing
		// and reset.
		pullRefreshView
				.setOnHeaderRefreshStateListener(new GoodsDetailPullToRefreshView.OnHeaderRefreshStateListener() {

					@Override
					public void onHeaderPulling() {
						footerStateIcon
								.setImageResource(R.drawable.goods_detail_pull_down_default);
					}

					@Override
					public void onHeaderRefreshing() {

						footerStateIcon
								.setImageResource(R.drawable.goods_detail_pull_down_default);
					}

					@Override
					public void onHeaderReset() {

						footerStateIcon
								.setImageResource(R.drawable.goods_detail_pull_down);
					}

				});
	}

	/**
	 * 绑定值
	 */
	private void bindGoodsDetail() {
		// Fills every view from goodsDetail; it runs after each successful fetch, so each step
		// also resets whatever the previous product set.
		LogUtils.error("time", "product_id:"+goodsDetail.getProduct_id());
		// Reset first, so a flash-sale limit from the previous product does not carry over.
		maxBuyCount = 99;
		collectState = goodsDetail.getIslike();
		// 是否收藏
		if ("true".equals(this.collectState)) {
			collectButton.setImageResource(R.drawable.collect_select);
		} else {
			collectButton.setImageResource(R.drawable.collect_normal);
		}
		String goodsFlagValue = goodsDetail.getGoodsflag();
		// 判断商品内容页底部按钮状态
		// 判断商品状态：true为上架，false下架
		if ("true".equals(goodsDetail.getMarketable())) {
			// 限时抢购
			if ("1".equals(goodsFlagValue)) {
				// 判断是否有货:true为有货，false无货
				String hasGoodsStock = goodsDetail.getYwhflag();
				if ("true".equals(hasGoodsStock)) {
					// 有货，变为购买状态
					updateBuyButton(1);
				} else {
					// 无货，变为disable状态
					updateBuyButton(2);
				}
				// 判断限时抢购的倒计时时间
				if (goodsDetail.getTo_time() != null) {
					timeContainer.setVisibility(View.VISIBLE);
					// To_time is taken as whole seconds remaining and is ticked down once a
					// second; text that is not an integer throws NumberFormatException.
					int endTime = Integer.parseInt(goodsDetail.getTo_time());
					goodsDetail.setSeconds(endTime);
					// startCountdown stops any timer already running, so a rebind never leaves two
					// timers changing the seconds.
					startCountdown();
				}
				// 获取限时抢购数
				String quantity = goodsDetail.getLimitbuy_sg_quantity();
				if (quantity != null) {
					// Same parse rule as To_time; a limit of 1 greys the add icon below.
					int buyCount = Integer.parseInt(quantity);
					maxBuyCount = buyCount > 99 ? 99 : buyCount;
				}
			} else if ("2".equals(goodsFlagValue)) {
				// 即将开售状态
				updateBuyButton(3);
			} else {
				// 正式销售
				// 判断正式销售中是否有货:true为有货，false无货
				String hasGoodsStock = goodsDetail.getYwhflag();
				if ("true".equals(hasGoodsStock)) {
					// 有货，变为购买状态
					updateBuyButton(1);
				} else {
					// 无货，变为disable状态
					updateBuyButton(2);
				}
			}
		} else {
			// 商品下架，disable状态
			updateBuyButton(2);
		}

		// 商品数量初始化为1
		quantityView.setText("1");
		minusButton.setImageResource(R.drawable.icon_minus_hid);
		if (maxBuyCount == 1) {
			addButton.setImageResource(R.drawable.icon_add_hid);
		} else {
			addButton.setImageResource(R.drawable.icon_add);
		}
		imageList = goodsDetail.getListImage();
		// With no image list the previous adapter (the placeholder on first load) stays. With 3
		// images the counter reads "1/" and "3", and with none "0/" and "0".
		if (imageList != null) {
			imageAdapter = new GoodsDetailImageAdapter(this);
			imageAdapter.setImages(imageList);
			productPager.setAdapter(imageAdapter);
			int pagerTotalNum = imageAdapter.getCount();
			if (pagerTotalNum == 0) {
				pagerCurrent.setText("0/");
			} else {
				pagerCurrent.setText("1/");
			}
			pagerTotal.setText("" + pagerTotalNum);
		}

		nameView.setText(goodsDetail.getName());
		briefView.setText(goodsDetail.getBrief());
		priceView.setText(AppConstants.RMB_SYMBOL + goodsDetail.getPrice());
		originalPriceView.setText(AppConstants.RMB_SYMBOL
				+ goodsDetail.getMktprice());
		// "8.5" shows as "8.5折"; an empty value hides the discount.
		String discountValue = goodsDetail.getDiscount_rate();
		if (TextUtils.isEmpty(discountValue)) {
			discountView.setVisibility(View.GONE);
		} else {
			discountView.setText(discountValue + "折");
		}
		// 判断是否原价出售,是则不显示折扣和原价
		if (!TextUtils.isEmpty(discountValue) && discountValue.startsWith("10")) {
			discountView.setVisibility(View.GONE);
			originalPriceView.setVisibility(View.GONE);
		} else {
			discountView.setVisibility(TextUtils.isEmpty(discountValue) ? View.GONE : View.VISIBLE);
			originalPriceView.setVisibility(View.VISIBLE);
		}

		// The promo card and its lower edge appear only with gift content; the tag inside is shown
		// only when it is non-empty as well.
		String content = goodsDetail.getApp_gift_content();
		String tag = goodsDetail.getApp_special_tag();
		if (!TextUtils.isEmpty(content)) {
			sawtoothCard.setVisibility(View.VISIBLE);
			sawtoothDown.setVisibility(View.VISIBLE);
			specialContentView.setText(content);
			if (TextUtils.isEmpty(tag)) {
				specialTagView.setVisibility(View.GONE);
			} else {
				specialTagView.setVisibility(View.VISIBLE);
				specialTagView.setText(tag);
			}
		} else {
			sawtoothCard.setVisibility(View.GONE);
			sawtoothDown.setVisibility(View.GONE);
		}

		// 规格
		this.complexList = goodsDetail.getListComplex();
		// With no specs the grid, its label and its divider all hide together.
		if ((this.complexList != null) && (this.complexList.size() > 0)) {
			this.specGrid.setVisibility(View.VISIBLE);
			this.specLabel.setVisibility(View.VISIBLE);
			this.specLine.setVisibility(View.VISIBLE);
			this.specAdapter.setSpecifications(this.complexList);
		} else {
			this.specGrid.setVisibility(View.GONE);
			this.specLabel.setVisibility(View.GONE);
			this.specLine.setVisibility(View.GONE);
		}
		// 商品型号
		this.normsList = goodsDetail.getListNorms();
		// Models without spec_info are dropped; if none remain the whole model row hides. The loop
		// needs getListNorms to return a list.
		ArrayList<GoodsDetailNormsBean> shownNorms = new ArrayList<GoodsDetailNormsBean>();
		for (GoodsDetailNormsBean norm : normsList) {
			if (!TextUtils.isEmpty(norm.getSpec_info())) {
				shownNorms.add(norm);
			}
		}
		if (shownNorms.size() > 0) {
			this.normsGrid.setVisibility(View.VISIBLE);
			this.normsLabel.setVisibility(View.VISIBLE);
			this.normsLine.setVisibility(View.VISIBLE);
			this.normsAdapter.setNorms(shownNorms);
		} else {
			this.normsGrid.setVisibility(View.GONE);
			this.normsLabel.setVisibility(View.GONE);
			this.normsLine.setVisibility(View.GONE);
		}
		// 商品评论
		if (TextUtils.isEmpty(goodsDetail.getPls())) {
			commentEntry.setVisibility(View.GONE);
			commentShadow.setVisibility(View.GONE);
		} else {
			commentContainer.removeAllViews();
			commentEntry.setVisibility(View.VISIBLE);
			commentShadow.setVisibility(View.GONE);
			commentCountView.setText("(" + goodsDetail.getPls() + "人写口碑)");

			ArrayList<GoodsDetailCommentBean> listComment = goodsDetail
					.getListComment();
			if (listComment != null) {
				int commentNum = listComment.size();
				for (int i = 0; i < commentNum; i++) {
					addCommentView(listComment.get(i));
				}
			}
		}

		// 图文详情
		loadIntroHtml();
		// 设置pager获取焦点
		productPager.setFocusable(true);
		productPager.setFocusableInTouchMode(true);
		productPager.requestFocus();
	}

	/**
	 * Inflates one review row and appends it to commentContainer.
	 */
	private void addCommentView(GoodsDetailCommentBean comment) {
		View view = View.inflate(AppConstants.appContext,
				R.layout.goods_comment_item, null);
		TextView contentTv = (TextView) view
				.findViewById(R.id.tv_comment_content);
		TextView dateTv = (TextView) view.findViewById(R.id.tv_comm_date);
		TextView authorTv = (TextView) view.findViewById(R.id.tv_user_name);
		ImageView score1 = (ImageView) view.findViewById(R.id.iv_score1);
		ImageView score2 = (ImageView) view.findViewById(R.id.iv_score2);
		ImageView score3 = (ImageView) view.findViewById(R.id.iv_score3);
		ImageView score4 = (ImageView) view.findViewById(R.id.iv_score4);
		ImageView score5 = (ImageView) view.findViewById(R.id.iv_score5);
		// The score must be integer text. 1 to 5 turns that many stars red, counting from the
		// first; any other number leaves every star unchanged.
		switch (Integer.parseInt(comment.getScore())) {
		case 1:
			score1.setImageResource(R.drawable.ic_star_red);
			break;
		case 2:
			score1.setImageResource(R.drawable.ic_star_red);
			score2.setImageResource(R.drawable.ic_star_red);
			break;
		case 3:
			score1.setImageResource(R.drawable.ic_star_red);
			score2.setImageResource(R.drawable.ic_star_red);
			score3.setImageResource(R.drawable.ic_star_red);
			break;
		case 4:
			score1.setImageResource(R.drawable.ic_star_red);
			score2.setImageResource(R.drawable.ic_star_red);
			score3.setImageResource(R.drawable.ic_star_red);
			score4.setImageResource(R.drawable.ic_star_red);
			break;
		case 5:
			score1.setImageResource(R.drawable.ic_star_red);
			score2.setImageResource(R.drawable.ic_star_red);
			score3.setImageResource(R.drawable.ic_star_red);
			score4.setImageResource(R.drawable.ic_star_red);
			score5.setImageResource(R.drawable.ic_star_red);
			break;
		}

		contentTv.setText(comment.getComment());
		// The time text is parsed as a long and formatted as yyyy-MM-dd; text that is not a number
		// throws NumberFormatException.
		String portraitTime = TimeFormatUtil.formatTimestamp(
				Long.parseLong(comment.getTime()), "yyyy-MM-dd");
		authorTv.setText(comment.getAuthor());
		dateTv.setText(" " + portraitTime);
		commentContainer.addView(view);
	}

	/**
	 * 图文详情
	 */
	private void loadIntroHtml() {
		// Runs on every bind, but builds HTML only when loadIntro is set; the timing log below
		// runs either way.
		if (loadIntro) {
			String[] introImages = goodsDetail.getIntroStr();
			if (introImages != null && introImages.length > 0) {
				int webViewWidth = 0;
				// Before Android 3.0 each image gets a pixel width: the WebView's width, or the
				// screen width when that is 0 (before layout) or not smaller than the screen. From
				// 3.0 on, 100% is used.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					// 小于 android 3.0 系统
					webViewWidth = introWebView.getWidth();
					if (webViewWidth <= 0
							|| webViewWidth >= AppUtils
									.getScreenWidth(GoodsDetailsAct.this)) {
						webViewWidth = AppUtils
								.getScreenWidth(GoodsDetailsAct.this);
					}
				}
				int imgCount = introImages.length;
				// One img tag per intro URL, each followed by a line break, inside a grey body; 3
				// URLs give 3 stacked images.
				String htmlData = "<html><body style=\"background-color:#eeeeee\">";
				for (int i = 0; i < imgCount; i++) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						// 小于 android 3.0 系统
						htmlData += "<img  width=\"" + webViewWidth
								+ "\" src=\"" + introImages[i]
								+ "\" /><br />";
					} else {
						htmlData += "<img  width=\"100%\" src=\""
								+ introImages[i] + "\" /><br />";
					}
				}
				htmlData += "</body></html>";
				// Sent as base64: as plain data, the "#" of the colour would start a fragment and cut the page off.
				introWebView.loadData(Base64.encodeToString(htmlData.getBytes(), Base64.NO_PADDING),
						"text/html; charset=UTF-8", "base64");
				// Reloads so the new data is shown even if the WebView already holds an earlier
				// page.
				introWebView.reload();
			} else {
				// Without intro images this collapses the intro if it is expanded; if it is
				// collapsed, expandIntro finds no images and changes nothing.
				toggleIntro();
			}
		}
		
		
		// Logs the time taken since onCreate, in milliseconds.
		endTime = System.currentTimeMillis();
		LogUtils.error("time", "end:" + dateFormat.format(endTime));
		LogUtils.error("time", "total_time" + (endTime-startTime));
	}

	/**
	 * Waits for the next layout pass, removes itself so it runs only once, then sets pagerLayout's
	 * height to its measured width. The layout params must be FrameLayout params or the cast
	 * fails.
	 */
	private void adjustPagerLayoutHeight() {
		pagerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						pagerLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int height = pagerLayout.getMeasuredWidth();
						LogUtils.info(TAG, "高度＝" + height);
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pagerLayout
								.getLayoutParams();
						params.height = height;
						pagerLayout.setLayoutParams(params);
					}
				});
	}

	/**
	 * 定时器设置
	 */
	public void startCountdown() {
		// Any earlier executor is stopped first, so only one thread decrements goodsDetail's
		// seconds.
		if (countdownExecutor != null) {
			countdownExecutor.shutdownNow();
		}
		countdownExecutor = Executors.newSingleThreadScheduledExecutor();
		// Runs at once and then one second after each run ends, changing the bean on the
		// background thread and leaving display to timeHandler. From 3 it posts 1, 1, 1 (showing
		// 2, 1, 0), then posts 0 each second until finish() or the next call shuts it down.
		countdownExecutor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				int seconds = goodsDetail.getSeconds();
				if (seconds > 0) {
					Message msg = new Message();
					goodsDetail.setSeconds(seconds - 1);
					msg.what = 1;// 指定这个消息时间更新的消息
					timeHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 0;// 指定这个消息时计时已经结束的消息
					timeHandler.sendMessage(msg);
				}
			}
		}, 0, 1, TimeUnit.SECONDS);
	}

	/**
	 * 更新购买按钮状态
	 * 
	 * @param status
	 *            购买状态：1可购，2库存不足，3即将开售
	 */
	private void updateBuyButton(int status) {
		// Any status other than 1, 2 or 3 changes nothing, canAddToCart included. Status 3 leaves
		// notBuyView as it was.
		switch (status) {
		case 1:
			// 可购
			addCartIcon
					.setImageResource(R.drawable.icon_add_shopping_cart);
			addCartText.setTextColor(getResources().getColor(
					android.R.color.white));
			addCartText.setText(getResources().getString(
					R.string.goods_add_car));
			addCartText.setTextSize(20);
			addCartLayout.setBackgroundResource(R.drawable.bt_login_selector);
			notBuyView.setVisibility(View.GONE);
			canAddToCart = true;
			break;
		case 2:
			// 库存不足
			addCartIcon
					.setImageResource(R.drawable.icon_add_shopping_cart_gray);
			addCartText.setTextColor(getResources().getColor(
					R.color.c_999999));
			addCartText.setText(getResources().getString(
					R.string.goods_add_car));
			addCartText.setTextSize(20);
			addCartLayout.setBackgroundResource(R.drawable.bt_comment_gray);
			notBuyView.setVisibility(View.VISIBLE);
			canAddToCart = false;
			break;
		case 3:
			// 即将开售：文字为开售时间
			addCartIcon.setImageResource(R.drawable.icon_white_open);
			addCartText.setTextColor(getResources().getColor(
					android.R.color.white));
			// Coming soon: the button text is the bean's sale-start time, at a smaller size.
			addCartText.setText(goodsDetail.getYs_time());
			addCartText.setTextSize(15);
			addCartLayout.setBackgroundResource(R.drawable.bt_comment_black);
			canAddToCart = false;
			break;
		}
	}

	/**
	 * 设置ViewPager为正方形
	 */
	private void setPagerSquare() {
		// Width and height both become the screen width; the pager's parent must be a FrameLayout
		// for this cast.
		int screenWidth = AppUtils.getScreenWidth(this);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) productPager
				.getLayoutParams();
		params.width = screenWidth;
		params.height = screenWidth;
		productPager.setLayoutParams(params);
	}

	/**
	 * Installs a one-page adapter showing a single inflated image placeholder, so the pager is not
	 * empty while the fetch is pending; bindGoodsDetail replaces it once a bean with an image list
	 * arrives.
	 */
	private void initPlaceholderPager() {
		PagerAdapter pagerAdapter = new PagerAdapter() {
			private ImageView pImageView;

			public int getCount() {
				return 1;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				pImageView = (ImageView) View.inflate(GoodsDetailsAct.this,
						R.layout.goods_detail_img_vp, null);
				container.addView(pImageView);
				return pImageView;
			}

			public void destroyItem(ViewGroup container, int position,
					Object object) {
				if (pImageView != null) {
					container.removeView(pImageView);
				}
			}
		};
		productPager.setAdapter(pagerAdapter);
	}

	/**
	 * Turns on JavaScript and single-column layout, turns off zoom, and sets UTF-8 and
	 * LOAD_CACHE_ELSE_NETWORK for the intro WebView.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setupWebView() {
		WebSettings settings = introWebView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		// Cached content is used when present.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// setDisplayZoomControls exists only from Android 3.0, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		}
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// Setting a WebViewClient keeps page loads inside this WebView; both overrides only call
		// the base behaviour.
		introWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});
	}

	/**
	 * If the intro is expanded, collapses it: collapse title, down arrow, WebView hidden, and
	 * introToggleReady cleared for 300 ms. Otherwise it tries expandIntro. It is called by the
	 * click, after each successful fetch, and when there are no intro images.
	 */
	private void toggleIntro() {
		if (introExpanded) {
			introToggleReady = false;
			introTitle.setText(getResources().getString(
					R.string.goods_graphic));
			introArrow.setImageResource(R.drawable.icon_goods_down);
			introWebView.setVisibility(View.GONE);
			introExpanded = false;
			uiHandler.postDelayed(new Runnable() {
				public void run() {
					introToggleReady = true;
				}
			}, 300L);
		} else {
			expandIntro();
		}
	}

	/**
	 * Shows the WebView with the up arrow and title only when intro images exist; otherwise
	 * nothing changes and introExpanded stays false.
	 */
	private void expandIntro() {
		if (goodsDetail.getIntroStr() != null
				&& goodsDetail.getIntroStr().length > 0) {
			introTitle.setText(getResources().getString(R.string.goods_up));
			introArrow.setImageResource(R.drawable.icon_goods_up);
			introWebView.setVisibility(View.VISIBLE);
			introExpanded = true;
		}
	}

	/**
	 * After 100 ms, scrolls so that the WebView's top sits about half a screen from the bottom:
	 * target = child height − WebView height + half the screen height − scroll view height. For
	 * example 3000 − 1200 + 400 − 700 gives 1500.
	 */
	public void scrollToIntro() {
		this.uiHandler.postDelayed(new Runnable() {
			public void run() {
				int i = scrollChild.getHeight()
						- introWebView.getHeight()
						+ AppUtils.getScreenHeight(GoodsDetailsAct.this) / 2;
				scrollView.smoothScrollTo(0, i - scrollView.getMeasuredHeight());
			}
		}, 100L);
	}

	/**
	 * Refreshes the cart badge each time the screen comes back, for example after visiting the
	 * cart.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MainService.setCartCount(this, cartCountView, true);
	}

	/**
	 * Every click goes to super.onClick first, then is dispatched on the view id; unknown ids do
	 * nothing here.
	 */
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		// Reuses the intro page's header listener to flip back to the summary, then scrolls both
		// scroll views to the top 100 ms later.
		case R.id.to_top:
			toTopButton.setVisibility(View.GONE);
			pullRefreshView.getOnHeaderRefreshListener().onHeaderRefresh(pullRefreshView);
			// 延迟滚动到顶部
			firstScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					firstScrollView.scrollTo(0, 0);
				}
			}, 100);
			secondScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					secondScrollView.scrollTo(0, 0);
				}
			}, 100);
			break;

		// Limit 5, at 5: minus gives 4, and since 4 is 5−1 the add icon lights again. At 2 it
		// gives 1 and greys minus. At 1 the text stays 1.
		case R.id.iv_goods_minus_goods:
			int qty = Integer.parseInt(quantityView.getText().toString());
			int newQty = qty - 1;
			if (qty > 1) {
				quantityView.setText("" + newQty);
			}
			if (1 == newQty) {
				minusButton.setImageResource(R.drawable.icon_minus_hid);
			}
			if ((maxBuyCount - 1) == newQty && maxBuyCount != 1) {
				addButton.setImageResource(R.drawable.icon_add);
			}
			break;
		// Limit 5, at 4: the text becomes 5 and add greys. At 1 it becomes 2 and minus lights when
		// the limit is above 1. At 5 the text does not change.
		case R.id.iv_goods_add_goods:
			int currentQty = Integer.parseInt(quantityView.getText().toString());
			int raisedQty = currentQty + 1;
			if (currentQty < maxBuyCount) {
				quantityView.setText("" + raisedQty);
			}
			if ((maxBuyCount - 1) == currentQty) {
				addButton.setImageResource(R.drawable.icon_add_hid);
			}
			if (2 == raisedQty && maxBuyCount > 1) {
				minusButton.setImageResource(R.drawable.icon_minus);
			}
			break;
		case R.id.ll_goods_details_comment: // 查看口碑
			intent.setClass(GoodsDetailsAct.this, GoodsCommentListAct.class);
			intent.putExtra("goods_id", goodsDetail.getGoods_id());
			startActivity(intent);
			break;
		case R.id.ly_goods_details_click: // 图文详情
			toggleIntro();
			break;
		case R.id.ly_goods_details_consul:
			Intent consultIntent = new Intent(getApplication(), Live800Act.class);
			startActivity(consultIntent);
			break;
		// The button is greyed and disabled before any add. Each path then either starts
		// flyToCart, whose shake end re-enables it, or calls enableAddCart. For a logged-in user
		// the server reply finishes this in response().
		case R.id.ly_goods_details_add_cart: 
			// 加入购物车
			if (canAddToCart) {
				addCartText.setTextColor(getResources().getColor(
						R.color.c_999999));
				addCartLayout
						.setBackgroundResource(R.drawable.bt_comment_gray);
				addCartLayout.setEnabled(false);
				if (UserSession.getInstance().loggedIn) {
					addToCart();
				} else {
					// Guests add to the local t_shopping_car table; the add is refused when this
					// product's stored quantity is already 99 or more.
					int quantity = AppDatabaseHelper.getCartQuantity(
							AppConstants.appContext,
							"select quantity from t_shopping_car where product_id = ?",
							new String[] { goodsDetail.getProduct_id() });
					if (quantity < 99) {
						if (AppDatabaseHelper.addToCart(
								GoodsDetailsAct.this, goodsDetail,
								quantityView.getText().toString())) {
							// The animation runs only when the local cart total is above 0;
							// otherwise the button comes back at once.
							int totalNum = AppDatabaseHelper
									.getCartTotal(GoodsDetailsAct.this);
							if (totalNum > 0) {
								flyToCart(cartFlyIcon, totalNum);
							} else {
								enableAddCart();
							}
						} else {
							showToast("加入购物车失败！请登录后重新添加！", true);
							enableAddCart();
						}
					} else {
						showToast("抱歉，单个商品的购买数量不能超过99件", false);
						enableAddCart();
					}
				}

			}
			break;
		case R.id.ly_goods_details_cart: // 购物车
			intent.setClass(GoodsDetailsAct.this, ShoppingCarAct.class);
			startActivity(intent);
			break;

		case R.id.ib_back: // 返回
			finish();
			break;

		// Needs a loaded bean. A logged-in user toggles by collectState; anyone else goes to
		// login, and a RESULT_OK return fetches the flag again through onActivityResult.
		case R.id.ib_collect: // 收藏
			if (goodsDetail != null) {
				collectButton.startAnimation(scaleAnim);
				if (UserSession.getInstance().loggedIn) {
					if ("true".equals(this.collectState)) {
						removeCollect();
					} else {
						addCollect();
					}
				} else {
					intent.setClass(GoodsDetailsAct.this, LoginAct.class);
					startActivityForResult(intent, loginRequestCode);
				}
			}

			break;
		// Opens the share dialog built in onCreate, using the parameters set after the last
		// successful fetch.
		case R.id.ib_share: // 分享
			if (goodsDetail != null) {
				shareButton.startAnimation(scaleAnim);
				showDialogView(shareView.getId());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces each URLSpan with a URLSpanNoUnderline over the same range and URL, then sets the
	 * text again. The text must already be Spannable, or the cast throws.
	 */
	private void stripLinkUnderline(TextView textView) {
		Spannable spannable = (Spannable) textView.getText();
		for (URLSpan span : spannable.getSpans(0,
				spannable.length(), URLSpan.class)) {
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);
			spannable.removeSpan(span);
			spannable.setSpan(new URLSpanNoUnderline(
					span.getURL()), start, end, 0);
		}
		textView.setText(spannable);
	}

	/**
	 * A link span that still opens its URL on click but is drawn without an underline.
	 */
	private class URLSpanNoUnderline extends URLSpan {
		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(R.color.c_2f2f2f);
		}
	}

	/** The add-to-cart button usable again after an add that failed. */
	private void enableAddCart() {
		// Restores the white text and selector background of status 1 and enables the button
		// again.
		addCartText.setTextColor(getResources().getColor(android.R.color.white));
		addCartLayout.setBackgroundResource(R.drawable.bt_login_selector);
		addCartLayout.setEnabled(true);
	}

	/**
	 * Sends productId, the member id, the goods id and the quantity text; the reply arrives in
	 * response() as "goods_add_cart". It is called only when the session is logged in.
	 */
	private void addToCart() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("product_id", productId);
		params.put("member_id", getUserInfo().getMember_id());
		params.put("goods_id", goodsDetail.getGoods_id());
		params.put("quantity", quantityView.getText().toString());
		requestTags.add("goods_add_cart");
		GoodsApi.addToCart(params, "goods_add_cart");
	}

	/**
	 * Adds the favourite with goods and product ids; the reply arrives in response() as
	 * "add_collect_detail".
	 */
	private void addCollect() {
		// 添加商品收藏
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("member_id", getUserInfo().getMember_id());
		params.put("goods_id", goodsDetail.getGoods_id());
		params.put("product_id", goodsDetail.getProduct_id());
		requestTags.add("add_collect_detail");
		LogUtils.info("TAG_ADD_COLLECT_DETAIL", params.toString());
		GoodsApi.addCollect(params, "add_collect_detail");
	}

	/**
	 * Removes the favourite by product id only; the reply arrives in response() as
	 * "delete_collect_detail".
	 */
	private void removeCollect() {
		// 取消收藏
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("member_id", getUserInfo().getMember_id());
		params.put("product_id", goodsDetail.getProduct_id());
		requestTags.add("delete_collect_detail");
		GoodsApi.deleteCollect(params, "delete_collect_detail");
	}

	/**
	 * The member id is added only when user info exists, so a guest fetch carries just the product
	 * id. The reply arrives in response() as "goods_info".
	 */
	private void loadGoodsInfo() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("product_id", productId);
		if (getUserInfo() != null) {
			params.put("member_id", getUserInfo().getMember_id());
		}
		requestTags.add("goods_info");
		GoodsApi.fetchProduct(params, "goods_info");
	}

	/**
	 * 关闭页面
	 */
	@Override
	public void finish() {
		// Stops the countdown thread and tears down the WebView before the activity closes;
		// response() also calls this after a failed fetch.
		if (countdownExecutor != null) {
			countdownExecutor.shutdownNow();
		}
		introWebView.removeAllViews();
		introWebView.destroy();
		super.finish();
	}

	/**
	 * Handles replies by action tag. The product reply binds the views or closes the screen; cart,
	 * favourite-add, favourite-remove and favourite-state replies each update their own piece.
	 * Code "1" means success in every branch.
	 */
	@Override
	public void response(ResponseMessage response) {
		if ("goods_info".equals(response.action)) {
			if ("1".equals(response.getCode())) {
				// A success with null data binds nothing and leaves the loading indicator up.
				goodsDetail = (GoodsDetailBean) response.data;
				if (goodsDetail != null) {
					// Binding comes first because the history row and the share map read the same
					// bean.
					bindGoodsDetail();
					// 添加到浏览记录
					saveHistory();
					dismissLoading();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("SHARE_NAME",
							this.goodsDetail.getName());
					map.put("SHARE_TARGET_URL", this.goodsDetail.getWaphttp());
					ArrayList<GoodsDetailImagesBean> images = goodsDetail.getListImage();
					// The share image is the first image's s_url, or null when there are no
					// images.
					String shareImageUrl = null;

					if (images != null && images.size() > 0) {
						shareImageUrl = images.get(0).getS_url();
					}
					map.put("SHARE_IMGAGE_URL",
							shareImageUrl);
					setShareParams(map);
					// After each fetch this flips the intro: a first load expands it when images
					// exist, while a fetch made while it is expanded collapses it.
					toggleIntro();
				}
			} else {
				if (!TextUtils.isEmpty(response.getMessage())) {
					Toast.makeText(GoodsDetailsAct.this, response.getMessage(),
							Toast.LENGTH_LONG).show();
				}
				// Any code other than "1" closes the screen, after a toast if the server sent a
				// message.
				finish();
			}
		} else if ("goods_add_cart".equals(response.action)) {
			if ("1".equals(response.getCode())) {
				int cartTotal = 0;
				// On success the reply data holds the new cart total as decimal text; the
				// animation runs only if it is above 0, else the button comes back at once.
				if (response.data != null) {
					cartTotal = Integer.parseInt(response.data.toString());
				}
				if (cartTotal > 0) {
					flyToCart(cartFlyIcon, cartTotal);
				} else {
					enableAddCart();
				}
			} else {
				if (!TextUtils.isEmpty(response.getMessage())) {
					Toast.makeText(GoodsDetailsAct.this, response.getMessage(),
							Toast.LENGTH_LONG).show();
				}
				enableAddCart();
			}
		} else if ("add_collect_detail".equals(response.action)) {
			// The flag and icon change only on code "1", but the server message is shown as a
			// toast either way.
			if ("1".equals(response.getCode())) {
				// 已收藏
				collectState = "true";
				collectButton.setImageResource(R.drawable.collect_select);
			}
			if (!TextUtils.isEmpty(response.message)) {
				showToast(response.message, true);
			}
		} else if ("delete_collect_detail".equals(response.action)) {
			if ("1".equals(response.getCode())) {

				collectState = "false";
				collectButton.setImageResource(R.drawable.collect_normal);
			}
			if (!TextUtils.isEmpty(response.message)) {
				showToast(response.message, true);
			}
		} else if ("goods_iscollected".equals(response.action)) {
			// Answered by the same product endpoint; only islike is taken from the reply and
			// written into the current goodsDetail, which must already be set.
			if ("1".equals(response.getCode())) {
				GoodsDetailBean goodsBean = (GoodsDetailBean) response.data;
				goodsDetail.setIslike(goodsBean.getIslike());
				collectState = goodsDetail.getIslike();
				if ("true".equals(collectState)) {
					collectButton.setImageResource(R.drawable.collect_select);
				} else {
					collectButton.setImageResource(R.drawable.collect_normal);
				}
			}

		}
	}

	/**
	 * Stores the viewed product through insertOrUpdateHistory: a lookup by product_id, a
	 * nine-column insert, and six values for the existing row (time, name, price, market price,
	 * rate, with product_id last).
	 */
	private void saveHistory() {
		ArrayList<GoodsDetailImagesBean> goodsDetailImagesBeans = goodsDetail
				.getListImage();
		// The picture is the first image's m_url, or "" when the list is empty; the list itself
		// must not be null.
		String picUrl = goodsDetailImagesBeans.size() > 0 ? goodsDetailImagesBeans
				.get(0).getM_url() : "";
		String sql1 = "select * from t_user_history where product_id = ?";
		String sql2 = "insert into t_user_history "
				+ "(product_id , good_id ,biku_id,good_name,good_pic,good_price ,good_mrkprice,good_rebate,create_time) "
				+ "VALUES ( ?,?,?,?,?,?,?,?,?) ";
		String[] sql1Params = { goodsDetail.getProduct_id() };
		String[] sql2Params = { goodsDetail.getProduct_id(),
				goodsDetail.getGoods_id(), goodsDetail.getBiku_id(),
				goodsDetail.getName(), picUrl, goodsDetail.getPrice(),
				goodsDetail.getMktprice(), goodsDetail.getDiscount_rate(),
				String.valueOf(System.currentTimeMillis()) };
		String[] sql3Params = { String.valueOf(System.currentTimeMillis()),
				goodsDetail.getName(), goodsDetail.getPrice(),
				goodsDetail.getMktprice(), goodsDetail.getDiscount_rate(),
				goodsDetail.getProduct_id() };
		AppDatabaseHelper.insertOrUpdateHistory(this, sql1, sql2, sql1Params,
				sql2Params, sql3Params);
	}

	@Override
	public void onReachTop(View v, boolean atTop) {
		int id = v.getId();
		if ((id == this.secondScrollView.getId()) && (atTop)) {
		}
	}

	@Override
	public void onReachBottom(View v, boolean atBottom) {
		int id = v.getId();
		if ((id == this.firstScrollView.getId()) && (atBottom)) {
		}
	}

	public ViewPager getProductPager() {
		return productPager;
	}

	/** 创建飞行层 */
	private ViewGroup createFlyLayer() {
		ViewGroup vg = (ViewGroup) getWindow().getDecorView();
		LinearLayout vgFly = new LinearLayout(this);

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		vgFly.setLayoutParams(lParams);
		vgFly.setBackgroundResource(android.R.color.transparent);
		vg.addView(vgFly);
		return vgFly;
	}

	/** 把动画小球添加到动画层，并按坐标设置其位置 */
	private View placeInLayer(ViewGroup vg, final View view, int[] location) {
		// Adds the view to the layer and places it with left and top margins equal to the given
		// window coordinates; the layer is a LinearLayout, so LinearLayout params are used.
		int x = location[0];
		int y = location[1];

		vg.addView(view);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lParams.leftMargin = x;
		lParams.topMargin = y;
		view.setLayoutParams(lParams);

		return view;
	}

	/**
	 * 加入购物车的飞入动画，结束后更新购物车角标
	 */
	private void flyToCart(View ball, final int cartQuantity) {
		// Two phases. appearSet grows the icon from 0 to 1.1 and fades it in over 300 ms; its end
		// starts flySet, which shrinks it to 0.2 while moving it onto the cart icon over 400 ms.
		// The move's end hides the icon, sets the badge to cartQuantity and shakes the cart; the
		// shake's end enables the button again.
		AnimationSet appearSet = new AnimationSet(false);
		final ScaleAnimation growAnim = new ScaleAnimation(0.0f, 1.1f, 0.0f,
				1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		growAnim.setDuration(shortAnimDuration);
		growAnim.setFillAfter(true);
		final AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		alphaAnim.setDuration(shortAnimDuration);
		alphaAnim.setFillAfter(true);
		appearSet.setFillAfter(true);
		appearSet.addAnimation(growAnim);
		appearSet.addAnimation(alphaAnim);
		final ScaleAnimation shrinkAnim = new ScaleAnimation(1.1f, 0.2f, 1.1f,
				0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		shrinkAnim.setDuration(longAnimDuration);
		shrinkAnim.setFillAfter(true);

		// The icon is taken from its parent and placed in flyLayer at the same window position, so
		// it can move over other views; it stays in flyLayer for later runs.
		int location[] = new int[2];
		cartFlyIcon.getLocationInWindow(location);
		((ViewGroup) cartFlyIcon.getParent()).removeView(cartFlyIcon);
		final View view = placeInLayer(flyLayer, cartFlyIcon, location);

		int[] target = new int[2];
		cartIcon.getLocationInWindow(target);
		// The offsets line up the two centres. Target x 600, start x 300, icon width 80, cart
		// width 40: 600 − 300 − (40 − 20) = 280.
		int toXDelta = target[0] - location[0]
				- (cartFlyIcon.getWidth() / 2 - cartIcon.getWidth() / 2);
		int toYDelta = target[1] - location[1]
				- (cartFlyIcon.getHeight() / 2 - cartIcon.getHeight() / 2);

		TranslateAnimation trans = new TranslateAnimation(0, toXDelta, 0,
				toYDelta);
		trans.setDuration(longAnimDuration);

		final AnimationSet flySet = new AnimationSet(false);
		// No fill after the fly phase, so the icon does not stay shrunk at the cart; it is hidden
		// there instead.
		flySet.setFillAfter(false);
		flySet.addAnimation(shrinkAnim);
		flySet.addAnimation(trans);

		cartFlyIcon.setVisibility(View.VISIBLE);
		cartFlyIcon.startAnimation(appearSet);
		// first anim
		appearSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				view.startAnimation(flySet);
			}
		});

		// second anim
		trans.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				cartFlyIcon.setVisibility(View.INVISIBLE);
				// 设置角标
				MainService.showCartCount(cartQuantity, cartCountView, true);
				cartContainer.startAnimation(shakeAnim);
			}
		});

		// last anim
		shakeAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				addCartText.setTextColor(getResources().getColor(
						android.R.color.white));
				addCartLayout
						.setBackgroundResource(R.drawable.bt_login_selector);
				addCartLayout.setEnabled(true);
			}
		});
	}
	
    /**
     * Handles the return from the login screen started by the collect click.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(loginRequestCode == requestCode) {
        	// Only a successful login refetches the favourite flag.
        	if(RESULT_OK == resultCode) {
        		loadCollectState();
        	}
        }
    }
    
    /**
     * Fetches the product again with the "goods_iscollected" tag; after a login the member id is
     * present, and response() takes only islike from the reply.
     */
    private void loadCollectState() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("product_id", productId);
		if (getUserInfo() != null) {
			params.put("member_id", getUserInfo().getMember_id());
		}
		requestTags.add("goods_iscollected");
		GoodsApi.fetchProduct(params, "goods_iscollected");
	}
}
