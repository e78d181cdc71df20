/*
 * Records which page views are open and in what order, and builds page views from numeric page
 * ids. createPage maps a page id to a View, first swapping the id for a login or setup page id
 * when MainConfig state shows that a step is missing. addPage files each page key either into one
 * of three section stacks (hq, trade, info), chosen by MainConfig's code tests, or into the
 * general backStack, while pageViews maps each key to its view. goBack pops backStack and hands
 * the key to showPage, which reattaches and refreshes the stored view or opens a fallback page id.
 * restorePagesFor and isStackEmpty rebuild or test the stacks for a tab id.
 */
package com.calbeza.android.simple.app;

import android.app.Activity;
import android.view.View;

import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.flow.FlowPage;
import com.calbeza.android.simple.tool.LogUtil;
import com.calbeza.android.simple.trade.AddAccountView;
import com.calbeza.android.simple.trade.CompanyInfoView;
import com.calbeza.android.simple.trade.LoginFormView;
import com.calbeza.android.simple.trade.HqMenuBar;
import com.calbeza.android.simple.trade.ErrorReportPage;
import com.calbeza.android.simple.trade.ToolbarView;
import com.calbeza.android.simple.trade.FundOrderView;
import com.calbeza.android.simple.trade.GridTabPage;
import com.calbeza.android.simple.trade.LoginView;
import com.calbeza.android.simple.trade.MenuView;
import com.calbeza.android.simple.trade.GridForm;
import com.calbeza.android.simple.trade.WebPageView;
import com.calbeza.android.simple.trade.WebPanel;
import com.calbeza.android.simple.trade.InfoListView;
import com.calbeza.android.simple.trade.Page1015View;
import com.calbeza.android.simple.trade.NewsDetailView;
import com.calbeza.android.simple.trade.FriendInviteView;
import com.calbeza.android.simple.trade.Page1034View;
import com.calbeza.android.simple.trade.StockQueryView;
import com.calbeza.android.simple.trade.DeliverySettingsView;
import com.calbeza.android.simple.trade.KLineSettingsView;
import com.calbeza.android.simple.trade.TitleBar;
import com.calbeza.android.simple.trade.SelfStockView;
import com.calbeza.android.simple.trade.Page1545View;
import com.calbeza.android.simple.trade.TrendPage;
import com.calbeza.android.simple.trade.QuotePanel;
import com.calbeza.android.simple.trade.HeadPage;
import com.calbeza.android.simple.trade.EntrustOrderView;
import com.calbeza.android.simple.trade.StockDetailView;
import com.calbeza.android.simple.trade.PasswordChangeForm;
import com.calbeza.android.simple.trade.TransferPage;
import com.calbeza.android.simple.trade.PersonalInfoView;
import com.calbeza.android.simple.trade.FixedInvestPage;
import com.calbeza.android.simple.trade.PortfolioPanel;
import com.calbeza.android.simple.trade.TradeOrderPanel;
import com.calbeza.android.simple.trade.ReverseRepoPage;
import com.calbeza.android.simple.trade.MarginOrderView;
import com.calbeza.android.simple.trade.RepayPanel;
import com.calbeza.android.simple.trade.CreditTradePanel;
import com.calbeza.android.simple.trade.XjlcTradeForm;
import com.calbeza.android.simple.trade.FundSubscribeView;
import com.calbeza.android.simple.trade.DateRangeQueryView;
import com.calbeza.android.simple.trade.RegisterPage;
import com.calbeza.android.simple.trade.ThreeBoardQueryView;
import com.calbeza.android.simple.trade.SoftListPage;
import com.calbeza.android.simple.trade.TabView;
import com.calbeza.android.simple.trade.TechPanel;
import com.calbeza.android.simple.trade.TradeLoginView;
import com.calbeza.android.simple.trade.TransferView;
import com.calbeza.android.simple.ui.StockQuoteForm;
import com.calbeza.android.simple.ui.PadStockQuoteForm;
import com.calbeza.android.simple.ui.ToolbarMenuForm;
import com.calbeza.android.simple.ui.EntrustPage;
import com.calbeza.android.simple.ui.SelfStockPage;
import com.calbeza.android.simple.ui.TechChartView;
import com.calbeza.android.simple.ui.SelectionPanel;
import com.calbeza.android.simple.ui.LiveReportView;
import com.calbeza.android.simple.ui.FundPanel;
import com.calbeza.android.simple.ui.FunctionGridForm;
import com.calbeza.android.simple.ui.MarketRiskForm;
import com.calbeza.android.simple.ui.StockMonitorForm;
import com.calbeza.android.simple.ui.QuoteChartView;
import com.calbeza.android.simple.ui.QuoteDetailView;

import java.util.Hashtable;
import java.util.Stack;

/**
 * goBack, addPage and popPagesUntil are synchronized on this navigator, but pushPage, createPage
 * and showPage are not, so they share the stacks and pageViews without that lock when called
 * directly.
 */
