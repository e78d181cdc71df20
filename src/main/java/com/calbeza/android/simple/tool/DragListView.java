/*
 * Reorders rows by drag or reports taps, depending on dragController.state. In drag mode a press
 * near a row's handle snapshots the row, startDrag floats that image in a WindowManager overlay,
 * each move runs updateDragView to follow the finger and edge-scroll, and release runs stopDrag
 * and then drop, which moves the item in the QuoteListAdapter. Otherwise onTouchEvent tracks
 * startY, downY, hasMoved and isDragging, and on release passes the tapped ListItem to
 * dragController.onItemChanged. dragController is read on every touch, so it must be set, as the
 * three-argument constructor does.
 */
package com.calbeza.android.simple.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calbeza.R;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ListItem;
import com.calbeza.android.simple.trade.GridForm;

/**
 * Only when dragController.state.colorIndex is 1518 can an item be dragged by its
 * R.id.tzt_move_userstock_icon handle and dropped at a new position. Otherwise the list tracks
 * taps and scroll distance to report item clicks.
 */
public class DragListView extends ListView {
	/**
	 * Two line heights; a move farther than this from downY sets isDragging, which suppresses the
	 * tap on release.
	 */
	public final int scrollThreshold = MainConfig.getInstance().getLineHeight() * 2;
	private boolean isOverBottom = false;
	private Handler scrollHandler = null;
	/**
	 * Captured from getBottom() on the first drag-mode touch; 0 means not yet captured.
	 */
	private int listBottom = 0;
	public int downY = 0;
	public boolean isDragging;

