/*
 * Wraps a scrollable child so that a vertical drag starting at its top or bottom pulls the whole
 * container, turning finger travel into a scroll offset. dispatchTouchEvent picks the pull mode
 * and takes the gesture away from the child. movePull follows the finger, and releasePull either
 * holds the offset and calls the refresh listener or snaps back. Header and footer each keep a
 * state that changes only through setHeaderState or setFooterState, which also report to the state
 * listeners. The page must call onHeaderRefreshComplete or onFooterRefreshComplete to leave the
 * refreshing state; until then no new pull can start.
 */
package com.zalderel.hcz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 商品详情页的上拉/下拉容器，包住一个 AdvancedScrollView。与 PullToRefreshView 的手势规则相同，但自己不画
 * 头部和尾部：拖动时整个内容随手指滚动，状态变化通过 OnHeaderRefreshStateListener /
 * OnFooterRefreshStateListener 告诉页面，由页面切换自己的提示图片。
 * <p>
 * 状态回调：露出的高度达到刷新距离时 onXxxPulling()；松开进入刷新时 onXxxRefreshing()；退回刷新距离以内、
 * 弹回或刷新结束时 onXxxReset()。
 */
public class GoodsDetailPullToRefreshView extends LinearLayout {

	/** 触发刷新所需露出的高度 */
	private static final int REFRESH_DISTANCE_DP = 60;
	/** 手指移动距离与露出高度之比 */
	private static final float PULL_RATIO = 2.0F;

	/**
	 * Header and footer each move through these states independently, and REFRESHING is entered
	 * only from RELEASE when the finger lifts.
	 */
	private static final int STATE_IDLE = 0; // 未拖动
	private static final int STATE_PULLING = 1; // 拖动中，未到刷新距离
	private static final int STATE_RELEASE = 2; // 已到刷新距离，松开即刷新
	private static final int STATE_REFRESHING = 3; // 正在刷新

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private int refreshDistance;
	private int touchSlop;

	private boolean headerEnabled = true;
	private boolean footerEnabled = true;
	private int headerState = STATE_IDLE;
	private int footerState = STATE_IDLE;

	private float downX;
	private float downY;
	/**
	 * Chosen once per gesture, at the first move that qualifies, and fixed until up or cancel, so
	 * a pull down never turns into a pull up.
	 */
	private int pullMode = PULL_NONE;

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;
	private OnHeaderRefreshStateListener onHeaderRefreshStateListener;
	private OnFooterRefreshStateListener onFooterRefreshStateListener;