public class PageNavigator {
   /**
    * Maps page key strings to the stored View. pushPage adds entries and removes the ones it
    * trims, and showPage removes a key shown with mode -1. Key lookups and parsing assume the
    * first four characters of a key are a page id.
    */
   Hashtable pageViews = new Hashtable();
   /**
    * Holds the key order that goBack walks. addPage adds section keys here only in some cases, and
    * restorePagesFor refills it from one section stack.
    */
   Stack backStack = new Stack();
   /**
    * Section stack for keys whose leading id passes MainConfig.isWebCode. goBack uses 1206 as its
    * fallback id.
    */
   Stack hqPages = new Stack();
   /**
    * Section stack for keys whose leading id passes MainConfig.needsTradeLogin. goBack uses
    * AppUtil.loadCounter as its fallback id.
    */
   Stack tradePages = new Stack();
   /**
    * Section stack for keys whose leading id passes MainConfig.isQueryCode. goBack uses 1012 as
    * its fallback id.
    */
   Stack infoPages = new Stack();
   public final int emptyPageId = -1;
   /**
    * Shared configuration singleton. It gives access to toViewGroup, toasts, popups and the margin
    * permission flag that createPage may overwrite.
    */
   MainConfig globals = MainConfig.getInstance();
   /**
    * The view most recently built by createPage. getCurrentViewGroup casts it to ContentPage, so
    * the fallbacks in goBack and showPage depend on it being set to a ContentPage.
    */
   public View m_CurrentPage = null;

   public PageNavigator() {
   }

   /**
    * Pushes pageKey onto stack and stores page under it, then returns a type. The type is
    * previousPage's id when there is history, -1 when previousPage is null, or the id parsed from
    * pageKey's first four characters when stack or pageViews is empty. addPage compares this type
    * with the new key's section to decide whether the key also goes onto backStack.
    */
   public int pushPage(View previousPage, Stack stack, View page, String pageKey, boolean stopIfFound) {
      // This stays -1 on the early return, so a stopIfFound hit reports -1 to addPage.
      int pageType = -1;
      // onFinish runs before any trimming, even when the page is later dropped.
      if(page instanceof ContentPage) {
         ((ContentPage)page).onFinish();
      }

      // Trimming only happens when there is history. With an empty stack the key's own leading
      // four digits become the type, so pageKey needs at least four characters or substring
      // throws.
      if(stack.size() > 0 && this.pageViews.size() > 0) {
         if(stack.contains(pageKey) && this.pageViews.containsKey(pageKey) && stack != null && !stack.isEmpty()) {
            // Drop everything above an earlier copy of this page, including that copy.
            for(int index = stack.size() - 1; index >= 0 && !stack.isEmpty(); index++) {
               // The loop runs until a popped key ends with pageKey or the stack empties; index
               // plays no part in what is popped. Example: stack [1200, 1206, 1204] with pageKey
               // 1206 pops 1204 and then 1206, leaving [1200], and 1206 is pushed back on top
               // below.
               String key = (String)stack.pop();
               // Each trimmed key also loses its stored view, so showPage can no longer reattach
               // it.
               this.pageViews.remove(key);
               // The match uses endsWith, so a longer stored key whose tail equals pageKey also
               // counts as the earlier copy.
               if(key.endsWith(pageKey)) {
                  if(stopIfFound) {
                     // With stopIfFound the stack stays trimmed, but the new key is neither pushed
                     // nor stored.
                     return pageType;
                  }
                  break;
               }
            }
         }

         // hqPages is trimmed back to pageKey only when previousPage has a market code; a MenuView
         // does this only with showAll set. previousPage must be a ContentPage or the cast
         // throws.
         if(previousPage != null) {
            // The cast assumes previousPage is a ContentPage; its id becomes the return value that
            // addPage tests.
            pageType = ((ContentPage)previousPage).getPageId();
            if(MainConfig.isWebCode(pageType)) {
               if(previousPage instanceof MenuView) {
                  if(((MenuView)previousPage).showAll) {
                     // popPagesUntil keeps the highest entry ending with pageKey. If no entry
                     // matches, it pops every entry, so hqPages is emptied before the new key is
                     // pushed. Passing false keeps it from calling goBack.
                     this.popPagesUntil(this.hqPages, String.valueOf(pageKey), false);
                  }
               } else {
                  this.popPagesUntil(this.hqPages, String.valueOf(pageKey), false);
               }
            } else if(MainConfig.isQueryCode(pageType) && MainConfig.lastMenuId == -1) {
               // The info stack is trimmed only while MainConfig.lastMenuId is -1; otherwise the
               // info history is left as it is.
               this.popPagesUntil(this.infoPages, String.valueOf(pageKey), false);
            }
         } else {
            pageType = -1;
         }
      } else {
         // With no history to compare against, the type comes from the key itself. Example: key
         // "1206x" gives 1206, using AppUtil.parseIntOr.
         pageType = AppUtil.parseIntOr(pageKey.substring(0, 4));
      }

      // Any earlier view stored under the same key in pageViews is replaced by page.
      stack.push(pageKey);
      this.pageViews.put(pageKey, page);
      return pageType;
   }

