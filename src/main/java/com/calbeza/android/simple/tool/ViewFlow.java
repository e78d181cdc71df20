/*
 * Horizontally paged AdapterView that keeps a window of adapter views around the selection, at
 * most sideCount on each side, laid side by side and moved by scrolling. Touch handlers drag the
 * content; on release they pick a target page by fling speed or nearest position and start a
 * Scroller animation in smoothScrollToPage. When that animation ends, computeScroll records the
 * new page, tells it it is visible, and calls shiftViews to slide the window one position,
 * recycling the view that falls off. Three indices must agree: selectedPosition in the adapter,
 * currentIndex in childViews, and currentPage as the child on screen.
 */
package com.calbeza.android.simple.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.calbeza.StyleIds;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.MyScrollView;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.trade.QuotePanel;
import com.calbeza.android.simple.trade.TrendPage;
import com.calbeza.android.simple.ui.QuoteChartView;
import com.calbeza.android.simple.ui.TechChartView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ViewFlow extends AdapterView {

	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new FlowLayoutListener(this);
	private FlowDataObserver dataObserver;
	/**
	 * Attached page views in left-to-right order; entry k holds adapter position selectedPosition
	 * - currentIndex + k.
	 */
	public LinkedList childViews;
	private int lastOrientation;
	private Scroller scroller; // 滑动实现工具
	int currentIndex;
	/**
	 * Child index shown on screen; its scroll offset is currentPage times the view width.
	 */
	private int currentPage;
	/**
	 * -1 means no finished animation is waiting to be applied in computeScroll.
	 */
	private int pendingPage = -1;
	/**
	 * Requested page minus currentPage; shiftViews uses only its sign.
	 */
	private int pendingDelta;
	int selectedPosition;
	ContentLayout pageListener;

	/**
	 * Last page passed to pageListener, so snapping back to the same page does not notify it
	 * again.
	 */
	private int settledPage;
	Adapter adapter;

	/**
	 * Pages kept on each side of the selection; both constructors overwrite this default, with 3
	 * or the styled attribute.
	 */
	private int sideCount = 2;

	public ViewFlow(Context context) {
		super(context);
		lastOrientation = -1;
		sideCount = 3;
		initialize();
	}



	private FlowListener flowListener;
	private FlowSelectionListener selectionListener;
	private static final int TOUCH_STATE_REST = 0; // 初始化状态值
	private static final int TOUCH_STATE_SCROLLING = 1; // 滑动状态值
	private float lastX;
	private float lastY;
	private int touchState = TOUCH_STATE_REST;
	private int touchSlop; // 最小滑动距离
	private int maxFlingVelocity; // 最大滑动甩动速率

	private void initialize() {
		childViews = new LinkedList();
		scroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	private boolean needsInitialScroll = true;
	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		lastOrientation = -1;
		TypedArray array = context.obtainStyledAttributes(attrs, StyleIds.menuIds);
		sideCount = array.getInt(0, 3);
		array.recycle();
		initialize();
	}

	private VelocityTracker velocityTracker; // 快速滑动追踪器

	/**
	 * 滑动到第几个view
	 */
	private void snapToNearestPage() {
		int i1 = getWidth();
		// Rounds to the closest page: with width 480, scrollX 700 gives (700 + 240) / 480 = 1, and
		// scrollX 730 gives 2.
		int j = (getScrollX() + i1 / 2) / i1;
		smoothScrollToPage(j);
	}

	/**
	 * 动画缓冲效果
	 * 
	 * @param pageNo
	 */
	private void smoothScrollToPage(int pageNo) {
		// Recorded before the isFinished check, so a call made while an animation runs updates
		// pendingDelta but starts nothing.
		pendingDelta = pageNo - currentPage;
		if (scroller.isFinished()) {
			pageNo = Math.max(0, Math.min(pageNo, getChildCount() - 1));
			if (pageListener != null) {
				if (settledPage != pageNo) {
					pageListener.onSelectRow(pageNo);
				}
			}
			settledPage = pageNo;
			pendingPage = pageNo;
			// 确定偏移量
			int distance = pageNo * getWidth() - getScrollX();
			// The duration is two milliseconds per pixel: a 480-pixel move lasts 960 ms.
			scroller.startScroll(getScrollX(), 0, distance, 0, 2 * Math.abs(distance));
			invalidate();
		}
	}

	/**
	 * Builds a new window without recycling: with selectedPosition 1, sideCount 3 and 10 items, it
	 * holds positions 0 to 4 and sets currentIndex to 1.
	 */
	final void rebuildViews()
	{
		onViewsChanged();
		childViews.clear();
		removeAllViewsInLayout();
		int startIndex = Math.max(0, selectedPosition - sideCount);
		int endIndex = Math.min(adapter.getCount(), selectedPosition + sideCount + 1);
		for (int i = startIndex; i < endIndex; i++) {
			View view = obtainView(i, true, null);
			childViews.addLast(view);
			if (i == selectedPosition) {
				currentIndex = childViews.size() - 1;
			}
		}
		onViewsChanged();
		requestLayout();
	}

	private void onViewsChanged()
	{
	}

	public int getPageCount() {
		if (adapter == null)
			return 0;
		return adapter.getCount();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	public View getPageView(int idx) {
		// idx indexes the window, not the adapter; a negative value means the page on screen.
		int currentIndex = idx;
		if (currentIndex < 0)
			currentIndex = currentPage;
		if (childViews.isEmpty())
			return null;
		if (currentIndex < 0 || currentIndex >= childViews.size()) {
			return null;
		}
		return (View) childViews.get(currentIndex);
	}
	
	public MyScrollView getScrollView(int pageNo) {
		int currentIndex = pageNo;
		if (currentIndex < 0) {
			currentIndex = currentPage;
		}
		if (childViews.isEmpty()) {
			return null;
		}
		if (currentIndex < 0 || currentIndex >= childViews.size()) {
			return null;
		} else {
			View vw = (View) childViews.get(currentIndex);
			if (vw instanceof MyScrollView) {
				return (MyScrollView) vw;
			} else {
				return null;
			}
		}
	}

	public void bindAdapter(Adapter adapter, ContentLayout listener, int index) {
		// The old adapter's observer is removed first, so it stops notifying this flow.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		pageListener = listener;
		if (this.adapter != null) {
			dataObserver = new FlowDataObserver(this);
			this.adapter.registerDataSetObserver(dataObserver);
		}
		// An empty adapter is left unselected, because setSelection would clamp to position -1.
		if (this.adapter != null && this.adapter.getCount() != 0) {
			setSelection(index);
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		bindAdapter(adapter, pageListener, 0);
	}

	public void setFlowListener(FlowListener flowlistener) {
		flowListener = flowlistener;
		// The listener must be non-null; it receives this flow straight away.
		flowListener.setViewFlow(this);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else {
			if (pendingPage == -1) {
				return;
			}
			// Only a change of page dismisses the popup and tells the new page it is visible.
			boolean viewChanged = currentPage != pendingPage;
			currentPage = Math.max(0, Math.min(pendingPage, getChildCount() - 1));
			if (viewChanged) {
				MainConfig.getInstance().dismissPopup();
				notifyCurrentView(false);
			}
			// Cleared before shiftViews, so later frames do not apply the same result again.
			pendingPage = -1;
			shiftViews(pendingDelta);
		}
	}

	private void shiftViews(int i) {
		// Moves the window one position in the direction of i's sign, whatever its size.
		if (i == 0)
			return;
		View tmpView = null;
		if (i > 0) {
			selectedPosition++;
			currentIndex++;
			// Forward example with sideCount 3: selectedPosition 3 becomes 4, so position 0's view
			// is detached and currentIndex returns to 3. The detached view is then reused for
			// position 7 when the adapter has more than 7 items.
			if (selectedPosition > sideCount) {
				tmpView = (View) childViews.removeFirst();
				detachViewFromParent(tmpView);
				currentIndex--;
			}
			int nextIndex = selectedPosition + sideCount;
			if (nextIndex < adapter.getCount()) {
				childViews.addLast(obtainView(nextIndex, true, tmpView));
			}
		} else {
			selectedPosition--;
			currentIndex--;
			// Backward example with 10 items, sideCount 3 and a window of 2 to 8: selectedPosition
			// becomes 4, and 10 - 1 - 4 = 5 exceeds 3. So position 8's view is detached and reused
			// for position 1 at the front.
			if (adapter.getCount() - 1 - selectedPosition > sideCount) {
				tmpView = (View) childViews.removeLast();
				detachViewFromParent(tmpView);
			}
			int nextIndex = selectedPosition - sideCount;
			if (nextIndex > -1) {
				childViews.addFirst(obtainView(nextIndex, false, tmpView));
				currentIndex++;
			}
		}
		requestLayout();

		// The children have moved, so the scroll jumps at once to the selected view's new index,
		// keeping the same page on screen.
		snapToPage(currentIndex, true);
		settledPage = currentPage;

		if (flowListener != null) {
			flowListener.onSwitched((View) (View) childViews.get(currentIndex), selectedPosition);
		}
		if (selectionListener != null) {
			selectionListener.onSwitched((View) (View) childViews.get(currentIndex), selectedPosition);
		}
		onViewsChanged();
	}



	@Override
	public View getSelectedView() {
		return currentIndex < childViews.size() ? (View) childViews.get(currentIndex) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	public void notifyCurrentView(boolean oper) {
		View prefView = getPageView(currentPage);
		if (prefView != null) {
			View child = prefView;
			if (prefView instanceof MyScrollView) {
				// A MyScrollView page is unwrapped, so the call reaches its inner child.
				child = ((MyScrollView) prefView).child;
			}
			// Any exception is swallowed here, including the one raised when the page is not a
			// ContentPage.
			try {
				((ContentPage) child).onVisible(oper);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only a real orientation change re-registers the one-shot listener, which reapplies the
		// selection after layout at the new size.
		if (newConfig.orientation != lastOrientation) {
			lastOrientation = newConfig.orientation;
			getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent evt) {
		if (getChildCount() == 0)
			return false;
		if (velocityTracker == null) {
			// 追踪速度
			velocityTracker = VelocityTracker.obtain();
		}
		// 将触摸事件加到track
		velocityTracker.addMovement(evt);
		final int action = evt.getAction();
		final float x = evt.getX();
		final float y = evt.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A touch during an animation stops it and goes straight to dragging, so the gesture
			// continues the scroll.
			boolean flinging = !scroller.isFinished();
			if (flinging) {
				scroller.abortAnimation();
			}
			lastX = x;
			lastY = y;
			touchState = flinging ? TOUCH_STATE_SCROLLING : TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE: {
			final int deltaX = (int) Math.abs(x - lastX);
			final int deltaY = (int) Math.abs(y - lastY);
			// When the current page needs the move for itself, the superclass's answer is returned
			// instead of dragging.
			if (shouldInterceptScroll(deltaX, deltaY)) {
				return super.onInterceptTouchEvent(evt);
			}
			boolean shouldScroll = deltaX > touchSlop;
			if (shouldScroll) {
				touchState = TOUCH_STATE_SCROLLING;
			}
			if (touchState == TOUCH_STATE_SCROLLING) {
				final int deltaXX = (int) (lastX - x);
				lastX = x;
				final int scrollX = getScrollX();
				if (deltaXX < 0) {// 左边滑动，可用的范围有View的左边界 到 scrollX
					// >0 才需要滑动
					if (scrollX > 0) {
						// 求得范围，deltaXX只能是负数，所以用max
						scrollBy(Math.max(-scrollX, deltaXX), 0);
					}
				} else if (deltaXX > 0) {// 右边滑动，可用滑动最大范围是最后一个
					// View的右边界 到 scrollX之间的距离
					final int availableToScroll = getChildAt(getChildCount() - 1)
							.getRight() - scrollX - getWidth();
					if (availableToScroll > 0) {
						// 求得范围
						scrollBy(Math.min(availableToScroll, deltaXX), 0);
					}
				}
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (touchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker veTracker = velocityTracker;
				// 求得x方向上的速度
				veTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				// Velocity is in pixels per second, capped by maxFlingVelocity. More than 1000 in
				// either direction turns one page; otherwise the nearest page wins.
				int veX = (int) veTracker.getXVelocity();
				// Positive velocity means the finger moved right, toward the previous page.
				if (veX > 1000 && currentPage > 0) {
					// 快速向右移动
					smoothScrollToPage(currentPage - 1);
				} else if (veX < -1000 && currentPage < getChildCount() - 1) {
					// 快速向左移动
					smoothScrollToPage(currentPage + 1);
				} else {
					snapToNearestPage();
				}
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
			}
			touchState = TOUCH_STATE_REST;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
		}
		return false;
	}

	/**
	 * Returns true to leave the move to the page. That happens for a TrendPage in menu action 1003
	 * while QuoteChartView.crosshairOn is set, and for any other TrendPage holding a MyScrollView
	 * when the move is more vertical than horizontal. It also happens for a QuotePanel in action
	 * 1004 while TechChartView.cursorActive is set.
	 */
	protected boolean shouldInterceptScroll(int deltaX, int deltaY) {
		boolean result = false; //是否拦截滑动
		View pagView = (View) childViews.get(currentPage);
		if (pagView instanceof TrendPage){
			TrendPage trend = (TrendPage) pagView;
			if (trend.getMenuAction() == 1003) {
				if (QuoteChartView.crosshairOn) {//十字标尺打开
					result = true;
				}
			} else {
				if (trend.view != null && trend.view instanceof MyScrollView){//页面含MyScrollView
					if (deltaY > deltaX){//垂直滑动
						result = true;
					}
				}
			}
		}
		 if (pagView instanceof QuotePanel){
			QuotePanel trend = (QuotePanel) pagView;
			if (trend.getMenuAction() == 1004 && TechChartView.cursorActive){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int w, int h) {
		// Lays children edge to edge from 0 at their measured widths, skipping GONE ones; with
		// equal widths, page i starts at i times the width, which the scroll targets assume.
		final int childCount = getChildCount();
		int left = 0;
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// Both dimensions must be exact outside the layout editor; each child is then measured
		// with the same specs, so every page is as large as the flow.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && !isInEditMode()) {
			throw new IllegalStateException("ViewFlow can only be used in EXACTLY mode.");
		}

		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && !isInEditMode()) {
			throw new IllegalStateException("ViewFlow can only be used in EXACTLY mode.");
		}

		// Measure child views
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}

		if (needsInitialScroll) {
			// Zero-duration scroll that brings currentPage into view once, on the first measure.
			scroller.startScroll(0, 0, currentPage * width, 0, 0);
			needsInitialScroll = false;
		}
	}

	@Override
	protected void onScrollChanged(int scrollX, int scrollY, int scrollXpre, int scrollYpre) {
		super.onScrollChanged(scrollX, scrollY, scrollXpre, scrollYpre);
		if (flowListener != null) {
			// Converts the window-relative offset to an adapter-relative one: with width 480,
			// selectedPosition 5 and currentIndex 3, it adds 960.
			scrollX += (selectedPosition - currentIndex) * getWidth();
			flowListener.onScrolled(scrollX, scrollY, scrollXpre, scrollYpre);
		}
	}

	/**
	 * Mirrors onInterceptTouchEvent, but consumes every event, forwards the release to a scrolling
	 * page and snaps on cancel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0)
			return false;
		if (velocityTracker == null) {
			// 追踪速度
			velocityTracker = VelocityTracker.obtain();
		}
		// 将触摸事件加到track
		velocityTracker.addMovement(event);
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			boolean flinging = !scroller.isFinished();
			if (flinging) {
				scroller.abortAnimation();
			}
			lastX = x;
			lastY = y;
			touchState = flinging ? TOUCH_STATE_SCROLLING : TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE: {
			final int deltaX = (int) Math.abs(x - lastX);
			final int deltaY = (int) Math.abs(y - lastY);
			if (shouldInterceptScroll(deltaX, deltaY)) {
				return super.onInterceptTouchEvent(event);
			}
			boolean shouldScroll = deltaX > touchSlop;
			if (shouldScroll) {
				touchState = TOUCH_STATE_SCROLLING;
			}
			if (touchState == TOUCH_STATE_SCROLLING) {
				final int deltaXX = (int) (lastX - x);
				lastX = x;
				final int scrollX = getScrollX();
				if (deltaXX < 0) {// 左边滑动，可用的范围有View的左边界 到 scrollX
									// >0 才需要滑动
					if (scrollX > 0) {
						// 求得范围，deltaXX只能是负数，所以用max
						scrollBy(Math.max(-scrollX, deltaXX), 0);
					}
				} else if (deltaXX > 0) {// 右边滑动，可用滑动最大范围是最后一个
											// View的右边界 到 scrollX之间的距离
					final int availableToScroll = getChildAt(getChildCount() - 1).getRight()
							- scrollX - getWidth();
					if (availableToScroll > 0) {
						// 求得范围
						scrollBy(Math.min(availableToScroll, deltaXX), 0);
					}
				}
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {

			if (touchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker veTracker = velocityTracker;
				// 求得x方向上的速度
				veTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int veX = (int) veTracker.getXVelocity();
				if (veX > 1000 && currentPage > 0) {
					// 快速向右移动
					smoothScrollToPage(currentPage - 1);
				} else if (veX < -1000 && currentPage < getChildCount() - 1) {
					// 快速向左移动
					smoothScrollToPage(currentPage + 1);
				} else {
					snapToNearestPage();
				}
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
			}
			// The release is also passed to the current page's MyScrollView, so its own gesture
			// handling can finish.
			MyScrollView scrollview = getScrollView(currentPage);
			if(scrollview != null){
				scrollview.onTouchEvent(event);
			}
			touchState = TOUCH_STATE_REST;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			snapToNearestPage();
			touchState = TOUCH_STATE_REST;
		}
		return true;
	}

	@Override
	public void setSelection(int position) {
		// Any waiting animation result is dropped and the scroller stopped before the window is
		// rebuilt.
		pendingPage = -1;
		scroller.forceFinished(true);
		if (adapter == null) {
			return;
		}
		position = Math.min(Math.max(position, 0), adapter.getCount() - 1);
		// 缓存每个View
		List childList = new ArrayList();
		// Current views are detached but kept, to be handed back to the adapter as convertViews.
		while (!childViews.isEmpty()) {
			View child = (View) childViews.remove();
			childList.add(child);
			detachViewFromParent(child);
		}

		View selectView = null;
		View nextView = null;
		// 添加第一个选择的view
		nextView = childList.isEmpty() ? null : (View) childList.remove(0);
		selectView = obtainView(position, true, nextView);
		childViews.addLast(selectView);
		// Each step adds one position on the left at the front and one on the right at the back,
		// up to sideCount each. With position 0, sideCount 3 and 10 items, the window is 0 to 3
		// and currentIndex is 0.
		for (int outter = 1; sideCount - outter >= 0; outter++) {
			int leftSideIndex = position - outter;
			int rightSideIndex = position + outter;
			if (leftSideIndex >= 0) {
				nextView = childList.isEmpty() ? null : (View) childList.remove(0);
				View addView = obtainView(leftSideIndex, false, nextView);
				childViews.addFirst(addView);
			}

			if (rightSideIndex < adapter.getCount()) {
				nextView = childList.isEmpty() ? null : (View) childList.remove(0);
				View addView = obtainView(rightSideIndex, true, nextView);
				childViews.addLast(addView);
			}
		}
		currentIndex = childViews.indexOf(selectView);
		selectedPosition = position;

		Iterator removeIterator = childList.iterator(); // 移除剩下的view
		while (removeIterator.hasNext()) {
			View child = (View) removeIterator.next();
			removeDetachedView(child, false);
		}
		requestLayout();
		snapToPage(currentIndex, false);
		if (flowListener != null) {
			flowListener.onSwitched((View) (View) childViews.get(currentIndex), selectedPosition);
		}
		if (selectionListener != null) {
			selectionListener.onSwitched((View) (View) childViews.get(currentIndex), selectedPosition);
		}
	}

	private View obtainView(int position, boolean addlast, View convertView) {
		// A non-null convertView marks the result as recycled, so it is reattached rather than
		// added anew.
		View view = adapter.getView(position, convertView, this);
		return addChild(view, addlast, convertView != null);
	}

	private View addChild(View child, boolean addLast, boolean recycle) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		}
		if (recycle) {
			// Index -1 appends and 0 prepends; neither path requests a layout, so callers call
			// requestLayout themselves.
			attachViewToParent(child, addLast ? -1 : 0, params);
		} else {
			addViewInLayout(child, addLast ? -1 : 0, params, true);
		}

		return child;
	}

	private void snapToPage(int which, boolean immediate) {
		// Jumps with zero duration from the scroller's current x to the clamped page's offset.
		currentPage = Math.max(0, Math.min(which, getChildCount() - 1));
		int newX = currentPage * getWidth() - scroller.getCurrX();
		scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), newX, 0, 0);
		// A zero jump produces no scroll change, so onScrollChanged is called directly to still
		// report the position; with width 480, page 2 and currX 960, it reports 960.
		if (newX == 0) {
			onScrollChanged(scroller.getCurrX() + newX, scroller.getCurrY(), scroller.getCurrX()
					+ newX, scroller.getCurrY());
		}

		if (immediate) {
			invalidate();
		} else {
			postInvalidate();
		}
	}
}