	public int startY = 0;
	private int pressedPosition;
	public int targetPosition;
	/**
	 * Touch y minus the row's top, so the overlay keeps the same grip point under the finger.
	 */
	private int offsetInItem;
	public boolean hasMoved;
	/**
	 * rawOffsetY converts list-local y to screen y for the overlay window; upperBound and
	 * lowerBound are the auto-scroll thresholds.
	 */
	private int touchSlop, upperBound, lowerBound, rawOffsetY;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initListeners();
	}

	public ContentLayout dragController;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private ImageView dragImageView;

	public DragListView(Context context, ContentLayout layout, boolean default_divider) {
		super(context);
		dragController = layout;

		if (default_divider) {
			this.setDivider(getContext().getResources().getDrawable(AppUtil.getDrawableId(getContext(), "tzt_listview_divider")));
			this.setDividerHeight(1);
		} else {
			this.setDivider(getContext().getResources().getDrawable(AppUtil.getDrawableId(getContext(), "tzt_listview_divider_white")));
			this.setDividerHeight(1);
		}
		this.setLayoutParams(new LinearLayout.LayoutParams(dragController.getContentWidth(), dragController.getContentHeight()));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initListeners();
	}

	private void updateDragView(int y) {
		int alpha = 255;
		if (dragImageView != null) {
			// Overlay opacity is 204/255, i.e. 0.8; alpha is then reused below as the scroll step.
			alpha = (int) (255 * 0.8f);
			windowParams.alpha = alpha / 255f;
			windowParams.y = y - offsetInItem + rawOffsetY;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
		// A result of -1, meaning no row under y, keeps the previous target.
		int tmpPosition = pointToPosition(0, y);
		if (tmpPosition != -1) {
			targetPosition = tmpPosition;
		}
		if (y < upperBound) {
			// scroll the list up a bit
			alpha = 8;
		} else if (y > lowerBound) {
			// scroll the list down a bit
			alpha = -8;
		} else {
			alpha = 0;
		}

		// Message 1 is sent when y is past listBottom, otherwise message 2; scrollHandler must be
		// set through setScrollHandler before any drag.
		if (y > listBottom) {
			Message msg = scrollHandler.obtainMessage(1);
			scrollHandler.sendMessage(msg);
		} else {
			Message msg = scrollHandler.obtainMessage(2);
			scrollHandler.sendMessage(msg);
		}

		// A non-zero step shifts the target row's top by 8 pixels on every move event, so the list
		// keeps scrolling while the finger stays near an edge.
		if (alpha != 0) {
			int firstPosition = getFirstVisiblePosition();
			View targetView = getChildAt(targetPosition - firstPosition);
			if (targetView != null) {
				int top = targetView.getTop() + alpha;
				setSelectionFromTop(targetPosition, top);
			}
		}
	}

	public void initListeners() {
		this.setOnScrollListener(new DragListScrollListener(this));

		this.setOnItemSelectedListener(new DragListItemSelectedListener(this));
	}

	public void drop(int y) {
		int tmpPosition = pointToPosition(0, y);
		if (tmpPosition != -1) {
			targetPosition = tmpPosition;
		}
		// Needs at least one visible child; a drop above the first row targets 0, and a drop below
		// the last row targets the last index.
		if (y < getChildAt(0).getTop()) {
			// top of list view
			targetPosition = 0;
		} else if (y > getChildAt(getChildCount() - 1).getBottom()) {
			// bottom of list view
			targetPosition = getAdapter().getCount() - 1;
			if (y > this.listBottom) {
				isOverBottom = true;
			}
		}
		if (targetPosition >= 0 && targetPosition < getAdapter().getCount()) {
			// The pressed item is removed from its original slot and then placed at targetPosition
			// through the adapter.
			QuoteListAdapter adapter = (QuoteListAdapter) getAdapter();
			ListItem item = (ListItem) adapter.getItem(pressedPosition);
			adapter.removeItem(item, pressedPosition);
			adapter.moveItem(item, targetPosition);
			isOverBottom = false;
			String str = "begin";
			for (int i = 0; i < adapter.getCount(); i++) {
				str += "\r\n" + adapter.getItem(i).toString();
			}
		}

		Message msg = scrollHandler.obtainMessage(2);
		scrollHandler.sendMessage(msg);
	}

	public void setItemText(int pos, int status) {
		QuoteListAdapter adapter = (QuoteListAdapter) getAdapter();
		ListItem item = (ListItem) adapter.getItem(pos);
		// The status is stored as its decimal string, so 3 becomes "3".
		item.actionCode = status + "";
		dragController.onItemChanged(item);
	}

	public void removeDraggedItem() {
		QuoteListAdapter adapter = (QuoteListAdapter) getAdapter();
		ListItem item = (ListItem) adapter.getItem(pressedPosition);
		dragController.onItemChanged(item);
	}

	public void startDrag(Bitmap bm, int y) {
		// Removing any earlier overlay first keeps at most one floating image.
		this.stopDrag();
		this.windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP;
		windowParams.x = 0;
		windowParams.y = y - offsetInItem + rawOffsetY;

		windowParams.width = dragController.getContentWidth();
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// FLAG_NOT_TOUCHABLE lets move and up events keep reaching the list beneath the overlay.
		windowParams.flags =
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bm);
		imageView.setBackgroundColor(Color.GRAY);
		// "window" is the value of Context.WINDOW_SERVICE.
		windowManager = (WindowManager) getContext().getSystemService("window");
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;
	}

	public void setScrollHandler(Handler handler) {
		scrollHandler = handler;
	}

	public void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Outside drag mode the list intercepts touches as usual.
		if (dragController.state.colorIndex != 1518) {
			return super.onInterceptTouchEvent(ev);
		}
		if (this.listBottom == 0) {
			this.listBottom = getBottom();
		}

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			targetPosition = pressedPosition = pointToPosition(x, y);
			// 对于不响应拖拽的， 返回该方法
			if (targetPosition == AdapterView.INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}

			ViewGroup item = (ViewGroup) getChildAt(targetPosition - getFirstVisiblePosition());
			if (null == item) return super.onInterceptTouchEvent(ev);
			offsetInItem = y - item.getTop();

			// Difference between the screen and view coordinates of the touch, added to y when
			// placing the overlay window.
			rawOffsetY = (int) (ev.getRawY() - y);
			View removeHandler = item.findViewById(R.id.tzt_move_userstock_icon);
			// Dragging starts only when x lies right of a point 20 pixels left of the handle's
			// left edge.
			final int checker_left = removeHandler != null ? removeHandler.getLeft() - 20 : 0;
			if (removeHandler != null && x > checker_left) {
				// Auto-scroll starts above upperBound or below lowerBound. The upper bound is at
				// most one third and the lower bound at least two thirds of the height.
				upperBound = Math.min(y - touchSlop, getHeight() / 3);
				// Example: height 900, y 100 and touchSlop 16 give upperBound min(84, 300) = 84
				// and lowerBound max(116, 600) = 600.
				lowerBound = Math.max(y + touchSlop, getHeight() * 2 / 3);

				item.setDrawingCacheEnabled(true);
				item.setBackgroundColor(Color.GRAY);// 点中时显示灰色
				// The bitmap copy is taken while the row is gray, before the next line resets its
				// background.
				Bitmap adjustedBitmap = Bitmap.createBitmap(item.getDrawingCache());
				item.setBackgroundColor(MainConfig.deviceInfo.supportsFeatureP ? -15066598 : -16511438);// 松开后恢复背景色
				startDrag(adjustedBitmap, y);
			}
			// The down event is never intercepted, so touch routing proceeds normally.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragController.state.colorIndex != 1518) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					if (isDragging || this.hasMoved) {

					} else {
						int y = (int) ev.getY();
						int pos = pointToPosition(0, y);

						QuoteListAdapter adapter = (QuoteListAdapter) getAdapter();
						// In a GridForm, a tap on a row other than targetPosition only moves the
						// selection and redraws; a second tap on the same row falls through to
						// onItemChanged.
						if (dragController instanceof GridForm && this.targetPosition != pos) {
							this.targetPosition = pos;
							adapter.notifyDataSetChanged();
							return true;
						} else {
							this.targetPosition = pos;
							if (targetPosition >= 0 && targetPosition < getAdapter().getCount()) {
								ListItem item = (ListItem) adapter.getItem(targetPosition);
								if (!AppUtil.isNullOrEmpty(item.code)) {
									// The tap is reported only if the item has a code and the
									// finger ended within 10 pixels of downY.
									boolean isdragged = Math.abs(downY - (int) ev.getY()) > 10;
									if (dragController.hostView != null && !isdragged) {
										dragController.onItemChanged(item);
									}
								}
							}
						}
					}
					break;

				case MotionEvent.ACTION_DOWN:
					startY = (int) ev.getY();
					downY = startY;
					isDragging = false;
					this.hasMoved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					int moveY = (int) ev.getY();
					int deltaY = moveY - downY;
					// downY is rebased while the list can still scroll in that direction, so
					// isDragging measures movement since the last rebase; startY is never rebased
					// and drives hasMoved.
					if (deltaY > 0 && getFirstVisiblePosition() > 0)
						downY = moveY;
					else if (deltaY < 0
								&& getLastVisiblePosition() < getCount() - 1)
						downY = moveY;
					isDragging = Math.abs(deltaY) > scrollThreshold;

					this.hasMoved = Math.abs(moveY - startY) > 10;
					break;
			}
		} else {
			// Drag mode acts only while an overlay exists and the press landed on a row.
			if (dragImageView != null && targetPosition != -1) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_UP:
						int y = (int) ev.getY();
						stopDrag();
						drop(y);
						break;
					case MotionEvent.ACTION_MOVE:
						updateDragView((int) ev.getY());
						break;
					case MotionEvent.ACTION_CANCEL:
						stopDrag();
						break;
				}
			}
		}
		// Every path still passes the event to ListView for scrolling and selection.
		return super.onTouchEvent(ev);
	}
}
