/*
 * Shows the address from the intent's WebParams in a WebView, with cookies set for it and a
 * JavaScript bridge named wst. The WebViewClient loads every link in the same view and tracks
 * loadUri and backUri, which the back key uses to walk history. Loading dialogs close at full
 * progress or when a page finishes. A FINISH_MY_VIEW broadcast clears cookies, history and cache.
 */
package com.talmeren.wph.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.talmeren.wph.R;
import com.talmeren.wph.common.http.AsyncHttpClient;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.entitys.WebParams;
import com.talmeren.wph.network.NetWorkUtil;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.utils.picture.FileUtils;

public class WebViewAct extends BaseActivity {

	private WebView mWebView;// 内嵌webView
	private WebParams mWebParams;
	private CookieManager cookieManager;
	
	private CookieReceiver mCookieReceiver;// 通知广播
	/**
	 * Counts links followed through shouldOverrideUrlLoading. It only grows, and only the second
	 * link is saved as backUri.
	 */
	private int backCount = 0;// 记录页面跳转次数
	private String loadUri;//当前页面正在加载的链接
	/**
	 * Page at which the back key shows the quit hint instead of only going back. It starts as the
	 * first page and becomes the second followed link.
	 */
	private String backUri;//返回页面的链接
	private Dialog mDialog;//加载提示框
	private LinearLayout mLinearLayout;
	/**
	 * Set by a background thread, so it stays null until the icon copy finishes, and a share
	 * started earlier gets a null image path.
	 */
	private String filePath;//应用分享时使用的图标路径
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.public_webview);
		// getIntentValue has to yield a WebParams, whose title, address and close flag drive the
		// rest of this screen.
		mWebParams = (WebParams) getIntentValue();
		visibleContentView();
		hideTitleView();
		Button btn_left=getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		setBaseTitle(mWebParams.getTitle());
		AsyncHttpClient client=new AsyncHttpClient();
		// The returned CookieManager is kept so the finish broadcast can remove all cookies.
		cookieManager=client.setWebViewCookie(this, mWebParams.getUri());
		initWidget();
		mCookieReceiver = new CookieReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.FINISH_MY_VIEW);
		// Listens for the FINISH_MY_VIEW broadcast that HomeGroupAct and this screen send on exit.
		registerReceiver(mCookieReceiver, filter);
		ShareSDK.initSDK(this);
		// 获取存放应用程序图标的位置
		new Thread() {
			@Override
			public void run() {
				filePath = FileUtils.copyAppFile(WebViewAct.this,
						R.drawable.app_icon);
			};
		}.start();
		
	}
 
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWidget() {
		mWebView = (WebView) findViewById(R.id.public_WebView);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings mSetting = mWebView.getSettings();
		mSetting.setJavaScriptEnabled(true);// js开启
		mSetting.setSupportMultipleWindows(false);// 多窗口
		mSetting.setBlockNetworkImage(false);// 网络图片
		mSetting.setAllowFileAccess(true);// 是否可以访问本地文件
		mSetting.setSupportZoom(false);
		mSetting.setBuiltInZoomControls(false);// 是否可以缩放
		mSetting.setUseWideViewPort(false);// 是否使用宽视口
		mDialog=showShopLoadingDialog();
		mWebView.setWebChromeClient(getWebChromeClient());
		mWebView.setWebViewClient(getWebViewClient());
		// Both addresses start at the first page, so a back press there shows the quit hint right
		// away.
		backUri=loadUri = mWebParams.getUri();
		mWebView.loadUrl(loadUri);
         // 将一个Java对象绑定到一个JavaScript对象中
        mWebView.addJavascriptInterface(new AndroidJavaScript(), "wst");
	}

 
	/** 当 加载页面过 程中是 调用 * */
	public WebChromeClient getWebChromeClient() {
		return new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (100 == newProgress) {
					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					if(mDialog!=null&&mDialog.isShowing()){
						mDialog.dismiss();
					}

				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page title picks the view: one fixed title shows the empty view, another
				// shows the network view, and any other title shows the page with the title bar
				// hidden.
				if ("404状态页面-UPUPW绿色服务器平台".equals(title)) {
					if(!mWebParams.isClose())
					{
						visibleTitleView();
					}
					visibleEmptyView();

				} else if ("找不到网页".equals(title)) {
					if(!mWebParams.isClose())
					{
						visibleTitleView();
					}
					visibleNetworkView("");
				} else {
					hideTitleView();
					visibleContentView();
				}
			}

		};
	}

	public WebViewClient getWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A new dialog is made only when none is showing, so quick taps on links do not
				// stack dialogs.
				if (loadDialog == null || !loadDialog.isShowing()) {
					loadDialog=showShopLoadingDialog();
				}
				if (mLinearLayout != null) {
					mLinearLayout.setVisibility(View.GONE);
				}
				// For example, the first link sets backCount to 1 and changes only loadUri; the
				// second sets it to 2 and also stores that address as backUri; later links change
				// only loadUri.
				backCount = backCount + 1;
				if (backCount == 2) {
					backUri = url;
				}
				loadUri=url;
				view.loadUrl(url);
				// Returning true after loading the address here keeps every link inside this
				// WebView.
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			     super.onPageStarted(view, url, favicon);
			}
			 
			@Override
		    public void onPageFinished(WebView view, String url) {
				      if(mDialog!=null&&mDialog.isShowing()){
					     mDialog.dismiss();
				      }
				      if (loadDialog != null && loadDialog.isShowing()) {
				    	     loadDialog.dismiss();
				     } 
				      super.onPageFinished(view, url);
		    }
			
			// 请求失败,加载空白页面
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A host lookup failure shows the network view, and other errors keep the content
				// view. In both cases a blank page replaces the WebView's error page.
				if (errorCode == ERROR_HOST_LOOKUP) {
					visibleNetworkView("");
				} else {
					visibleContentView();
				}
				String errorHtml = "<html><body></body></html>";
				view.loadData(errorHtml, "text/html", "UTF-8");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};

	}

	
	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();	
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastShortMessage(getResources()
					.getString(R.string.dialog_network_error));
		} else {
			mWebView.loadUrl(loadUri);
		}

	}
 
	/**
	 * 激活系统分享，ShareSDK
	 */
	private void showShare(String uri,String title,String content) {
		// The same address serves as title link, shared link and site link, and the text is also
		// used as the comment.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(title);
		// titleUrl跳转链接
		oks.setTitleUrl(uri);
		// text是分享文本
		oks.setText(content);
		// imagePath是图片的本地路径
		oks.setImagePath(filePath);
		// url分享链接
		oks.setUrl(uri);
		// comment是对这条分享的评论
		oks.setComment(content);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(uri);
		// 启动分享GUI
		oks.show(this);
	}
	/**
	 * 页面返回接口
	 */
	public class AndroidJavaScript {
		
		@JavascriptInterface
		public void closeFunction() {
			// Closes the screen only when the close flag is false; with the flag set, the back key
			// is the way out.
			if (!mWebParams.isClose()) {
				finish();
			}
		}
		
		@JavascriptInterface
		public void  shareTreasury(String uri,String title,String content) {
			showShare(uri,title,content);
		}
		
		@JavascriptInterface
		public void  shareShopDetail(String uri,String title,String content) {
			showShare(uri,title,content);
		}
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		super.btnOnClick(v, true);
	}

	
	
	private long firstTime;
	private Boolean ifExit=false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back-key handling below applies only when the close flag is set; otherwise the base
		// class handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebParams.isClose()) {
			if ((System.currentTimeMillis() - firstTime) < 3 * 1000) {
				ifExit = true;
			} else {
				if (mWebView != null) {
					// Before going back, loadUri is set to the previous history entry, so a match
					// with backUri means the return page has been reached. For example, with
					// history A, B, C at index 2, loadUri becomes B.
					WebBackForwardList history = mWebView.copyBackForwardList();
					if (history.getCurrentIndex() > 0) {
						loadUri = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
					}
					mWebView.goBack();
				}
				// Only at the return page does a press open the three-second window, and a second
				// press within it exits.
				if (backUri.equals(loadUri)) {
					firstTime = System.currentTimeMillis();
					ifExit = false;
					ToastShortMessage(R.string.main_group_again_quit);
				}
			}
			if (ifExit) {
				Intent CookieFinish = new Intent(
						Constants.FINISH_MY_VIEW);
				sendBroadcast(CookieFinish);
				finish();
			}

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private class CookieReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.FINISH_MY_VIEW.equals(intent.getAction())) {
				if (cookieManager != null) {
					// Cookies are removed once and the reference is dropped, so a repeat broadcast
					// skips this step.
					cookieManager.removeAllCookie();
					cookieManager=null;
				}
				if (mWebView != null) {
					mWebView.clearHistory();
					// Passing true also deletes cached files on disk, not only in memory.
					mWebView.clearCache(true);
				}
			}
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCookieReceiver != null){
		      // Unregisters the receiver added in onCreate so it gets no broadcasts after
		      // destruction.
		      unregisterReceiver(mCookieReceiver);
       	}
	}
}
