/*
 * A container that adds its own header and footer TextViews as its first and last children, with
 * negative margins so they sit just outside the content. A drag first gets a pull mode in
 * dispatchTouchEvent. movePull then shows the matching label and scrolls the container, and the
 * state setters rewrite the label text. On release, the offset is held at the header height and a
 * listener is told. It stays there until the matching complete method hides the label and scrolls
 * back.
 */
package com.zalderel.hcz.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载容器。包住布局中声明的一个可滚动子控件（ListView、ExpandableListView、GridView
 * 或 ScrollView）。头部和尾部在代码中创建，各是一个 TextView，以负边距排在内容之外并保持不可见；
 * 拖动时整个容器随手指滚动，把头部或尾部露出来。
 * <p>
 * 子控件滚到顶部时向下拖（头部可用）即下拉；滚到底部时向上拖（尾部可用）即上拉。手指移动的距离按
 * {@link #PULL_RATIO} 折算成露出的高度，松开时露出的高度达到头部（尾部）高度就进入刷新状态并通知监听器，
 * 否则弹回。刷新状态一直保持到调用 {@link #onHeaderRefreshComplete()} / {@link #onFooterRefreshComplete()}。
 */
public class PullToRefreshView extends LinearLayout {

	/** 头部、尾部的高度，也是触发刷新所需露出的高度 */
	private static final int HEADER_HEIGHT_DP = 60;
	/** 手指移动距离与露出高度之比 */
	private static final float PULL_RATIO = 2.0F;

	private static final int STATE_IDLE = 0; // 未拖动
	private static final int STATE_PULLING = 1; // 拖动中，未到刷新距离
	private static final int STATE_RELEASE = 2; // 已到刷新距离，松开即刷新
	private static final int STATE_REFRESHING = 3; // 正在刷新

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private TextView headerView;
	private TextView footerView;
	/**
	 * Header and footer share this value: it is their height and also the offset needed to reach
	 * RELEASE.
	 */
	private int headerHeight;
	private int touchSlop;

	private boolean headerEnabled = true;
	private boolean footerEnabled = true;
	private int headerState = STATE_IDLE;
	private int footerState = STATE_IDLE;

	private float downX;
	private float downY;
	private int pullMode = PULL_NONE;

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// At density 2, 60 * 2 + 0.5 = 120.5 gives 120 px.
		headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5F);
		headerView = createStateView(context);
		footerView = createStateView(context);
		// The idle labels are set before the views are ever shown.
		updateHeaderText();
		updateFooterText();
	}

	private TextView createStateView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(14.0F);
		view.setTextColor(Color.GRAY);
		// Starts hidden. movePull shows it only while its own side is being pulled, and the reset
		// methods hide it again.
		view.setVisibility(View.INVISIBLE);
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addStateViews();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Called both after inflation and on attach. The parent checks in addStateViews make the
		// second call do nothing, and the attach call also covers a container that was not
		// inflated.
		addStateViews();
	}

	/**
	 * 头部排在最前、尾部排在最后。负边距使它们不占内容的空间：头部在容器顶边之上，尾部在内容之下。
	 */
	private void addStateViews() {
		if (headerView.getParent() == null) {
			LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
			// A header of height h with a top margin of -h ends exactly at the container's top
			// edge; scrolling to -h brings it fully into view.
			headerParams.topMargin = -headerHeight;
			addView(headerView, 0, headerParams);
		}
		if (footerView.getParent() == null) {
			LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
			// A bottom margin of -h lets the footer hang below the content without taking net
			// height from the column; scrolling to +h shows it.
			footerParams.bottomMargin = -headerHeight;
			addView(footerView, footerParams);
		}
	}

	/**
	 * 在分发给子控件之前看每个事件：竖直拖动一旦判定为下拉或上拉，就给子控件发 ACTION_CANCEL，之后的事件
	 * 由本控件处理，直到抬起。这样子控件即使请求了不拦截（如正在惯性滚动的 ScrollView）也能拉动。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			pullMode = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullMode == PULL_NONE) {
				// Uses total travel since the down point; the pull mode then stays fixed until up
				// or cancel.
				pullMode = choosePullMode(ev.getX() - downX, ev.getY() - downY);
				if (pullMode != PULL_NONE) {
					MotionEvent cancel = MotionEvent.obtain(ev);
					// The child gets a cancel built from the current event, so it drops the
					// gesture before this view starts moving; the copy is then recycled.
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (pullMode != PULL_NONE) {
				movePull(ev.getY() - downY);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pullMode != PULL_NONE) {
				movePull(ev.getY() - downY);
				releasePull();
				pullMode = PULL_NONE;
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (pullMode != PULL_NONE) {
				// On cancel, a pull that has not reached refreshing snaps back; a running refresh
				// keeps its held offset.
				if (pullMode == PULL_DOWN && headerState != STATE_REFRESHING) {
					resetHeader();
				} else if (pullMode == PULL_UP && footerState != STATE_REFRESHING) {
					resetFooter();
				}
				pullMode = PULL_NONE;
				return true;
			}
			break;
		default:
			// 拉动中的多指事件不交给子控件
			if (pullMode != PULL_NONE) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 没有子控件接收按下事件时（如空白处）也接收这个手势，以便从这里开始拉动
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 竖直方向移动超过 touch slop 且大于水平移动时，判断是下拉还是上拉；刷新进行中不再响应拖动。
	 */
	private int choosePullMode(float deltaX, float deltaY) {
		if (headerState == STATE_REFRESHING || footerState == STATE_REFRESHING) {
			return PULL_NONE;
		}
		// Example with a touch slop of 24 px: a move of (5, 40) qualifies, (50, 40) is too
		// horizontal, and (0, 10) waits for more travel.
		if (Math.abs(deltaY) <= touchSlop || Math.abs(deltaY) <= Math.abs(deltaX)) {
			return PULL_NONE;
		}
		if (deltaY > 0 && headerEnabled && isContentAtTop()) {
			return PULL_DOWN;
		}
		if (deltaY < 0 && footerEnabled && isContentAtBottom()) {
			return PULL_UP;
		}
		return PULL_NONE;
	}

	/**
	 * 按手指自按下以来的移动距离露出头部或尾部
	 */
	private void movePull(float deltaY) {
		if (pullMode == PULL_DOWN) {
			// A 250 px drag gives an offset of 125, which is RELEASE with a header height of 120.
			// Dragging back to 230 px gives 115 and returns to PULLING, restoring the pull label.
			int offset = deltaY > 0 ? (int) (deltaY / PULL_RATIO) : 0;
			headerView.setVisibility(View.VISIBLE);
			scrollTo(0, -offset);
			setHeaderState(offset >= headerHeight ? STATE_RELEASE : STATE_PULLING);
		} else if (pullMode == PULL_UP) {
			int offset = deltaY < 0 ? (int) (-deltaY / PULL_RATIO) : 0;
			footerView.setVisibility(View.VISIBLE);
			scrollTo(0, offset);
			setFooterState(offset >= headerHeight ? STATE_RELEASE : STATE_PULLING);
		}
	}

	/**
	 * 松开：到了刷新距离就停在头部（尾部）高度处并通知监听器，否则弹回
	 */
	private void releasePull() {
		if (pullMode == PULL_DOWN) {
			if (headerState == STATE_RELEASE) {
				// The state is set before scrolling, so the label already reads refreshing when
				// the header is held at its full height.
				setHeaderState(STATE_REFRESHING);
				scrollTo(0, -headerHeight);
				if (onHeaderRefreshListener != null) {
					onHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				resetHeader();
			}
		} else if (pullMode == PULL_UP) {
			if (footerState == STATE_RELEASE) {
				setFooterState(STATE_REFRESHING);
				scrollTo(0, headerHeight);
				if (onFooterRefreshListener != null) {
					onFooterRefreshListener.onFooterRefresh(this);
				}
			} else {
				resetFooter();
			}
		}
	}

	private void setHeaderState(int state) {
		if (headerState != state) {
			headerState = state;
			updateHeaderText();
		}
	}

	private void setFooterState(int state) {
		if (footerState != state) {
			footerState = state;
			updateFooterText();
		}
	}

	private void updateHeaderText() {
		if (headerState == STATE_RELEASE) {
			headerView.setText("松开刷新");
		} else if (headerState == STATE_REFRESHING) {
			headerView.setText("正在刷新…");
		} else {
			headerView.setText("下拉刷新");
		}
	}

	private void updateFooterText() {
		if (footerState == STATE_RELEASE) {
			footerView.setText("松开加载");
		} else if (footerState == STATE_REFRESHING) {
			footerView.setText("正在加载…");
		} else {
			footerView.setText("上拉加载更多");
		}
	}

	private void resetHeader() {
		// The label returns to its idle text before the view is hidden, ready for the next pull.
		setHeaderState(STATE_IDLE);
		headerView.setVisibility(View.INVISIBLE);
		// Only a scroll on the header side is undone, so a held footer offset is left alone.
		if (getScrollY() < 0) {
			scrollTo(0, 0);
		}
	}

	private void resetFooter() {
		setFooterState(STATE_IDLE);
		footerView.setVisibility(View.INVISIBLE);
		if (getScrollY() > 0) {
			scrollTo(0, 0);
		}
	}

	/**
	 * 可滚动的子控件：先找直接子控件，再往下层找
	 */
	private View findContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Direct children are checked first, skipping header and footer, so the declared
			// scrollable child is found before anything nested.
			if (child != headerView && child != footerView && isScrollable(child)) {
				return child;
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headerView && child != footerView && child instanceof ViewGroup) {
				View found = findScrollable((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Depth first: each child is checked and then searched inside before the next sibling is
	 * looked at.
	 */
	private static View findScrollable(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (isScrollable(child)) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findScrollable((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean isScrollable(View view) {
		return view instanceof AbsListView || view instanceof ScrollView;
	}

	private boolean isContentAtTop() {
		View content = findContentView();
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			// A list with no rows laid out counts as at top and at bottom, so it can still be
			// pulled either way.
			if (list.getChildCount() == 0) {
				return true;
			}
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		if (content instanceof ScrollView) {
			return content.getScrollY() <= 0;
		}
		return true;
	}

	private boolean isContentAtBottom() {
		View content = findContentView();
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			int childCount = list.getChildCount();
			if (childCount == 0) {
				return true;
			}
			View lastChild = list.getChildAt(childCount - 1);
			return list.getLastVisiblePosition() >= list.getCount() - 1
					&& lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		if (content instanceof ScrollView) {
			ScrollView scrollView = (ScrollView) content;
			View child = scrollView.getChildAt(0);
			if (child == null) {
				return true;
			}
			// This limit is not clamped: content shorter than the scroll view gives a negative
			// value, so a scroll of 0 already counts as bottom.
			int maxScroll = child.getHeight()
					- (scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom());
			return scrollView.getScrollY() >= maxScroll;
		}
		return true;
	}

	/**
	 * 头部刷新结束，收起头部
	 */
	public void onHeaderRefreshComplete() {
		// 手指仍在下拉时不收起
		if (pullMode == PULL_DOWN && headerState != STATE_REFRESHING) {
			return;
		}
		resetHeader();
	}

	/**
	 * 尾部加载结束，收起尾部
	 */
	public void onFooterRefreshComplete() {
		// 手指仍在上拉时不收起
		if (pullMode == PULL_UP && footerState != STATE_REFRESHING) {
			return;
		}
		resetFooter();
	}

	public void enableHeader() {
		headerEnabled = true;
	}

	/**
	 * 关闭下拉刷新；正在显示的头部一并收起
	 */
	public void disableHeader() {
		headerEnabled = false;
		// Clears any shown header and its label and drops the current down drag. With the header
		// off, later moves can only start a pull up.
		if (headerState != STATE_IDLE) {
			resetHeader();
		}
		if (pullMode == PULL_DOWN) {
			pullMode = PULL_NONE;
		}
	}

	public void enableFooter() {
		footerEnabled = true;
	}

	/**
	 * 关闭上拉加载；正在显示的尾部一并收起
	 */
	public void disableFooter() {
		footerEnabled = false;
		// Same as disableHeader, for the footer: later moves can only start a pull down.
		if (footerState != STATE_IDLE) {
			resetFooter();
		}
		if (pullMode == PULL_UP) {
			pullMode = PULL_NONE;
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		this.onFooterRefreshListener = listener;
	}

	/**
	 * 下拉刷新监听器
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载监听器
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
