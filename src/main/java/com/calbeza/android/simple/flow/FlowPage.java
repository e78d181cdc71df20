/*
 * A content layout that hosts a swipeable ViewFlow of pages built by FormPageAdapter from
 * actionCodes, with a circle indicator below it. The constructor publishes action 1599 as
 * PARAM_HQMENUACTION, resolves the owning view group, starts polling and builds the flow. Refresh,
 * loading state, polling cancellation and the listed action codes are passed on to the flow's
 * current page, which is first unwrapped from a MyScrollView when needed.
 */
package com.calbeza.android.simple.flow;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.MyScrollView;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.tool.CircleFlowIndicator;
import com.calbeza.android.simple.tool.FormPageAdapter;
import com.calbeza.android.simple.tool.ViewFlow;

/**
 * 流容器.
 */
public class FlowPage extends ContentLayout {
  /**
   * ActionCode.
   */
  public static int actionCodes[] = {1602, 1600, 1601};
  /**
   * 视图流.
   */
  public ViewFlow viewFlow;

  /**
   * ViewGroup.
   */
  public ViewGroupBase viewGroup;

  /**
   * 是否显示页眉.
   */
  public boolean showHeader = false;

  /**
   * 当前索引值.
   */
  public int currentIndex = -1;

  /**
   * 标记.
   */
  private String moduleTag = "coml2";

  /**
   * 流页类型.
   */
  private int pageType;

  /**
   * 调用Base的构造方法实现流控容器.
   * 
   * @param pageHandler
   *          页面处理器
   * @param parent
   *          父容器：ViewGroup
   * @param type
   *          流式布局类型
   * @param bounds
   *          布局
   */
  public FlowPage(Activity pageHandler, View parent, int type, Bounds bounds) {
    super(pageHandler, parent, bounds, type, false);
    state.action = 1599;
    pageType = type;
    AppUtil.setParam("PARAM_HQMENUACTION", String.valueOf(state.action));
    // Inside a MyScrollView the scroll view's view group is used; any other parent must itself be
    // a ViewGroupBase.
    viewGroup = (ViewGroupBase) (parent instanceof MyScrollView ? ((MyScrollView) parent).viewGroup : parent);
    // Polling starts only when no refresh timer exists yet.
    if (refreshTimer == null) {
      schedulePolling(this, app.hqRefreshTime);
    }
    if (MainConfig.deviceInfo.maxRows != 2700) {
      resetLayout();
    }
    // onHide builds viewFlow, so it must run before onFinish, loadFooter and any method that reads
    // viewFlow.
    onHide();
    onFinish();
    loadFooter();
  }