   /**
    * Works in three stages. First, redirect checks may replace pageId with a login or setup id
    * after saving the original through setLastResultCode. Next, the view is built by FlowPage, by
    * deviceInfo.createView, or by the switch. Last, unless hidden, a login screen may be shown and
    * the page made visible. Returns null when a credit page lacks permission or when nothing
    * builds the id.
    */
   public View createPage(Activity activity, View parent, int pageId, Bounds bounds, boolean hidden, boolean allowFlowPage) {
      if(MainConfig.isDebugFlag()) {
         // On Android, orientation value 1 is portrait; showPage applies the same reset under the
         // same debug flag.
         MainConfig.activity.setRequestedOrientation(1);
      }

      // Redirect to a login or setup page when the requested page's prerequisites are missing.
      if(MainConfig.deviceInfo.supportsFeatureA && !this.globals.loginCheckDisabled && !MainConfig.isLocalCode(pageId)) {
         // The checks are an else-if chain, so only the first missing step redirects. Example:
         // when the user is not logged in, the original id is saved and 2001 (LoginView in the
         // switch) is opened instead, unless maxRows is 2700.
         if(!MainConfig.isLoggedIn && MainConfig.deviceInfo.maxRows != 2700) {
            MainConfig.setLastResultCode(pageId);
            pageId = 2001;
         } else if(MainConfig.needsTradeLogin(pageId)) {
            if(!MainConfig.isTradeLoggedIn) {
               MainConfig.setLastResultCode(pageId);
               // The trade login page. The remaining trade checks are skipped because they are
               // else branches of this one.
               pageId = 2050;
               if(MainConfig.deviceInfo.maxRows == 1500) {
                  // With maxRows 1500, the trade branch and both credit branches all end on 2050.
                  // PARAM_TRADE_LOGINTYPE ("0" here, "1" for credit) tells that page which login
                  // to perform.
                  AppUtil.setParam("PARAM_TRADE_LOGINTYPE", "0");
                  pageId = 2050;
               }
            } else if(MainConfig.isCreditCode(pageId) && !MainConfig.isCreditLoggedIn) {
               MainConfig.setLastResultCode(pageId);
               // 4020 shares the TradeLoginView case with 2050 in the switch below.
               pageId = 4020;
               if(MainConfig.deviceInfo.maxRows == 1500) {
                  AppUtil.setParam("PARAM_TRADE_LOGINTYPE", "1");
                  pageId = 2050;
               }
            } else if(MainConfig.needsConfirm(pageId)) {
               // PARAM_DATE_BEGIN must be exactly eight characters. A value of any other length
               // sends the user to 2116, which the switch builds as DateRangeQueryView.
               if(AppUtil.getParamValue("PARAM_DATE_BEGIN", false).length() != 8) {
                  MainConfig.setLastResultCode(pageId);
                  pageId = 2116;
               }
            } else if(pageId == 3004 && AppUtil.getParamValue("PARAM_SANBAN_TYPE", false).length() != 2) {
               // 3004 needs a two-character PARAM_SANBAN_TYPE; otherwise 3012
               // (ThreeBoardQueryView) opens first.
               MainConfig.setLastResultCode(pageId);
               pageId = 3012;
            }
         } else if(MainConfig.isCreditCode(pageId)) {
            // Any maxRows other than 1600 forces the permission to 1. The refusal below can
            // therefore only happen with maxRows 1600 and a stored permission other than 1.
            if(MainConfig.deviceInfo.maxRows != 1600) {
               this.globals.marginPermission = 1;
            }

            if(this.globals.marginPermission != 1) {
               this.globals.showToast("很抱歉，该帐户没有融资融券权限！");
               // Returns before m_CurrentPage is touched, so it keeps the previous page.
               return null;
            }

            // marginPermission is always 1 at this point, so only isCreditLoggedIn decides the redirect.
            if(!MainConfig.isCreditLoggedIn && this.globals.marginPermission == 1) {
               MainConfig.setLastResultCode(pageId);
               pageId = 4020;
               if(MainConfig.deviceInfo.maxRows == 1500) {
                  AppUtil.setParam("PARAM_TRADE_LOGINTYPE", "1");
                  pageId = 2050;
               }
            } else if(pageId == 4026 && MainConfig.tradeAccountC != null && !MainConfig.isTradeLoggedIn
                  && (MainConfig.tradeAccountC == null || !MainConfig.isTradeLoggedIn || MainConfig.tradeAccountA == null
                  || MainConfig.tradeAccountA.accountId.equals(MainConfig.tradeAccountC.accountId))) {
               // The outer terms already require tradeAccountC to be non-null and the trade login
               // to be missing, which makes the bracketed group true. The branch thus applies to
               // 4026 whenever tradeAccountC is set without a trade login, and redirects to 4058
               // (LoginFormView).
               MainConfig.setLastResultCode(pageId);
               pageId = 4058;
            } else if(MainConfig.needsConfirm(pageId) && AppUtil.getParamValue("PARAM_DATE_BEGIN", false).length() != 8) {
               // Same eight-character date check as the trade branch, applied to credit ids that
               // need confirmation.
               MainConfig.setLastResultCode(pageId);
               pageId = 2116;
            }
         }
      }

      // FlowPage is used only when the caller allows it and MainConfig.isCannotTrade matches.
      // Otherwise deviceInfo.createView gets the first chance, and the switch runs only when it
      // returns null.
      if(allowFlowPage && MainConfig.isCannotTrade(pageId)) {
         this.m_CurrentPage = new FlowPage(activity, parent, pageId, bounds);
      } else {
         this.m_CurrentPage = MainConfig.deviceInfo.createView(activity, parent, pageId, bounds);
         if(this.m_CurrentPage == null) {
            switch(pageId) {
            case 1000:
               // A homeLayoutType other than 0 or 1 leaves m_CurrentPage null. Because this case
               // breaks directly, it skips the not-open message in the default branch, and
               // createPage quietly returns null.
               switch(MainConfig.getInstance().homeLayoutType) {
               case 0:
                  this.m_CurrentPage = new FunctionGridForm(activity, parent, pageId, bounds);
                  break;
               case 1:
                  this.m_CurrentPage = new GridTabPage(activity, parent, pageId, bounds);
                  break;
               default:
                  break;
               }
               break;
            case 1002:
               this.m_CurrentPage = new QuoteDetailView(activity, parent, pageId, bounds);
               break;
            case 1251:
               this.m_CurrentPage = new FundPanel(activity, parent, pageId, bounds);
               break;
            case 1003:
            case 1255:
            case 1605:
               this.m_CurrentPage = new QuoteChartView(activity, parent, pageId, bounds);
               break;
            case 1004:
            case 1031:
            case 1032:
            case 1033:
            case 1240:
            case 1241:
            case 1242:
            case 1588:
            case 1604:
            case 1607:
               this.m_CurrentPage = new TechChartView(activity, parent, pageId, bounds);
               break;
            case 1006:
            case 1115:
            case 1287:
            case 1522:
            case 1547:
            case 2101:
            case 2102:
            case 2118:
            case 2129:
            case 2134:
            case 2500:
            case 2600:
            case 3011:
            case 3515:
            case 4000:
            case 4019:
            case 4045:
            case 4046:
            case 4047:
            case 4048:
            case 4101:
            case 4151:
            case 4201:
            case 4251:
               // maxRows 1600 gets GridForm for every id in this group.
               if(MainConfig.deviceInfo.maxRows == 1600) {
                  this.m_CurrentPage = new GridForm(activity, parent, pageId, bounds);
                  break;
               }
               this.m_CurrentPage = new FunctionGridForm(activity, parent, pageId, bounds);
               break;
            case 1011:
            case 1152:
            case 1524:
            case 1527:
            case 1533:
            case 1534:
            case 1535:
            case 1536:
            case 1543:
            case 1544:
            case 1608:
            case 1609: // 1609-1618: the local server's pages that WebPageView loads from its settings
            case 1610:
            case 1612:
            case 1614:
            case 1617:
            case 1618:
            case 1619:
            case 1620:
            case 1621:
            case 1943:
            case 1945:
            case 1946:
            case 1947:
            case 1970:
            case 1971:
               this.m_CurrentPage = new WebPageView(activity, parent, pageId, bounds);
               break;
            case 1012:
            case 1013:
            case 1021:
            case 1150:
            case 1151:
            case 1154:
            case 1155:
            case 1210:
            case 1511:
            case 1528:
            case 1529:
            case 1530:
            case 1531:
            case 1537:
            case 1542:
            case 1550:
            case 1551:
            case 1552:
            case 1553:
            case 1944:
               // Only id 1012 with maxRows 2300 uses the alternate view; the other ids here always
               // get InfoListView.
               if(pageId == 1012 && MainConfig.deviceInfo.maxRows == 2300) {
                  this.m_CurrentPage = new WebPanel(activity, parent, pageId, bounds);
                  break;
               }
               this.m_CurrentPage = new InfoListView(activity, parent, pageId, bounds);
               break;
            case 1015:
               this.m_CurrentPage = new Page1015View(activity, parent, pageId, bounds);
               break;
            case 1018:
            case 1153:
            case 1211:
            case 1513:
            case 1525:
               this.m_CurrentPage = new NewsDetailView(activity, parent, pageId, bounds);
               break;
            case 1019:
               this.m_CurrentPage = new CompanyInfoView(activity, parent, pageId, bounds);
               break;
            case 1020:
            case 1024:
            case 1025:
            case 1284:
            case 1538:
            case 1539:
               // These ids pass false as a fifth argument; 1249 further down uses the
               // four-argument TechPanel constructor.
               this.m_CurrentPage = new TechPanel(activity, parent, pageId, bounds, false);
               break;
            case 1026:
               this.m_CurrentPage = new FriendInviteView(activity, parent, pageId, bounds);
               break;
            case 1034:
               this.m_CurrentPage = new Page1034View(activity, parent, pageId, bounds);
               break;
            case 1099:
               this.m_CurrentPage = new LiveReportView(activity, parent, pageId, bounds);
               break;
            case 1107:
               this.m_CurrentPage = new StockQueryView(activity, parent, pageId, bounds);
               break;
            case 1140:
               this.m_CurrentPage = new DeliverySettingsView(activity, parent, pageId, bounds);
               break;
            case 1193:
            case 1194:
            case 1196:
            case 1197:
            case 1198:
            case 1199:
            case 1200:
            case 1202:
            case 1203:
            case 1204:
            case 1205:
            case 1206:
            case 1207:
            case 1209:
               this.m_CurrentPage = new MenuView(activity, parent, pageId, bounds);
               break;
            case 1212:
            case 1213:
               this.m_CurrentPage = new RegisterPage(activity, parent, pageId, bounds);
               break;
            case 1246:
            case 1247:
            case 1254:
               this.m_CurrentPage = new StockMonitorForm(activity, parent, pageId, bounds);
               break;
            case 1249:
               this.m_CurrentPage = new TechPanel(activity, parent, pageId, bounds);
               break;
            case 1250:
            case 1252:
            case 1253:
               this.m_CurrentPage = new FundPanel(activity, parent, pageId, bounds);
               break;
            case 1257:
               this.m_CurrentPage = new StockQuoteForm(activity, parent, pageId, bounds);
               break;
            case 1283:
               this.m_CurrentPage = new KLineSettingsView(activity, parent, pageId, bounds);
               break;
            case 1285:
            case 1286:
               this.m_CurrentPage = new SoftListPage(activity, parent, pageId, bounds);
               break;
            case 1501:
               this.m_CurrentPage = new TitleBar(activity, parent, pageId, bounds);
               break;
            case 1502:
               // DeviceInfo.isFeatureOn picks ToolbarView; otherwise SelectionPanel is built.
               if(MainConfig.deviceInfo.isFeatureOn()) {
                  this.m_CurrentPage = new ToolbarView(activity, parent, pageId, bounds);
                  break;
               }
               this.m_CurrentPage = new SelectionPanel(activity, parent, pageId, bounds);
               break;
            case 1503:
               this.m_CurrentPage = new PadStockQuoteForm(activity, parent, pageId, bounds);
               break;
            case 1504:
               this.m_CurrentPage = new ToolbarMenuForm(activity, parent, pageId, bounds);
               break;
            case 1518:
               this.m_CurrentPage = new SelfStockView(activity, parent, pageId, bounds);
               break;
            case 1523:
               this.m_CurrentPage = new ErrorReportPage(activity, parent, pageId, bounds);
               break;
            case 1540:
               this.m_CurrentPage = new MarketRiskForm(activity, parent, pageId, bounds);
               break;
            case 1545:
               this.m_CurrentPage = new Page1545View(activity, parent, pageId, bounds);
               break;
            case 1600:
               this.m_CurrentPage = new TrendPage(activity, parent, pageId, bounds);
               break;
            case 1601:
               this.m_CurrentPage = new QuotePanel(activity, parent, pageId, bounds);
               break;
            case 1602:
               this.m_CurrentPage = new TabView(activity, parent, pageId, bounds);
               break;
            case 2001:
               if(MainConfig.deviceInfo.maxRows == 1600) {
                  this.m_CurrentPage = MainConfig.deviceInfo.createView(activity, parent, pageId, bounds);
                  break;
               }
               this.m_CurrentPage = new LoginView(activity, parent, pageId, bounds);
               break;
            case 2004:
               this.m_CurrentPage = new HeadPage(activity, parent, pageId, bounds);
               break;
            case 2050:
            case 4020:
               // 2050 and 4020 get TradeLoginView except for maxRows 1600 and 2502, which leave
               // construction to deviceInfo.createView.
               if(MainConfig.deviceInfo.maxRows != 1600 && MainConfig.deviceInfo.maxRows != 2502) {
                  this.m_CurrentPage = new TradeLoginView(activity, parent, pageId, bounds);
                  break;
               }
               this.m_CurrentPage = MainConfig.deviceInfo.createView(activity, parent, pageId, bounds);
               break;
            case 2051:
               this.m_CurrentPage = new AddAccountView(activity, parent, pageId, bounds);
               break;
            case 2103:
            case 2104:
               this.m_CurrentPage = new EntrustOrderView(activity, parent, pageId, bounds);
               break;
            case 2115:
            case 4042:
               this.m_CurrentPage = new StockDetailView(activity, parent, pageId, bounds);
               break;
            case 2116:
               this.m_CurrentPage = new DateRangeQueryView(activity, parent, pageId, bounds);
               break;
            case 2117:
            case 4015:
               this.m_CurrentPage = new PasswordChangeForm(activity, parent, pageId, bounds);
               break;
            case 2130:
            case 2131:
            case 2133:
            case 4016:
            case 4017:
            case 4021:
               this.m_CurrentPage = new TransferView(activity, parent, pageId, bounds);
               break;
            case 2135:
            case 2136:
            case 2138:
            case 2140:
               this.m_CurrentPage = new TransferPage(activity, parent, pageId, bounds);
               break;
            case 2148:
               this.m_CurrentPage = new PersonalInfoView(activity, parent, pageId, bounds);
               break;
            case 2501:
            case 2502:
            case 2503:
            case 2504:
            case 2505:
            case 2506:
            case 2514:
            case 2516:
            case 2517:
            case 2518:
            case 2527:
            case 4152:
            case 4153:
            case 4154:
               this.m_CurrentPage = new FundOrderView(activity, parent, pageId, bounds);
               break;
            case 2604:
            case 2605:
               this.m_CurrentPage = new FixedInvestPage(activity, parent, pageId, bounds);
               break;
            case 2608:
            case 2609:
            case 2610:
            case 2611:
            case 2615:
               this.m_CurrentPage = new PortfolioPanel(activity, parent, pageId, bounds);
               break;
            case 3005:
            case 3006:
            case 3007:
            case 3008:
            case 3009:
            case 3010:
               this.m_CurrentPage = new TradeOrderPanel(activity, parent, pageId, bounds);
               break;
            case 3012:
               this.m_CurrentPage = new ThreeBoardQueryView(activity, parent, pageId, bounds);
               break;
            case 3501:
               this.m_CurrentPage = new ReverseRepoPage(activity, parent, pageId, bounds);
               break;
            case 4001:
            case 4002:
            case 4003:
            case 4004:
            case 4005:
            case 4006:
            case 4022:
            case 4023:
            case 4049:
               this.m_CurrentPage = new MarginOrderView(activity, parent, pageId, bounds);
               break;
            case 4024:
               this.m_CurrentPage = new RepayPanel(activity, parent, pageId, bounds);
               break;
            case 4025:
            case 4026:
            case 4027:
               this.m_CurrentPage = new CreditTradePanel(activity, parent, pageId, bounds);
               break;
            case 4058:
               this.m_CurrentPage = new LoginFormView(activity, parent, pageId, bounds);
               break;
            case 4103:
            case 4104:
            case 4105:
            case 4107:
            case 4108:
            case 4109:
            case 4110:
            case 4111:
            case 4112:
            case 4114:
            case 4115:
            case 4116:
               this.m_CurrentPage = new XjlcTradeForm(activity, parent, pageId, bounds);
               break;
            case 4252:
            case 4253:
               // FundSubscribeView takes bounds before pageId, unlike the other constructors here.
               this.m_CurrentPage = new FundSubscribeView(activity, parent, bounds, pageId);
               break;
            default:
               // HqMenuBar replaces both dynamic page kinds only when flow pages are
               // allowed and supportsFeatureA is set.
               if(MainConfig.getInstance().isTradeQueryCode(pageId)) {
                  if(allowFlowPage && MainConfig.deviceInfo.supportsFeatureA) {
                     this.m_CurrentPage = new HqMenuBar(activity, parent, pageId, bounds);
                  } else {
                     this.m_CurrentPage = new EntrustPage(activity, parent, pageId, bounds);
                  }
               } else if(MainConfig.getInstance().isQuoteCode(pageId)) {
                  if(allowFlowPage && MainConfig.deviceInfo.supportsFeatureA) {
                     this.m_CurrentPage = new HqMenuBar(activity, parent, pageId, bounds);
                  } else {
                     this.m_CurrentPage = new SelfStockPage(activity, parent, pageId, bounds);
                  }
               }

               // Reached when neither dynamic test matched. The id is logged and a not-available
               // message is shown, through the parent's showMessage when the parent is a
               // ContentPage or as a toast otherwise. Callers must handle the null return.
               if(this.m_CurrentPage == null) {
                  LogUtil.logInfo("to nPageType", String.valueOf(pageId));
                  if(parent instanceof ContentPage) {
                     ((ContentPage)parent).showMessage(1941, "", "该功能尚未开放，敬请期待", 3);
                  } else {
                     MainConfig.getInstance().showToast("该功能尚未开放，敬请期待");
                  }
                  return null;
               }
               break;
            }
         }
      }

      if(!hidden) {
         // getLoginPageFor yields a positive screen id when this page needs a login screen on top;
         // 2001 and 2050 are handled below.
         int screenCode = MainConfig.getLoginPageFor(pageId);
         if(screenCode > 0) {
            // The built page is set aside because the recursive createPage in the 2001 branch
            // overwrites m_CurrentPage. It is put back afterwards, so the caller gets the
            // requested page rather than the login screen.
            View createdPage = this.m_CurrentPage;
            MainConfig.setLastResultCode(pageId);
            if(screenCode == 2001) {
               // The stored mobile code is loaded only when it is missing in memory. The check is
               // repeated so that a failed load falls through to the 2001 popup.
               if(AppUtil.isNullOrEmpty(MainConfig.mobileCode)) {
                  MainConfig.loadMobilePass(activity);
               }

               if(AppUtil.isNullOrEmpty(MainConfig.mobileCode)) {
                  MainConfig.getInstance().showPopupView(screenCode, null, null, this.globals.toViewGroup(parent));
               } else if(MainConfig.deviceInfo.maxRows == 1600) {
                  ((ContentLayout)this.createPage(activity, parent, screenCode, bounds, false, false)).onVisible(false);
               } else {
                  // When maxRows is 1600, the login page comes from a recursive createPage with
                  // allowFlowPage false, which skips FlowPage. Its result is cast to ContentLayout
                  // before onVisible.
                  new LoginView(activity, parent, screenCode, bounds).onVisible(false);
               }
            } else if(screenCode == 2050) {
               // The 2050 screen is shown only as a popup over the parent's view group, never as
               // an inline view.
               MainConfig.getInstance().showPopupView(screenCode, null, null, this.globals.toViewGroup(parent));
            }

            // Restores the requested page, so a shown login screen never becomes m_CurrentPage
            // here.
            this.m_CurrentPage = createdPage;
         }

         // The page is made visible only with supportsFeatureA or when no login screen is needed.
         // Example: with supportsFeatureA off, screenCode 0 is neither above nor below zero, so
         // onVisible is not called.
         if((MainConfig.deviceInfo.supportsFeatureA || screenCode < 0) && this.m_CurrentPage instanceof ContentPage) {
            ((ContentPage)this.m_CurrentPage).onVisible(false);
            // With maxRows 2700, the footer tab for pageId is highlighted. A MyScrollView parent
            // is unwrapped to its child, and the container must be a ViewGroupBase whose
            // footerView is a ToolbarView, or the casts throw.
            if(MainConfig.deviceInfo.maxRows == 2700) {
               View container;
               if(parent instanceof MyScrollView) {
                  container = ((MyScrollView)parent).child;
               } else {
                  container = parent;
               }

               if(container != null) {
                  ToolbarView footer = (ToolbarView)((ViewGroupBase)container).footerView;
                  if(footer != null) {
                     footer.highlightTab(pageId);
                  }
               }
            }
         }
      }

      return this.m_CurrentPage;
   }

