/*
 * A phone view group that shows child views tagged with numeric page codes and places each in
 * onLayout by its tag. The header (1501), footer (1502) and button (1099) bars are created lazily
 * by ensureIndicators. onCommand builds a new page through the navigator, optionally records the
 * previous one in the navigator, swaps it in as currentView and sets bar visibility from the
 * TableState that resolveController returns. The footer is hidden while isLevel2700 is set and the
 * button bar while enabled is set; every visibility change re-runs layout.
 */
package com.calbeza.android.simple.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.trade.TitleBar;

/**
 * 手机导航容器.
 */
public class PhoneViewGroup extends ViewGroupBase {

  /**
   * 构造方法1.
   * 
   * @param context
   *          上下文.
   */
  public PhoneViewGroup(Context context) {
    super(context);
  }

  /**
   * 构造方法2.
   * 
   * @param context
   *          上下文.
   * @param shadowId
   *          未使用.
   */
  public PhoneViewGroup(Context context, int shadowId) {
    super(context);
  }

  /**
   * 构造方法3.
   * 
   * @param context
   *          上下文.
   * @param attrs
   *          属性.
   */
  public PhoneViewGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onPrepare() {
    // The header view must be a TitleBar here.
    TitleBar titleBar = (TitleBar) headerView;
    titleBar.onClose();
  }

