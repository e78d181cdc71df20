/*
 * Runs a local HTTP server on port 8888 whose paths either return small JSON built from app state,
 * store and read string values, relay requests to a remote server, or serve files kept under a
 * local download folder, fetching missing ones from the remote server. Each request passes through
 * serve, which first rewrites "($name)" placeholders in the parameters and reads a line-choice
 * parameter, then picks the remote address and dispatches on the path prefix. Because linkType is
 * set during that rewrite, the address switch must run after expandPlaceholders. A static text
 * list of cached files is loaded by the constructor and edited through updateCacheEntry.
 */
package com.calbeza.android.simple.net;

import android.os.Environment;

import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.LinkAddress;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.trade.WebPageView;
import com.calbeza.android.simple.tool.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class LocalHttpServer extends HttpDates
{
	final String tag = "HttpServer";
	/**
	 * Static, so every instance shares it; each entry is one line in the form
	 * "localFile|info|\r\n".
	 */
	private static String cacheText = "";		//已缓存文件清单
	
    MainConfig appState = MainConfig.getInstance();
    LinkAddress serverConfig = MainConfig.getInstance().addressHq;
	public ViewGroupBase viewGroup;
	public WebPageView progressView;
	
	/**
	 * The port passed to super must equal the one in getBaseUrl. maxAge's initializer runs before
	 * this body, so the override to "0" below replaces "1800".
	 */
	public LocalHttpServer(ViewGroupBase vg, WebPageView pv) throws IOException
	{
		super(8888, new File("."));
		viewGroup = vg;
		progressView = pv;
		
		//从文件中加载本地缓存文件清单数据		
		cacheText = new CachedResource(this, "").readFileList();
		// A max-age of 0 makes the web view revalidate every file on each load instead of reusing
		// it for 1800 seconds.
		if (!MainConfig.isPackageWithProguard()) maxAge = "0";

		LogUtil.logError("bPackageWithProguard", "HttpServer.nMaxage=" + maxAge);
	}
	public static String getCacheText()
	{
		return cacheText == null ? "" : cacheText;
	}
	
	/**
	 * Removes the first entry for localFile, then appends a new one when bEntry is true. Searching
	 * "\r\n"+cacheText for "\r\n"+localFile+"|" matches only whole names, so "a.js" never hits
	 * "xa.js". The match index in the prefixed text equals the entry's start in cacheText: for
	 * "a.js|x|\r\nb.js|y|\r\n" and "b.js", pos is 9, epos is 16, and the result is "a.js|x|\r\n".
	 */
	public static void updateCacheEntry(String localFile, String info, boolean bEntry)
	{
		if (cacheText == null) cacheText = "";
		
		//先查找，并删除原条目内容
		int pos = ("\r\n" + cacheText).indexOf("\r\n" + localFile + "|");
		if (pos >= 0)
		{
			int epos = cacheText.indexOf("\r\n", pos);
			if (epos >= 0)
				cacheText = cacheText.substring(0, pos) + cacheText.substring(epos + 2, cacheText.length());
		}
		
		//再添加新条目
		if (bEntry)
		{
			String temp = localFile + "|" + info + "|\r\n";
			cacheText += temp;
		}
	}
	
	private String maxAge = "1800";//缓存时间1800秒
	/**
	 * Must use the same port as the constructor's super call.
	 */
	public static String getBaseUrl()
	{
    	return "http://127.0.0.1:8888";//本地请求地址前缀,注意请和端口号一致
	}
	

	/**
	 * lastmodify can be an empty string when the file was just downloaded.
	 */
	public HttpResponse newFileResponse(String status, InputStream inputStream, CachedResource file, String lastmodify)
	{     
		file.getInputStream();
		String sm = getMimeType(file.getExtension());//获取类型(自定义类型)
		HttpResponse res = new HttpResponse(this, status, sm, inputStream);
		res.addHeader("Last-Modified", lastmodify);
		res.addHeader("Cache-Control", "max-age=" + maxAge);
		return res;  
	}	   
    
	/**
	 * Routes are matched with startsWith in serve's order, so any longer path sharing one of these
	 * prefixes is handled by that route.
	 */
	final String xmlRoute = "/reqxml";
	final String localRoute = "/reqlocal";//本地请求地址,注意该解决根本不提供下载
	final String binaryRoute = "/reqbinary";
	final String saveMapRoute = "/reqsavemap";
	final String readMapRoute = "/reqreadmap";
	final String softDoRoute = "/reqsoftdo";
	
	//for执行命令
	Map savedMap = new HashMap();
	
	/**
	 * Returns null for the save route, for a binary request with no filename, and after a
	 * successful binary dispatch.
	 */
	@Override
	public HttpResponse serve(String uri, String method, Properties headerProp, Properties parmsProp, Properties filesTmp)
	{
		HttpResponse res = null;
		
		//先输出日志
		LogUtil.logError(tag, method + " '" + uri + "' ");
		LogUtil.logError("Connector", method + " '" + uri + "' ");
		
		//将参数中的变量名转换为具体的变量值
		linkType = -1;
		Properties parmsPropCopy = expandPlaceholders(parmsProp);
		
		//如果要强制选择线路
		switch(linkType)
		{
			case 1:
				serverConfig = MainConfig.getInstance().addressJy;
				break;
			case 2:
				serverConfig = MainConfig.getInstance().addressZx;
				break;
			default:
				serverConfig = MainConfig.getInstance().addressHq;
		}
				
		//按请求路径分别处理
		if (uri.startsWith(localRoute))
		{
			// 本地请求地址,注意该解决根本不提供下载
			String res_json = buildInfoJson(parmsPropCopy);
			res = new HttpResponse(this, "200 OK", "application/json;charset=utf-8", res_json);
			res.addHeader("Cache-Control", "no-cache");
		}
		else if (uri.startsWith(saveMapRoute))
		{
			saveMapEntries(parmsPropCopy);
			res = null;
		}else if(uri.startsWith(readMapRoute)){
			// The read and soft-do routes both answer with the saved values for the parameter
			// names sent.
			String res_json = buildSavedMapJson(parmsPropCopy);//for执行命令
			res = new HttpResponse(this, "200 OK", "application/json;charset=utf-8", res_json);
			res.addHeader("Cache-Control", "no-cache");
		}
		else if (uri.startsWith(softDoRoute))
		{
			//本地配置使用
			String res_json = buildSavedMapJson(parmsPropCopy);//for执行命令
			res = new HttpResponse(this, "200 OK", "application/json;charset=utf-8", res_json);
			res.addHeader("Cache-Control", "no-cache");
		}
		else if (uri.startsWith(xmlRoute))
		{
			//请求url参数文件
			progressView.onPageAction(true, true, 0);
			// An empty body or a thrown exception both produce 502; the progress view is set to 0
			// before the call and 100 after it either way.
			Connector conn = new Connector(this.serverConfig.address, this.serverConfig.port, uri, method, headerProp, parmsPropCopy, filesTmp, true);
			String res_json = "";
			String status = "200 OK";
			try
			{
				res_json = conn.fetchJson();
				if (res_json.length() == 0) status = "502 Bad Gateway";
			}
			catch(Exception e)
			{
				status = "502 Bad Gateway";
				LogUtil.logError("Connector", "fetchJson error: " + e);
			}
			LogUtil.logError("Connector", "new NanoHTTPD.Response()");	
			res = new HttpResponse(this, status, "application/json;charset=utf-8", res_json);
			res.addHeader("Cache-Control", "no-cache");
			progressView.onPageAction(true, true, 100);
		}
		else if (uri.startsWith(binaryRoute))
		{
			//请求url参数文件
			progressView.onPageAction(true, true, 0);
			String fileName = (String)parmsPropCopy.get("filename");
			String fileType = (String)parmsPropCopy.get("filetype");
			if (AppUtil.isNullOrEmpty(fileName))
			{
				res = null;
			}
			else
			{
				//生成临时文件名称
				int pos = fileName.lastIndexOf(".");
				// Keeps the extension and replaces the base name with the current millisecond
				// count, e.g. "report.pdf" becomes "12345.pdf"; a name with no dot is kept
				// unchanged.
				if (pos >= 0)
				{
					long id = System.currentTimeMillis();
					fileName = id + fileName.substring(pos, fileName.length());
				}
				
				//请求文件
				String fileRelLocal = "/download/templefiles/" + fileName;
				Connector conn;
				try
				{
					conn = new Connector(this.serverConfig.address, this.serverConfig.port, uri, method, headerProp, parmsPropCopy, filesTmp, false);
					MainConfig.deviceInfo.dispatchRequest(this, conn, fileRelLocal, fileName, fileType);
				}
				catch(Exception e)
				{
					LogUtil.logError("Connector", "dispatchRequest error: " + e);
					res = new HttpResponse(this, "502 Bad Gateway", "text/plain", "");
				}
				// Runs whether or not dispatch threw, so progress always ends at 100.
				progressView.onPageAction(true, true, 100);
			}
		}
		else
		{
			//文件缓存处理
			if (!isWithinBase(uri))
			{
				return new HttpResponse(this, "403 Forbidden", "text/plain", "");
			}
			// For example "/page/a.html" maps to "/download/page/a.html".
			String fileRelLocal = "/download" + uri;
			CachedResource file = new CachedResource(this, fileRelLocal);//文件所在路径
			
			//本地已有缓存文件		
			if(Environment.getExternalStorageState().
					equals(Environment.MEDIA_MOUNTED) && file.exists2())
			{
				String lastModified = file.getLastModifiedHeader();
				String file_modified = headerProp.getProperty("if-modified-since");
				LogUtil.logError(tag, "========if-modified-since : " + file_modified);
				// Exact string comparison; with no If-Modified-Since header the value is null, the
				// test fails and the full file is sent.
				if(lastModified.equals(file_modified))//文件没有更新
				{
					LogUtil.logError(tag, "cache succ");//哇~缓存ok
					res = new HttpResponse(this, "304 Not Modified", getMimeType(file.getExtension()), "");   
					res.addHeader("Last-Modified", lastModified);  
					res.addHeader("Cache-Control", "max-age=" + maxAge);
				}
				else
				{
					LogUtil.logError(tag, "file exists");//文件存在，但是缓存已经过期
					// Cacheable files are streamed from disk; others come from openCachedStream.
					if (file.isCacheable())
					{
						//从本地文件读取
						InputStream data_res_stream = file.getInputStream();
						res = newFileResponse("200 OK", data_res_stream, file, lastModified);
					}
					else
					{
						//从内存中读取
						InputStream data_res_stream = file.openCachedStream();
						res = newFileResponse("200 OK", data_res_stream, file, lastModified);
					}
				}
			}
			
			//本地无缓存文件，则从远程下载
			else
			{ 
				String remoteUrl = buildRemoteUrl(fileRelLocal);
				String lastModified = "";
				
				LogUtil.logError(tag, "========uri : " + file.query);
				//从远程服务器下载到本地
				file.download(remoteUrl);
				LogUtil.logError(tag, "req file from internet");
				
				//直接从文件流中读取数据
				if (file.isCacheable())
				{
					InputStream data_res_stream = file.getInputStream();
					res = newFileResponse("200 OK", data_res_stream, file, lastModified);
				}
				else
				{
					//从内存中读取
					InputStream data_res_stream = file.openCachedStream();
					res = newFileResponse("200 OK", data_res_stream, file, lastModified);
				}
			}
		}
		return res;	  
    }
  
    /**
     * Case-insensitive, so "PNG" gives "image/png"; any extension not listed yields
     * "application/binary".
     */
    public String getMimeType(String type)
    {
        type = type.toLowerCase();  
		if (type.equals("htm") || type.equals("html"))
			return "text/html";
		else if (type.equals("gif"))
			return "image/gif";
        else if (type.equals("bmp"))
			return "image/bmp";
		else if (type.equals("jpg") || type.equals("jpeg"))
			return "image/jpeg";
		else if (type.equals("txt"))
			return "text/plain";
		else if (type.equals("css"))
			return "text/css";
		else if (type.equals("wav"))
			return "audio/x-wav";
		else if (type.equals("ico"))
			return "image/x-icon";
		else if (type.equals("pdf"))
			return "application/pdf";
		else if (type.equals("png"))
			return "image/png";
		else if (type.equals("xml"))
			return "text/xml";
		else if (type.equals("xhtml"))
			return "application/xhtml+xml";
		else if (type.equals("js"))
			return "text/javascript";
		else if (type.equals("doc"))
			return "application/msword";
        else
			return "application/binary";
    }
	
	/*
	将模版参数替换为具体的值
	*/
	public Properties expandPlaceholders(Properties parms)
	{
		// Values are replaced in the given object, which is returned, so the caller's "copy" is
		// the same Properties instance.
		Enumeration e = parms.propertyNames();
		try
		{
			while (e.hasMoreElements())
			{
				String key = (String) e.nextElement();
				String value = parms.getProperty(key);

				if (value != null && value.indexOf("($") >= 0)
				{
					//替换参数中的变量
					String res = "";
					// Cleared only by selfstocklist, which leaves the whole value unencoded.
					boolean isEnUtf8 = true;//是否需要UTF8编码,如果是服务器列表代码等直接返回内容传递了,则无须UTF8编码
					// Each pass appends the text before "($", appends the variable's value, then
					// drops everything up to ")". For "a($mobilecode)b" with mobileCode "M1", res
					// becomes "aM1" and then "aM1b" after the tail is added. Names are lowercased,
					// and unknown names add nothing.
					for(int p = value.indexOf("($"); p >= 0; p = value.indexOf("($"))
					{
						res += value.substring(0, p);//当前位置
						
						int ep = value.indexOf(")", p);//右边边括号
						if (ep > p)
						{
							String varName = value.substring(p + 2, ep).toLowerCase();//变量名称
							if (varName.equals("mobilecode")){
								res += MainConfig.mobileCode;
							}
							else if (varName.equals("checkkey"))
								res += MainConfig.checkKey;
							else if (varName.equals("cfrom")||varName.equals("from"))
								res += MainConfig.getInstance().fromCode;
							else if (varName.equals("tfrom"))
								res += MainConfig.deviceInfo.uiName;
							else if (varName.equals("upversion"))
								res += MainConfig.getInstance().fromVersion;
							else if (varName.equals("comversion"))
								res += MainConfig.getInstance().fromVersion + "[20130815]001";
							else if (varName.equals("account"))
							{
								// The main trading account wins when both logins are active; with
								// neither, nothing is added.
								if (MainConfig.isTradeLoggedIn)
									res += MainConfig.tradeAccountA.accountId;
								else if (MainConfig.isCreditLoggedIn)
									res += MainConfig.tradeAccountB.accountId;
							}
							else if (varName.equals("yybcode"))
							{
								if (MainConfig.isTradeLoggedIn)
									res += MainConfig.tradeAccountA.branchCode;
								else if (MainConfig.isCreditLoggedIn)
									res += MainConfig.tradeAccountB.branchCode;
							}
							else if (varName.equals("token"))
							{
								if (MainConfig.isTradeLoggedIn)
									res += ResponsePacket.primaryText;//当前Token
								else if (MainConfig.isCreditLoggedIn)
									res += ResponsePacket.secondaryText;
							}
							else if (varName.equals("rzrqtoken"))
								res += ResponsePacket.secondaryText;
							else if (varName.equals("qhtoken"))
								res += ResponsePacket.extraText;
							else if (varName.equals("usercode"))
								res += MainConfig.getInstance().customerId;
							else if (varName.equals("khbranch"))
								res += MainConfig.getInstance().branchCode;
							else if (varName.equals("oskey"))
								res += MainConfig.getInstance().osKey;
							else if (varName.equals("maxcount"))
							{
								// Integer division of content height by line height, e.g. 800/40
								// gives 20 rows; 10 is used with no view group.
								int maxCount = 10;
								if (viewGroup != null)
								{
									maxCount = (viewGroup.contentRect.getHeight() / MainConfig.getInstance().getLineHeight());
								}
								res += maxCount;
							}
							else if (varName.equals("stockcode"))
							{
								res += FormBase.title;
							}
							else if (varName.equals("stockname"))
							{
								res += FormBase.subtitle;
							}
							else if (varName.equals("selfstocklist"))
							{
								if (AppUtil.isEmpty(MainConfig.selfStockList))
									MainConfig.getInstance().loadSelfStocks();
								res += MainConfig.getInstance().joinList(MainConfig.selfStockList);
								isEnUtf8 = false;
							}
						}
						else break;
						value = value.substring(ep + 1, value.length());
					}
					
					if (value.length() > 0) res += value;
					// UTF-8 is a charset every Java platform must support, so the catch below is
					// not reached in practice.
					if (isEnUtf8) res = URLEncoder.encode(res, "utf-8");
					parms.setProperty(key, res);//利用新的值覆盖原来的值
				}
				else
				{
					// Only values without placeholders are checked here, so a "reqlinktype" value
					// containing "($" does not change linkType.
					if (key.equals("reqlinktype"))
					{
						linkType = AppUtil.parseIntOr(value);
					}
					else if (key.equals("scrolltotop"))
					{
						if ("1".equals(value)) progressView.onDismissed();
					}
				}
			}
		}
		catch(UnsupportedEncodingException ex)
		{
		}
		return parms;
	}
	int linkType = -1;//根据请求强制线路

	/**
	 * Splits on both slash kinds and rejects only exact ".." segments: "/a/../b" is refused, while
	 * "/a..b" passes.
	 */
	private static boolean isWithinBase(String path)
	{
		if (path == null) return false;
		for (String seg : path.split("[/\\\\]"))
		{
			if (seg.equals("..")) return false;
		}
		return true;
	}

	public void setProgressView(WebPageView pv)
	{
		progressView = pv;
	}
	
	public String buildRemoteUrl(String fileRelLocal)
	{
		return "http://" + serverConfig.address + ":" + serverConfig.port + fileRelLocal + ".rsa";
	}

	
	//本地请求地址,注意该解决根本不提供下载
	public String buildInfoJson(Properties parms)
	{
		// Only the four names listed are answered, uppercased as keys; values come from app state
		// and request values are ignored. Broker fields are left out when brokerInfo is null.
		JSONObject jo = new JSONObject();
		Enumeration e = parms.propertyNames();
		try
		{
			while (e.hasMoreElements())
			{
				String name = (String) e.nextElement();
				String value = parms.getProperty(name);
				String name2 = name.toLowerCase();
				if (name2.equals("managermobile"))
				{
					if (MainConfig.getInstance().brokerInfo != null)
					{
						jo.put(name2.toUpperCase(), MainConfig.getInstance().brokerInfo.getMobile() + "");//经纪人电话
					}
				}
				else if (name2.equals("managername"))
				{
					if (MainConfig.getInstance().brokerInfo != null)
					{
						jo.put(name2.toUpperCase(), MainConfig.getInstance().brokerInfo.getName() + "");//经纪人姓名
					}
				}
				else if (name2.equals("username"))
				{
					jo.put(name2.toUpperCase(), MainConfig.getInstance().accountName);//客户姓名
				}
				else if (name2.equals("lastnetaddr"))
				{
					jo.put(name2.toUpperCase(), MainConfig.getInstance().lastNetAddr);//最后登录IP地址

				}
			}
		}
		catch(Exception ex)
		{}
		return jo.toString();
	}
	
	//for执行命令
	public String buildSavedMapJson(Properties parms)
	{
		// org.json's put with a null value removes the key, so names that were never saved are
		// absent from the result.
		JSONObject jo = new JSONObject();
		Enumeration e = parms.propertyNames();
		try
		{
			while (e.hasMoreElements())
			{
				try
				{
					String name = (String) e.nextElement();
					jo.put(name, (String)this.savedMap.get(name));
				}
				catch(Exception ee)
				{}
			}
		}
		catch(Exception ex)
		{}
		return jo.toString();
	}	
		 
	//for执行命令
	public void saveMapEntries(Properties parms)
	{
		// Stores every parameter, including values that expandPlaceholders has already rewritten
		// and URL-encoded; a later save of the same name overwrites it.
		Enumeration e = parms.propertyNames();
		try
		{
			while (e.hasMoreElements())
			{
				try
				{
					String name = (String) e.nextElement();
					String value = parms.getProperty(name);
					if (this.savedMap.containsKey(name)) this.savedMap.remove(name);
					this.savedMap.put(name, value);
				}
				catch(Exception ex)
				{}
			}
		}
		catch(Exception ex)
		{}
	}  
}