   public ViewGroupBase getCurrentViewGroup() {
      // Casts m_CurrentPage to ContentPage, so a page built as another View type makes this throw;
      // the view group comes from globals.toViewGroup.
      return this.m_CurrentPage == null ? null : this.globals.toViewGroup(((ContentPage)this.m_CurrentPage).getView());
   }

   /**
    * With mode -1 the matching section stack is popped too, and showPage drops the shown view from
    * pageViews; other modes keep both. The back stack is logged before and after.
    */
   public synchronized void goBack(int mode) {
      // The trace joins every backStack key, bottom to top, after a "====" prefix, each followed
      // by a comma.
      String startTrace = "====";
      if(this.backStack != null && this.backStack.size() > 0) {
         for(int index = 0; index < this.backStack.size(); index++) {
            startTrace = startTrace + (String)this.backStack.elementAt(index) + ",";
         }
      }

      LogUtil.logInfo("BackPage", "start:" + startTrace);
      if(this.backStack.isEmpty()) {
         // A stored loadCounter page is shown again from the back stack.
         if(this.pageViews.containsKey(String.valueOf(AppUtil.loadCounter))) {
            // Pushes the loadCounter key back so it stays as the bottom entry after it is shown.
            this.backStack.push(String.valueOf(AppUtil.loadCounter));
            this.showPage(String.valueOf(AppUtil.loadCounter), this.backStack, AppUtil.loadCounter, mode);
            return;
         }

         // Without supportsFeatureA, an empty back stack with no stored loadCounter page does
         // nothing.
         if(MainConfig.deviceInfo.supportsFeatureA) {
            ((PhoneViewGroup)this.getCurrentViewGroup()).onCommand(null, null, AppUtil.loadCounter, "", false, true);
         }
      } else {
         String pageKey = (String)this.backStack.pop();
         // The first four characters pick the section, so a key shorter than four characters makes
         // substring throw.
         int pageType = AppUtil.parseIntOr(pageKey.substring(0, 4));
         if(MainConfig.isWebCode(pageType)) {
            // With mode -1 the section stack loses its top, keeping it in step with backStack.
            // Each section gives showPage its own fallback id when the key's view is gone.
            if(mode == -1 && !this.hqPages.isEmpty()) {
               this.hqPages.pop();
            }
            this.showPage(pageKey, this.hqPages, 1206, mode);
         } else if(MainConfig.needsTradeLogin(pageType)) {
            if(mode == -1 && !this.tradePages.isEmpty()) {
               this.tradePages.pop();
            }
            this.showPage(pageKey, this.tradePages, AppUtil.loadCounter, mode);
         } else if(MainConfig.isQueryCode(pageType)) {
            if(mode == -1 && !this.infoPages.isEmpty()) {
               this.infoPages.pop();
            }
            this.showPage(pageKey, this.infoPages, 1012, mode);
         } else {
            // Going back onto the loadCounter key resets backStack to just that key. Example:
            // [loadCounter, A, loadCounter] becomes [loadCounter], and showPage with mode -1 keeps
            // that view in pageViews.
            if(pageKey.equals(String.valueOf(AppUtil.loadCounter))) {
               this.backStack.clear();
               this.backStack.push(pageKey);
            }
            this.showPage(pageKey, this.backStack, AppUtil.loadCounter, mode);
         }
      }

      // The end trace is built from the same stack after showPage, so the two log lines show what
      // this call changed.
      String endTrace = "====";
      if(this.backStack != null && this.backStack.size() > 0) {
         for(int index = 0; index < this.backStack.size(); index++) {
            endTrace = endTrace + (String)this.backStack.elementAt(index) + ",";
         }
      }

      LogUtil.logInfo("BackPage", "end:" + endTrace);
   }

