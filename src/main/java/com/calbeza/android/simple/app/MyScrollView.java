/*
 * A scroll view that holds one page child, either created through a page navigator or taken from
 * XML inflation. Its own touch handling runs before ScrollView's: it scrolls by half the drag, and
 * when a FormBase child sits at its top or bottom edge, shifts the child by the accumulated drag
 * as an overscroll. On release the child snaps back, and a drag longer than a twentieth of the
 * screen tells the form which edge it reached. Layout gives FormBase and ContentLayout children
 * their own scroll height, and key events go to ContentPage children.
 */
package com.calbeza.android.simple.app;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.FormBase;

/**
 * 滚动视图.
 */
public class MyScrollView extends ScrollView {

  /**
   * Child View.
   */
  public View child;

  /**
   * 滚动标记.
   */
  public boolean scrolled;

  /**
   * 移动偏移.
   */
  public float dragOffset;

  /**
   * 触摸.
   */
  private int lastTouchY;

  /**
   * 拖动.
   */
  private float accumulatedDrag;

  /**
   * 边界.
   */
  private Rect originalBounds = new Rect();

  /**
   * ViewGroup.
   */
  public ViewGroupBase viewGroup;

  /**
   * 分页工厂.
   */
  public PageNavigator factory;

  /**
   * 构造器.
   * 
   * @param attrs
   *          属性.
   */
  public MyScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * 构造器:页面处理器，页面类型，布局转换.
   * 
   * @param handler
   *          页面处理器
   * @param pageType
   *          页面类型
   * @param bounds
   *          布局
   */
  public MyScrollView(Context handler, ViewGroupBase container, PageNavigator pageFactory, Bounds bounds, int pageType,
      boolean isValid, boolean isRestore) {
    super(handler);
    viewGroup = container;
    // The given navigator is used and kept in factory; without one, the container's navigator
    // builds the page and factory stays null.
    PageNavigator navigator = pageFactory;
    if (pageFactory != null) {
      this.factory = pageFactory;
    } else {
      navigator = container.navigator;
    }
    // A page type of 0 or less leaves child null, so touches fall back to plain ScrollView
    // handling.
    if (pageType > 0) {
      child = navigator.createPage(MainConfig.activity, this, pageType, bounds, isValid, isRestore);
      setLayoutParams(new LayoutParams(bounds.width(), bounds.height()));
      attachChild();
    }
    setVerticalFadingEdgeEnabled(false);
    setVerticalScrollBarEnabled(true);
    setHorizontalScrollBarEnabled(true);
  }

  /**
   * Child注入.
   */
  public void attachChild() {
    if (child != null) {
      this.addView(child);
    }
  }

  public void handleTouch(MotionEvent ev) {
    switch (ev.getAction()) {
    case MotionEvent.ACTION_DOWN:
      lastTouchY = 0;
      break;
    case MotionEvent.ACTION_MOVE: // 滑动中
      // lastTouchY is 0 after DOWN or UP, so the first MOVE only records its y and scrolls
      // nothing.
      if (lastTouchY <= 0.1f) {
        lastTouchY = (int) ev.getY();
      } else {
        int lastY = lastTouchY;
        int y = (int) ev.getY();
        // With a previous y of 300 and a current y of 260, deltaY is 40 and the view scrolls by
        // 20.
        int deltaY = lastY - y;
        accumulatedDrag += lastY - y;
        this.scrollBy(0, deltaY / 2);
        lastTouchY = y;
        if (child instanceof FormBase && isAtEdge()) {
          dragOffset += deltaY;
          int maxHeight = MainConfig.getScreenHeight();
          // On a 1920-pixel screen the threshold is 96 pixels of accumulated drag.
          int scrollThreshold = maxHeight / 20;
          if (Math.abs(accumulatedDrag) > scrollThreshold) {
            scrolled = true;
          }
          // The child's bounds are captured at the first edge move of a drag and are emptied again
          // by animateBack.
          if (originalBounds.isEmpty()) {
            originalBounds.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
          }
          // A positive offset (finger moving up) shifts the child up by that many pixels from its
          // captured position.
          child.layout(originalBounds.left, originalBounds.top - (int) dragOffset, originalBounds.right,
              originalBounds.bottom - (int) dragOffset);
        }
      }
      break;
    case MotionEvent.ACTION_UP:
      lastTouchY = 0;
      // hasMoved is true only if bounds were captured, meaning the child was displaced during this
      // drag.
      if (hasMoved()) {
        animateBack();
      }
      accumulatedDrag = 0;
      dragOffset = 0;
      if (scrolled) {
        scrolled = false;
        if (child instanceof FormBase) {
          FormBase form = (FormBase) child;
          // A long drag tells the form onFocus(true) at the top and onFocus(false) at the bottom.
          if (isAtTop()) {
            form.onFocus(true);
          } else if (isAtBottom()) {
            form.onFocus(false);
          }
        }
      }
      if (child instanceof FormBase) {
        FormBase form = (FormBase) child;
        if (form != null) {
          // The form's per-drag deltas are reset after each release.
          form.updateScroll();
          form.deltaX = 0;
          form.deltaY = 0;
        }
      }
      break;
    }
  }