	public GoodsDetailPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Rounded dp-to-px conversion: at density 3, 60 * 3 + 0.5 = 180.5 gives 180 px.
		refreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density + 0.5F);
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
			// Each new gesture starts undecided.
			pullMode = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullMode == PULL_NONE) {
				// The decision uses total travel from the down point, so jitter below the touch
				// slop never starts a pull.
				pullMode = choosePullMode(ev.getX() - downX, ev.getY() - downY);
				if (pullMode != PULL_NONE) {
					MotionEvent cancel = MotionEvent.obtain(ev);
					// The copy keeps the current coordinates but is sent as a cancel, so the child
					// ends its own touch handling. The copy is recycled after dispatch.
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (pullMode != PULL_NONE) {
				// Returning true keeps every later move of this gesture away from the children.
				movePull(ev.getY() - downY);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pullMode != PULL_NONE) {
				// The final position is applied first, so the release check sees the state for the
				// point where the finger lifted.
				movePull(ev.getY() - downY);
				releasePull();
				pullMode = PULL_NONE;
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (pullMode != PULL_NONE) {
				// A cancel snaps back unless a refresh is already running; in that case the held
				// offset stays.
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
		// With a touch slop of 24 px, a move of (10, 30) passes. (40, 30) does not, because it is
		// more horizontal, and (0, 20) waits for more travel.
		if (Math.abs(deltaY) <= touchSlop || Math.abs(deltaY) <= Math.abs(deltaX)) {
			return PULL_NONE;
		}
		// Pulling down needs the content at its top, and pulling up needs it at its bottom.
		// Otherwise the gesture is left to the child.
		if (deltaY > 0 && headerEnabled && isContentAtTop()) {
			return PULL_DOWN;
		}
		if (deltaY < 0 && footerEnabled && isContentAtBottom()) {
			return PULL_UP;
		}
		return PULL_NONE;
	}

	/**
	 * 按手指自按下以来的移动距离滚动内容
	 */
	private void movePull(float deltaY) {
		if (pullMode == PULL_DOWN) {
			// The offset is half the finger travel and never negative, so a 250 px drag gives 125
			// px. Moving back past the down point gives 0, not a pull the other way.
			int offset = deltaY > 0 ? (int) (deltaY / PULL_RATIO) : 0;
			// Scrolling this container moves its children as a whole. A negative value opens empty
			// space above the content; the child's own scroll position does not change.
			scrollTo(0, -offset);
			setHeaderState(offset >= refreshDistance ? STATE_RELEASE : STATE_PULLING);
		} else if (pullMode == PULL_UP) {
			int offset = deltaY < 0 ? (int) (-deltaY / PULL_RATIO) : 0;
			scrollTo(0, offset);
			setFooterState(offset >= refreshDistance ? STATE_RELEASE : STATE_PULLING);
		}
	}

	/**
	 * 松开：到了刷新距离就进入刷新状态并通知监听器，否则弹回
	 */
	private void releasePull() {
		if (pullMode == PULL_DOWN) {
			if (headerState == STATE_RELEASE) {
				// The content is held at exactly the refresh distance while refreshing, even if it
				// was pulled further.
				scrollTo(0, -refreshDistance);
				setHeaderState(STATE_REFRESHING);
				if (onHeaderRefreshListener != null) {
					onHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				resetHeader();
			}
		} else if (pullMode == PULL_UP) {
			if (footerState == STATE_RELEASE) {
				scrollTo(0, refreshDistance);
				setFooterState(STATE_REFRESHING);
				if (onFooterRefreshListener != null) {
					onFooterRefreshListener.onFooterRefresh(this);
				}
			} else {
				resetFooter();
			}
		}
	}

	private void setHeaderState(int state) {
		int oldState = headerState;
		if (oldState == state) {
			return;
		}
		headerState = state;
		if (onHeaderRefreshStateListener == null) {
			return;
		}
		// A callback fires only on a real change. Entering RELEASE reports pulling and entering
		// REFRESHING reports refreshing. Reset is reported on a return to IDLE or on falling back
		// from RELEASE to PULLING. Going from IDLE to PULLING reports nothing.
		if (state == STATE_RELEASE) {
			onHeaderRefreshStateListener.onHeaderPulling();
		} else if (state == STATE_REFRESHING) {
			onHeaderRefreshStateListener.onHeaderRefreshing();
		} else if (state == STATE_IDLE || oldState == STATE_RELEASE) {
			onHeaderRefreshStateListener.onHeaderReset();
		}
	}

	private void setFooterState(int state) {
		int oldState = footerState;
		if (oldState == state) {
			return;
		}
		footerState = state;
		if (onFooterRefreshStateListener == null) {
			return;
		}
		// Same reporting rule as for the header.
		if (state == STATE_RELEASE) {
			onFooterRefreshStateListener.onFooterPulling();
		} else if (state == STATE_REFRESHING) {
			onFooterRefreshStateListener.onFooterRefreshing();
		} else if (state == STATE_IDLE || oldState == STATE_RELEASE) {
			onFooterRefreshStateListener.onFooterReset();
		}
	}

	private void resetHeader() {
		// Only a scroll on the header side is undone, so resetting the header leaves a footer
		// offset alone.
		if (getScrollY() < 0) {
			scrollTo(0, 0);
		}
		setHeaderState(STATE_IDLE);
	}

	private void resetFooter() {
		if (getScrollY() > 0) {
			scrollTo(0, 0);
		}
		setFooterState(STATE_IDLE);
	}

	/**
	 * 可滚动的子控件（AdvancedScrollView）：先找直接子控件，再往下层找
	 */
	private View findContentView() {
		return findScrollable(this);
	}

	/**
	 * Direct children are checked before anything deeper, so a scrollable direct child wins over
	 * one nested inside an earlier sibling.
	 */
	private static View findScrollable(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (isScrollable(child)) {
				return child;
			}
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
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
		return view instanceof ScrollView || view instanceof AbsListView;
	}

	/**
	 * With no scrollable child, the content counts as both at top and at bottom, so any vertical
	 * drag can pull.
	 */
	private boolean isContentAtTop() {
		View content = findContentView();
		if (content instanceof ScrollView) {
			return content.getScrollY() <= 0;
		}
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			if (list.getChildCount() == 0) {
				return true;
			}
			// The first row must be adapter position 0 and sit fully below the top padding; a
			// partly scrolled first row does not count as top.
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return true;
	}

	private boolean isContentAtBottom() {
		View content = findContentView();
		if (content instanceof ScrollView) {
			ScrollView scrollView = (ScrollView) content;
			View child = scrollView.getChildAt(0);
			if (child == null) {
				return true;
			}
			// This limit is not clamped. Content shorter than the scroll view gives a negative
			// limit, so a scroll of 0 already counts as bottom.
			int maxScroll = child.getHeight()
					- (scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom());
			return scrollView.getScrollY() >= maxScroll;
		}
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			int childCount = list.getChildCount();
			if (childCount == 0) {
				return true;
			}
			View lastChild = list.getChildAt(childCount - 1);
			// The last adapter position must be on screen, and its bottom edge must lie within the
			// bottom padding.
			return list.getLastVisiblePosition() >= list.getCount() - 1
					&& lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		return true;
	}

	/**
	 * 下拉结束，内容回到原位
	 */
	public void onHeaderRefreshComplete() {
		// 手指仍在下拉时不收起
		if (pullMode == PULL_DOWN && headerState != STATE_REFRESHING) {
			return;
		}
		resetHeader();
	}

	/**
	 * 上拉结束，内容回到原位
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
	 * 关闭下拉；正在进行的下拉一并结束
	 */
	public void disableHeader() {
		headerEnabled = false;
		// Any offset or state on the header side is cleared and the current down drag is dropped.
		// With the header off, later moves can only start a pull up.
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
	 * 关闭上拉；正在进行的上拉一并结束
	 */
	public void disableFooter() {
		footerEnabled = false;
		// Same as disableHeader, for the footer side: later moves can only start a pull down.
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

	public OnHeaderRefreshListener getOnHeaderRefreshListener() {
		return onHeaderRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		this.onFooterRefreshListener = listener;
	}

	public void setOnHeaderRefreshStateListener(OnHeaderRefreshStateListener listener) {
		this.onHeaderRefreshStateListener = listener;
	}

	public void setOnFooterRefreshStateListener(OnFooterRefreshStateListener listener) {
		this.onFooterRefreshStateListener = listener;
	}

	/**
	 * 下拉监听器
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(GoodsDetailPullToRefreshView view);
	}

	/**
	 * 上拉监听器
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(GoodsDetailPullToRefreshView view);
	}

	/**
	 * 下拉状态监听器
	 */
	public interface OnHeaderRefreshStateListener {
		/** 已拉到刷新距离，松开即触发 */
		void onHeaderPulling();

		/** 松开后进入刷新 */
		void onHeaderRefreshing();

		/** 退回刷新距离以内或回到原位 */
		void onHeaderReset();
	}

	/**
	 * 上拉状态监听器
	 */
	public interface OnFooterRefreshStateListener {
		/** 已拉到刷新距离，松开即触发 */
		void onFooterPulling();

		/** 松开后进入刷新 */
		void onFooterRefreshing();

		/** 退回刷新距离以内或回到原位 */
		void onFooterReset();
	}
}