   /**
    * Routes pageKey by its leading four-digit id, and ignores the key "2004" entirely. Section
    * pages go into their section stack through pushPage. The key is also pushed onto backStack
    * only when forceBackStack is set or the previous page's type is in the same section. Other
    * pages go straight onto backStack through pushPage.
    */
   public synchronized void addPage(View page, View previousPage, String pageKey, boolean stopIfFound, boolean forceBackStack) {
      String startTrace = "====";
      if(this.backStack != null && this.backStack.size() > 0) {
         for(int index = 0; index < this.backStack.size(); index++) {
            startTrace = startTrace + (String)this.backStack.elementAt(index) + ",";
         }
      }

      LogUtil.logInfo("addPage", "start:" + startTrace);
      int pageType = AppUtil.parseIntOr(pageKey.substring(0, 4));
      if(!pageKey.equals("2004")) {
         if(MainConfig.isWebCode(pageType)) {
            int previousType = this.pushPage(previousPage, this.hqPages, page, pageKey, stopIfFound);
            // Example: a hq key opened from a page whose id fails isWebCode goes onto hqPages
            // only, so goBack skips it unless forceBackStack is set.
            if(forceBackStack || MainConfig.isWebCode(previousType)) {
               this.backStack.push(pageKey);
            }
         } else if(MainConfig.needsTradeLogin(pageType)) {
            int previousType = this.pushPage(previousPage, this.tradePages, page, pageKey, stopIfFound);
            if(forceBackStack || MainConfig.needsTradeLogin(previousType)) {
               this.backStack.push(pageKey);
            }
         } else if(MainConfig.isQueryCode(pageType)) {
            int previousType = this.pushPage(previousPage, this.infoPages, page, pageKey, stopIfFound);
            if(forceBackStack || MainConfig.isQueryCode(previousType)) {
               this.backStack.push(pageKey);
            }
         } else {
            // Here backStack itself is the stack that pushPage trims. The return value is ignored
            // because the key is already on backStack.
            this.pushPage(previousPage, this.backStack, page, pageKey, stopIfFound);
         }

         String endTrace = "====";
         if(this.backStack != null && this.backStack.size() > 0) {
            for(int index = 0; index < this.backStack.size(); index++) {
               endTrace = endTrace + (String)this.backStack.elementAt(index) + ",";
            }
         }

         LogUtil.logInfo("addPage", "end:" + endTrace);
      }
   }