  public void animateBack() {
    // The animation starts and ends at the same y; the child's captured bounds are then restored
    // by layout.
    TranslateAnimation trans = new TranslateAnimation(0, 0, originalBounds.top, originalBounds.top);
    trans.setDuration(500);
    trans.setRepeatCount(5);
    child.startAnimation(trans);
    child.layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
    originalBounds.setEmpty();
  }

  public boolean hasMoved() {
    return !originalBounds.isEmpty();
  }

  public boolean isAtEdge() {
    FormBase form = (FormBase) child;
    // The range is the form's scroll height minus this view's height, e.g. 2000 minus 800 gives
    // 1200, so only scrollY 0 or exactly 1200 counts as an edge.
    int scrollRang = form.scrollBounds.height() - getHeight();
    int scrollY = getScrollY();
    return scrollY == 0 || scrollY == scrollRang;
  }

  public boolean isAtTop() {
    return getScrollY() <= 0;
  }

  public boolean isAtBottom() {
    FormBase form = (FormBase) child;
    int scrollRang = form.scrollBounds.height() - getHeight();
    return getScrollY() >= scrollRang;
  }

  @Override
  protected void onFinishInflate() {
    int count = getChildCount();
    if (count > 0) {
      // When inflated from XML, the first child becomes the managed child.
      child = getChildAt(0);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Keys are forwarded only to ContentPage children and always reported as handled.
    if (child != null && child instanceof ContentPage) {
      ((ContentPage) child).onKeyDown(keyCode, event);
    }
    return true;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (child != null && child instanceof ContentPage) {
      ((ContentPage) child).onKeyUp(keyCode, event);
    }
    return true;
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    if (child != null) {
      if (child instanceof FormBase) {
        FormBase form = (FormBase) child;
        // A form with a positive scroll bottom is laid out from y 0 across its content's
        // horizontal span and its full scroll height, which gives the ScrollView that height to
        // scroll.
        if (form.scrollBounds != null && form.scrollBounds.bottom > 0) {
          getChildAt(0).layout(form.content.left, 0, form.content.right, form.scrollBounds.height());
        } else {
          super.onLayout(changed, l, t, r, b);
        }
      } else if (child instanceof ContentLayout) {
        ContentLayout container = (ContentLayout) child;
        if (container.currentLayout != null && container.currentLayout.bottom > 0) {
          // A ContentLayout with a current layout but no layout metrics is not laid out at all.
          if (container.layoutMetrics != null) {
            getChildAt(0).layout(container.layoutMetrics.left, 0, container.layoutMetrics.right,
                container.currentLayout.height());
          }
        } else {
          super.onLayout(changed, l, t, r, b);
        }
      } else {
        super.onLayout(changed, l, t, r, b);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean result;
    if (child == null) {
      result = super.onTouchEvent(ev);
    } else {
      this.handleTouch(ev);
      result = super.onTouchEvent(ev);
    }
    return result;
  }

  @Override
  public void setHorizontalScrollBarEnabled(boolean enabled) {
    // On devices with maxRows 1600 both scroll bars stay off whatever is requested, including the
    // constructor's calls.
    super.setHorizontalScrollBarEnabled(MainConfig.deviceInfo.maxRows == 1600 ? false : enabled);
  }

  @Override
  public void setVerticalScrollBarEnabled(boolean enabled) {
    super.setVerticalScrollBarEnabled(MainConfig.deviceInfo.maxRows == 1600 ? false : enabled);
  }
}