  /**
   * 创建独立视图.
   * 
   * @param type
   *          Page类型.
   */
  public void showPage(int type) {
    // The page is built over the full screen rectangle, not the content area.
    View view =
        navigator.createPage(MainConfig.activity, PhoneViewGroup.this, type, fullRect, false, false);
    refreshView(currentView);
    if (view != null && view != null) {
      // The page being replaced is recorded in the navigator under its own tag before the swap.
      navigator.addPage(currentView, view, currentView.getTag().toString() + "", false, true);
      removeViewsExcept(null);
      currentView = view;
      TableState table = resolveController(currentView);
      String selected = table == null ? "" : table.colorIndex + "";
      addTaggedView(currentView, selected);
      // All three bars are hidden so the page covers the screen.
      headerView.setVisibility(View.GONE);
      footerView.setVisibility(View.GONE);
      contentView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onViewAttached(View view, String tag) {
    if (view != null) {
      removeView(currentView);
      currentView = view;
      addTaggedView(currentView, "");
      if (isLoading()) {
        hidePrimaryBar();
      } else {
        showPrimaryBar();
      }
      if (isSecondaryEnabled()) {
        hideSecondaryBar();
      } else {
        showSecondaryBar();
      }
    }
  }

  @Override
  public void onCommand(TableState table, View tab, int type, String state, boolean variant, boolean exact) {
    // A request for the AppUtil.loadCounter page while that page is already current (its tag
    // parses to the same code) is ignored, except on devices with maxRows 2700.
    if (type == AppUtil.loadCounter && AppUtil.parseIntOr(currentView.getTag().toString()) == type
        && MainConfig.deviceInfo.maxRows != 2700) {
      return;
    }
    // The bars are built on first use if either the header or the footer is missing.
    if (headerView == null || footerView == null) {
      ensureIndicators();
    }

    View outer = null;
    View inner = null;
    String cs = "";
    // Known codes and quote or trade query codes create the page directly, so outer and inner are
    // the same view; any other code wraps the page in a MyScrollView, with the scroll view as
    // outer and its child as inner.
    if (isKnownCode(type)) {
      inner = navigator.createPage(MainConfig.activity, PhoneViewGroup.this, type, contentRect, false, exact);
      outer = inner;
    } else if (MainConfig.getInstance().isQuoteCode(type) || MainConfig.getInstance().isTradeQueryCode(type)) {
      // For quote and trade query pages the exact flag is replaced: it is true only while startup
      // has not finished.
      exact = !MainConfig.getInstance().started;
      outer = inner = navigator.createPage(MainConfig.activity, PhoneViewGroup.this, type, contentRect, false, exact);
    } else {
      MyScrollView parent = new MyScrollView(MainConfig.activity, PhoneViewGroup.this, navigator, contentRect, type,
          false, exact);
      inner = parent.child;
      outer = parent;
    }
    refreshView(currentView);

    // 分页失败不添加.
    if (outer != null && inner != null) { // 确定页面已经打开成功。

      // Opening the loadCounter page is never recorded in history unless maxRows is 2700.
      if (type == AppUtil.loadCounter && MainConfig.deviceInfo.maxRows != 2700) {
        variant = false;
      }
      // The history key is the controller's colorIndex followed by state, e.g. colorIndex 3 and
      // state "A" give "3A", and a null state gives "3".
      if (table != null && variant) {
        navigator.addPage(currentView, inner, table.colorIndex + (state == null ? "" : state), false, false);
      }

      removeViewsExcept(null); // 删除其它.
      // The outer view, which may be the scroll wrapper, becomes currentView, so later tag and
      // controller lookups act on it.
      currentView = outer;
      TableState table2 = resolveController(currentView);
      cs = table2 == null ? "" : table2.colorIndex + "";
      addTaggedView(currentView, cs);
      if (isLoading()) {
        hidePrimaryBar();
      } else {
        showPrimaryBar();
      }
      if (isSecondaryEnabled()) {
        hideSecondaryBar();
      } else {
        showSecondaryBar();
      }
    }
  }

  @Override
  public void layoutRegions(Bounds bounds, int type) {
    super.layoutRegions(bounds, type);
    // 50 is the side length that onLayout gives the progress view tagged 999.
    progressSize = 50;
    // The main page 2004 gets no bars.
    if (type != 2004) {
      ensureIndicators();
    }

    // The first page covers the full screen and is tagged with its own type, so onLayout finds it
    // by that code.
    View view =
        navigator.createPage(MainConfig.activity, PhoneViewGroup.this, type, new Bounds(0, 0, MainConfig.getScreenWidth(),
            MainConfig.getScreenHeight()), false, true);
    currentView = view;
    String cs = type + "";
    addTaggedView(currentView, cs);
  }

  public void showPrimaryBar() {
    footerView.setVisibility(View.VISIBLE);
    // The coordinates passed are ignored; onLayout places children from the stored rectangles.
    onLayout(true, 0, 0, 0, 0);
  }

  @Override
  public void onRequestResult(int requestId) {
    TableState table = resolveController(currentView);
    if (table != null) {
      // The result is replayed as a command on the current view's controller, with empty state and
      // both flags true; without a controller nothing happens.
      onCommand(table, currentView, requestId, "", true, true);
    }
  }

  @Override
  public void onMessage(String data) {
  }

  @Override
  public void onFinish() {
    String cs = currentView.getTag().toString();
    // The current view is recorded under its tag with no new page.
    navigator.addPage(currentView, null, cs + "", false, true);
  }

  public void hidePrimaryBar() {
    footerView.setVisibility(View.GONE);
    onLayout(true, 0, 0, 0, 0);
  }

  public void showSecondaryBar() {
    contentView.setVisibility(View.VISIBLE);
    onLayout(true, 0, 0, 0, 0);
  }

  public void hideSecondaryBar() {
    contentView.setVisibility(View.GONE);
    onLayout(true, 0, 0, 0, 0);
  }

  @Override
  public boolean isLoading() {
    boolean state = false;
    if (currentView != null) {
      TableState table = resolveController(currentView);
      if (table != null) {
        // isLoading reports the controller's isLevel2700 flag; without a current view or
        // controller it is false.
        state = table.isLevel2700;
      }
    }
    return state;
  }

  public boolean isSecondaryEnabled() {
    boolean result = false;
    if (currentView != null) {
      TableState table = resolveController(currentView);
      if (table != null) {
        // Without a current view or controller the button bar counts as not enabled, so it is
        // shown.
        result = table.enabled;
      }
    }
    return result;
  }

  /**
   * 确保底部控件.
   */
  public void ensureIndicators() {
    // If any of the three bars is missing, all three are created and added with their codes as
    // tags; otherwise the existing ones are made visible.
    if (headerView == null || footerView == null || contentView == null) {
      // 创建底部控件栏.
      headerView = navigator.createPage(MainConfig.activity, PhoneViewGroup.this, 1501,
          headerRect, false, true);
      String cs = "1501";
      addTaggedView(headerView, cs);
      footerView = navigator.createPage(MainConfig.activity, PhoneViewGroup.this, 1502,
          footerRect, false, true);
      cs = "1502";
      addTaggedView(footerView, cs);
      contentView = navigator.createPage(MainConfig.activity, PhoneViewGroup.this, 1099,
          buttonRect, false, true);
      cs = "1099";
      addTaggedView(contentView, cs);
    } else {
      headerView.setVisibility(View.VISIBLE);
      footerView.setVisibility(View.VISIBLE);
      contentView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int count = getChildCount();
    TableState table = resolveController(currentView);
    int colorIndex = 0;
    if (table != null) {
      colorIndex = table.colorIndex;
    }
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      // Every child must carry a tag, since its parsed value selects the region it is laid out in.
      String cs = child.getTag().toString();
      int type = AppUtil.parseIntOr(cs);
      switch (type) {
      case 999:
        int offset = progressSize;
        child.measure(offset, offset);
        // The spinner is centred in the content area: with 1080x1600 and size 50 it spans x 515 to
        // 565 and y 775 to 825.
        int x = (contentRect.width() - offset) / 2;
        int y = (contentRect.height() - offset) / 2;
        child.layout(x, y, (contentRect.width() + offset) / 2, (contentRect.height() + offset) / 2);
        break;
      case 1588:
        child.measure(fullRect.width(), fullRect.height());
        Bounds variant = new Bounds(0, 0, fullRect.width(), fullRect.height());
        child.layout(variant.left, variant.top, variant.right, variant.bottom);
        break;
      case 1099:
        child.measure(buttonRect.width(), buttonRect.height());
        child.layout(buttonRect.left, buttonRect.top, buttonRect.right, buttonRect.bottom);
        break;
      case 1501:
        child.measure(headerRect.width(), headerRect.height());
        child.layout(headerRect.left, headerRect.top, headerRect.right, headerRect.bottom);
        break;
      case 1502:
        child.measure(footerRect.width(), footerRect.height());
        child.layout(footerRect.left, footerRect.top, footerRect.right, footerRect.bottom);
        break;
      case 2004:
        // 主页面.
        ContentLayout container = (ContentLayout) child;
        // A 2004 child must be a ContentLayout and is placed at its own layout metrics.
        Bounds layoutRect = container.layoutMetrics;
        child.measure(layoutRect.width(), layoutRect.height());
        child.layout(layoutRect.left, layoutRect.top, layoutRect.right, layoutRect.bottom);
        break;
      default:
        // Other pages run from the header bottom to the content bottom, shortened to the footer
        // top while the footer shows and to the button bar top while that bar shows; when both
        // show, the button bar top wins.
        Bounds rect = new Bounds(contentRect.left, headerRect.bottom, contentRect.right, contentRect.bottom);

        if (!isLoading()) {
          rect.bottom = footerRect.top;
        }

        if (!isSecondaryEnabled()) {
          rect.bottom = buttonRect.top;
        }
        child.measure(rect.width(), rect.height());
        child.layout(rect.left, rect.top, rect.right, rect.bottom);
      }
    }

  }

}