   /**
    * Pops from the top down to, but not including, the highest entry ending with pageKey. Example:
    * [a, 1206, b, c] with 1206 becomes [a, 1206]. When nothing matches, found becomes -1 and every
    * entry is popped. goBackAfter then calls goBack(-1).
    */
   public synchronized void popPagesUntil(Stack stack, String pageKey, boolean goBackAfter) {
      if(stack != null) {
         int size = stack.size();
         if(size >= 0) {
            int found = size - 1;
            while(true) {
               if(found < 0) {
                  found = -1;
                  break;
               }
               // A suffix match, so a longer key ending in pageKey counts as the target.
               if(((String)stack.elementAt(found)).toString().endsWith(String.valueOf(pageKey))) {
                  break;
               }
               found--;
            }

            for(int index = size - 1; index > found; index--) {
               stack.pop();
            }

            if(goBackAfter) {
               this.goBack(-1);
            }
            return;
         }
      }
   }

   /**
    * Returns true when a stored view was reattached and refreshed, and false when the fallback
    * page id was opened instead. The stack argument is not read here.
    */
   public boolean showPage(String pageKey, Stack stack, int fallbackPageId, int mode) {
      boolean shown = true;
      // When the full key is not stored, the four-character prefix is tried. Example: "1206abc"
      // falls back to "1206".
      if(!this.pageViews.containsKey(pageKey) && pageKey.length() > 4) {
         pageKey = pageKey.substring(0, 4);
      }

      if(this.pageViews.containsKey(pageKey)) {
         View page = (View)this.pageViews.get(pageKey);
         // mode -1 removes the view after it is fetched, except for the loadCounter page, which
         // stays reusable.
         if(mode == -1 && !pageKey.equals(String.valueOf(AppUtil.loadCounter))) {
            this.pageViews.remove(pageKey);
         }

         // Wrapper views are unwrapped: the owning view group is told which view and key are
         // attached, and the inner child or currentView is used for the ContentPage steps below.
         if(page instanceof MyScrollView) {
            ((PhoneViewGroup)((MyScrollView)page).viewGroup).onViewAttached(page, pageKey);
            page = ((MyScrollView)page).child;
         } else if(page instanceof PhoneViewGroup) {
            ((PhoneViewGroup)page).onViewAttached(page, pageKey);
            page = ((PhoneViewGroup)page).currentView;
         } else if(page instanceof ContentPage) {
            MainConfig.getInstance().toViewGroup(((ContentPage)page).getView()).onViewAttached(page, pageKey);
         }

         // A ContentPage is refreshed in this order: loading cleared, onRefresh(true),
         // onVisible(true), then onFinish.
         if(page instanceof ContentPage) {
            ((ContentPage)page).setLoading(false);
            ((ContentPage)page).onRefresh(true);
            ((ContentPage)page).onVisible(true);
            ((ContentPage)page).onFinish();
            if(MainConfig.deviceInfo.maxRows == 2700 && page != null) {
               ToolbarView footer = (ToolbarView)MainConfig.getInstance().toViewGroup(((ContentPage)page).getView()).footerView;
               if(footer != null) {
                  // The footer tab id is the key's first four characters; a key of four characters
                  // or fewer is parsed whole.
                  footer.highlightTab(AppUtil.parseIntOr(pageKey.length() > 4 ? pageKey.substring(0, 4) : pageKey));
               }
            }
         }

         if(MainConfig.isDebugFlag()) {
            MainConfig.activity.setRequestedOrientation(1);
         }
      } else {
         // When the key has no stored view, the current view group opens fallbackPageId through
         // onCommand. This needs m_CurrentPage set and its view group to be a PhoneViewGroup.
         if(MainConfig.isDebugFlag()) {
            MainConfig.activity.setRequestedOrientation(1);
         }

         ((PhoneViewGroup)this.getCurrentViewGroup()).onCommand(null, null, fallbackPageId, "", false, true);
         shown = false;
      }

      return shown;
   }