  public void refreshFlowChildren() {
    // Cancels this page's own polling, then each flow child's, unwrapping scroll views; each child
    // must be a ContentPage.
    super.cancelPolling();
    if (viewFlow instanceof ViewFlow) {
      int childCount = viewFlow.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View child = viewFlow.getPageView(i);
        if (child != null) {
          if (child instanceof MyScrollView) {
            child = ((MyScrollView) child).child;
          }
          ((ContentPage) child).cancelPolling();
        }
      }
    } else if (viewFlow instanceof ContentPage) {
      ((ContentPage) viewFlow).cancelPolling();
    }
  }

  public void openPage() {
    // The notice shows the stock title of the host's view group.
    showNotice(app.toViewGroup(hostView).getStockTitle(), "", "");
  }

  @Override
  public void handleAction(FormItem item) {
    // Code 1000 goes to the base class, 1108 re-runs onVisible(false), and 1119 reaches the
    // current page only when its id is 1004 or 1601, with any exception swallowed.
    switch (item.code) {
    case 1000:
      super.handleAction(item);
      break;
    case 1108:
      onVisible(false);
      break;
    case 1119:
      try {
        View view = viewFlow.getPageView(-1);
        ContentPage page = (ContentPage) (view instanceof MyScrollView ? ((MyScrollView) view).child : view);
        if (page != null && (page.getPageId() == 1004 || page.getPageId() == 1601)) {
          page.handleAction(item);
        }
      } catch (Exception e) {
        // do nothing
      }
      break;
    default:
      // Every other code except 1514 stops this page's polling before it is dispatched.
      if (item.code != 1514) {
        super.cancelPolling();
      }
      // Codes listed in actionCodes go to the current flow page and stop there; all others fall
      // through to the base class.
      for (int i = 0; i < actionCodes.length; i++) {
        if (item.code == actionCodes[i]) {
          View view = viewFlow;
          if (viewFlow instanceof ViewFlow) {
            view = viewFlow.getPageView(-1);
          }
          if (view != null) {
            if (view instanceof MyScrollView) {
              view = ((MyScrollView) view).child;
            }
            try {
              if (view instanceof ContentPage) {
                ((ContentPage) view).handleAction(item);
              }
            } catch (Exception ex) {
              // 异常不处理.
            }
          }
          return;
        }
      }
      super.handleAction(item);
    }
  }

  @Override
  public void setLoading(boolean active) {
    super.setLoading(active);
    // getPageView(-1) is used throughout as the currently shown flow page.
    View view = viewFlow.getPageView(-1); // 当前视图状态.
    if (view != null) {
      if (view instanceof FormBase) {
        ((FormBase) view).setLoading(active);
      } else if (view instanceof ContentLayout) {
        ((ContentLayout) view).setLoading(active);
      }
    }
  }

  @Override
  public boolean onKeyBack(int keyCode) {
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
      // Only the back key navigates back, but every key is reported as handled.
      goBack(); // 返回上页
      break;
    }
    return true;
  }

  @Override
  public void refreshView() {
    super.refreshView();
    // The returned view, after unwrapping a MyScrollView, must be a ContentPage or null here,
    // unlike setLoading which checks the type.
    View page = viewFlow.getPageView(-1);
    ContentPage view = (ContentPage) (page instanceof MyScrollView ? ((MyScrollView) page).child : page);
    if (view != null) {
      view.refreshView();
    }
  }

  @Override
  public void onRefresh(boolean silent) {
    // A refresh restarts polling if it was cancelled, then refreshes this page and the current
    // flow page with the same silent flag.
    if (refreshTimer == null) {
      schedulePolling(this, app.hqRefreshTime);
    }
    super.onRefresh(silent);
    View page = viewFlow.getPageView(-1); // 当前视图状态.
    ContentPage view = (ContentPage) (page instanceof MyScrollView ? ((MyScrollView) page).child : page);
    if (view != null) {
      view.onRefresh(silent); // 刷新当前视图
    }
  }

  @Override
  public void onFinish() {
    // The notice is shown only with feature A.
    if (MainConfig.deviceInfo.supportsFeatureA) {
      openPage();
    }
  }

  @Override
  public void onVisible(boolean load) {
    onFinish();
    loadFooter();
    // The flow's current page is notified with the load flag after the notice and footer are
    // rebuilt.
    viewFlow.notifyCurrentView(load);
  }

  @Override
  public void cancelPolling() {
    // Cancelling polling here cascades to every page in the flow.
    refreshFlowChildren();
  }

  @Override
  public void onHide() {
    // The base size is the height reserved for the indicator; with metrics 1200 high and a base of
    // 40, the flow gets 1160 and the indicator 40.
    int offset = FormBase.getBaseSize();
    int selected = 1;
    // Each listed page type picks a default starting page: 1, 0 or 2; unlisted types keep 1.
    switch (pageType) {
    case 1024:
    case 1540:
    case 1541:
    case 1002:
    case 1003:
    case 1250:
    case 1252:
    case 1020:
      selected = 1;
      break;
    case 1621:
    case 1511:
    case 1025:
    case 1021:
      selected = 0;
      break;
    case 1240:
    case 1241:
    case 1242:
    case 1032:
    case 1033:
    case 1031:
    case 1004:
      selected = 2;
      break;
    }
    String itemText = AppUtil.getParamValue("PARAM_INFO_SELEETED", true);
    int pageIndex = AppUtil.parseIntOr(itemText);
    // A saved selection overrides the default unless it parses to a negative value, e.g. a saved
    // "2" opens page 2 and -1 for type 1021 opens page 0.
    pageIndex = pageIndex < 0 ? selected : pageIndex;
    viewFlow = new ViewFlow(MainConfig.activity);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(layoutMetrics.width(), layoutMetrics.height() - offset);
    viewFlow.setLayoutParams(params);
    FormPageAdapter adapter =
        new FormPageAdapter(MainConfig.activity, viewGroup, actionCodes, layoutMetrics, showHeader, 0, pageIndex);
    // The adapter and the flow both receive the same starting index.
    viewFlow.bindAdapter(adapter, this, pageIndex);
    addView(viewFlow);
    CircleFlowIndicator indicator = new CircleFlowIndicator(MainConfig.activity);
    indicator.setLayoutParams(new LinearLayout.LayoutParams(layoutMetrics.width(), offset));
    // The indicator follows the flow's page changes as its listener.
    viewFlow.setFlowListener(indicator);
    addView(indicator);
  }

  @Override
  public void loadFooter() {
    // Footer button captions are read from the system setting under this page's tag and parsed
    // into a grid.
    String caption = MainConfig.getSystemSetting().getValue(moduleTag);
    footerButtons = AppUtil.parseGrid(caption);
    buildFooterButtons(footerButtons);
  }

}