   public Stack getBackStack() {
      // Returns the field itself, so changes made by callers change this navigator's history.
      return this.backStack;
   }

   /**
    * Trims backStack to its bottom entry, then appends the tab's section stack from bottom to top,
    * so goBack walks that section's history. Example: backStack [home, x, y] with tradePages [t1,
    * t2] and tab 1130 becomes [home, t1, t2]. Unknown tab ids leave only the bottom entry.
    */
   public void restorePagesFor(int tabId) {
      if(this.backStack.size() > 0) {
         int size = this.backStack.size();
         // Keep only the bottom entry of the back stack.
         for(int index = 1; index < size; index++) {
            this.backStack.pop();
         }
      }

      switch(tabId) {
      case 1130:
      case 1287:
         if(this.tradePages.size() > 0) {
            String trace = "====";
            for(int index = 0; index < this.tradePages.size(); index++) {
               this.backStack.push((String)this.tradePages.elementAt(index));
               trace = trace + (String)this.tradePages.elementAt(index) + ",";
            }
            LogUtil.logInfo("addPage", "TradePageID:" + trace);
         }
         break;
      case 1131:
         if(this.hqPages.size() > 0) {
            String trace = "====";
            for(int index = 0; index < this.hqPages.size(); index++) {
               this.backStack.push((String)this.hqPages.elementAt(index));
               trace = trace + (String)this.hqPages.elementAt(index) + ",";
            }
            LogUtil.logInfo("addPage", "m_HqPageID:" + trace);
         }
         break;
      case 1132:
         if(this.infoPages.size() > 0) {
            String trace = "====";
            for(int index = 0; index < this.infoPages.size(); index++) {
               this.backStack.push((String)this.infoPages.elementAt(index));
               trace = trace + (String)this.infoPages.elementAt(index) + ",";
            }
            LogUtil.logInfo("addPage", "m_InfoPageID:" + trace);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Uses the same tab-to-stack mapping as restorePagesFor: 1130 and 1287 map to trade, 1131 to
    * hq, 1132 to info. Any other id reports empty.
    */
   public boolean isStackEmpty(int tabId) {
      boolean empty;
      switch(tabId) {
      case 1130:
      case 1287:
         empty = this.tradePages.isEmpty();
         break;
      case 1131:
         empty = this.hqPages.isEmpty();
         break;
      case 1132:
         empty = this.infoPages.isEmpty();
         break;
      default:
         empty = true;
         break;
      }

      return empty;
   }
}
