/*
 * Embeds one WebView over an Activity's content and drives it from static calls made by native
 * code. Each static entry point updates fields of the single shared instance (content source,
 * geometry, visibility, outgoing parameters) on the calling thread, then posts one of the
 * Runnables to the UI thread to build, reload, resize, show, hide or tear down the views. The same
 * instance is the WebViewClient and the "JSInterface" object, so page events and page calls come
 * back here and go on to the native methods onReceivedResponse and onReceivedFromJavaScript. init
 * must run first with a non-null Activity, or the entry points that check isInitialized do
 * nothing.
 */
package com.cyrerio.maweb.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Acts as both the view's WebViewClient and its JavaScript bridge object, so navigation callbacks
 * and calls from the page share the singleton's state.
 */
public class MAWEB extends WebViewClient {

	public static final String LOG_TAG = "MAWEB-JAVA";
	/**
	 * With false, log, logE and the onPageStarted trace print nothing, including the error that
	 * isInitialized reports.
	 */
	private final static boolean DEBUG = false;
	
	private Activity activity;
	private static MAWEB instance = null;

	/**
	 * The content source: each loader sets one of these three and nulls the other two, and
	 * loadViewContent tries them in this order.
	 */
	private String  url 				= null;
	private String  html 				= null;
	private String  localPath			= null;
    /**
     * Both views are created by createViews on the UI thread and set back to null by destroyViews.
     */
    private LinearLayout linearLayout	= null;
    private WebView webView 			= null;
    /**
     * left and top become padding on the full-screen layout, which offsets the WebView. width and
     * height become its LayoutParams; for example onSetDimensions(10, 20, 300, 400) yields a
     * 300x400 view inset 10 from the left and 20 from the top.
     */
    private int left 					= 0;
    private int top 					= 0;
    private int width 					= 200;
    private int height 					= 200;
    /**
     * The requested visibility, changed at once on the caller's thread; the layout only follows
     * when a posted Runnable runs.
     */
    private boolean visible 			= false;
    /**
     * Set by onReceivedError and cleared whenever a new load starts; onPageFinished reads it to
     * choose between hiding and showing.
     */
    private boolean pageLoadError 		= false;
    private boolean initialized			= false;
	/**
	 * Read only when the WebView is first built, so changing it afterwards has no effect until the
	 * views are recreated.
	 */
	private boolean forceWideViewPortAndOverviewMode = false;

    /**
     * Holds the seven arguments between onSendToJavaScript and the UI-thread run of
     * callJavaScript.
     */
    private String sParam0;
    private String sParam1;
    private String sParam2;
    private String sParam3;
    private String sParam4;
    private String sParam5;
    private String sParam6;

	//-------------------------------------------------------------------------------
    private MAWEB() {}
	
    public static MAWEB getInstance() {
    	if(instance == null) {
    		instance = new MAWEB();
    	}
        return instance;
     }

    /**
     * Builds the layout once and attaches it over the whole content area, then builds the WebView
     * at width by height; on later runs it only resizes. It finishes by posting loadViewContent,
     * so the content loads only after the view exists.
     */
    public Runnable createViews = new Runnable() {
            @Override
            public void run() {

            	if(getInstance().linearLayout == null) {
            		getInstance().linearLayout = new LinearLayout(getInstance().activity);
       	  			getInstance().activity.addContentView(getInstance().linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
            	}
            	
            	if(getInstance().visible) {
            		getInstance().linearLayout.setVisibility(View.VISIBLE);
            	}
            	else {
            		getInstance().linearLayout.setVisibility(View.GONE);
            	}

            	if(getInstance().webView == null) {
            		getInstance().webView = new WebView(getInstance().activity);
            		getInstance().webView.getSettings().setJavaScriptEnabled(true);
					// Exposes the annotated sendToShiva overloads to page scripts under the name
					// JSInterface.
					getInstance().webView.addJavascriptInterface(getInstance(), "JSInterface");
            		getInstance().webView.setWebChromeClient(new WebChromeClient() {
						@Override
						public boolean onConsoleMessage(ConsoleMessage cm) {
							// Console output is logged whether or not DEBUG is set; returning true
							// marks the message as handled.
							Log.d("MAWEBVIEW", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
							return true;
						}
					});
            		getInstance().webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					//Only if necessary, disabled by default
					if(getInstance().forceWideViewPortAndOverviewMode) {
						getInstance().webView.getSettings().setLoadWithOverviewMode(true);
						getInstance().webView.getSettings().setUseWideViewPort(true);
					}

            		// Routes page start, finish, error and link events back to the callbacks
            		// below.
            		getInstance().webView.setWebViewClient(getInstance());	//event handling
            		getInstance().linearLayout.addView(getInstance().webView, new LinearLayout.LayoutParams(getInstance().width, getInstance().height));
            	}
            	else {
            		getInstance().webView.setLayoutParams(new LinearLayout.LayoutParams(getInstance().width, getInstance().height));
            	}

            	getInstance().linearLayout.setPadding(getInstance().left, getInstance().top, 0, 0);
            	// Posted rather than called, so loading runs after this Runnable returns.
            	getInstance().activity.runOnUiThread(getInstance().loadViewContent);
            }
    };

    /**
     * Loads whichever source is set, trying url, then html, then localPath. Each branch stops any
     * load in progress, starts the new one, reports "started" to native and clears the error flag;
     * with no source set, only the background is applied.
     */
    public Runnable loadViewContent = new Runnable() {
    	@Override
    	public void run() {
    		if(getInstance().webView != null) {
    			if(getInstance().url != null) {
    				getInstance().webView.stopLoading();
    				getInstance().webView.loadUrl(getInstance().url);
					// Reported when the load is requested; loadUrl returns before the page
					// arrives.
					getInstance().onReceivedResponse("msg", "started", getInstance().url, "");
					getInstance().pageLoadError = false;
    			}
    			else if(getInstance().html != null) {
    				getInstance().webView.stopLoading();
    				getInstance().webView.loadData(getInstance().html, "text/html", "utf-8");
					getInstance().onReceivedResponse("msg", "started", "html", "");
					getInstance().pageLoadError = false;
    			}
    			else if(getInstance().localPath != null) {
					getInstance().webView.stopLoading();
					getInstance().webView.loadUrl(getInstance().localPath);
					getInstance().onReceivedResponse("msg", "started", getInstance().localPath, "");
					getInstance().pageLoadError = false;
				}
				getInstance().webView.setBackgroundColor(0xFF3E86A0);
    		}
    	}
    };
			
    public Runnable updateWebViewDimensions = new Runnable() {
            @Override
            public void run() {
            	// linearLayout is not checked separately because createViews creates it before the
            	// WebView and destroyViews clears both.
            	if(getInstance().webView != null) {
               		getInstance().webView.setLayoutParams(new LinearLayout.LayoutParams(getInstance().width, getInstance().height));
               		getInstance().linearLayout.setPadding(getInstance().left, getInstance().top, 0, 0);
            	}
            }
	};
    
  
    public Runnable updateViewVisibility = new Runnable() {
            @Override
            public void run() {
            	// Does nothing while the views are missing; onShow covers that case by posting
            	// createViews instead.
            	if(getInstance().linearLayout != null && getInstance().webView != null) {
	                if(getInstance().visible) {
	                	getInstance().linearLayout.setVisibility(View.VISIBLE);
	                }
	                else {
	                	getInstance().linearLayout.setVisibility(View.GONE);
	                }
            	}
            }
    };
    
    public Runnable destroyViews = new Runnable() {
            @Override
            public void run() {
            	// Detaches the WebView and removes the layout from its parent before the WebView
            	// is destroyed, so the destroyed view never stays in the view hierarchy.
            	if(getInstance().linearLayout != null && getInstance().webView != null) {
            		getInstance().linearLayout.removeView(getInstance().webView);
            		getInstance().linearLayout.setVisibility(View.GONE);
            		getInstance().linearLayout.destroyDrawingCache();
            		((ViewGroup) getInstance().linearLayout.getParent()).removeView(getInstance().linearLayout);
            		getInstance().linearLayout = null;
            	}
            	
            	if(getInstance().webView != null) {
            		getInstance().webView.destroy();
            		getInstance().webView = null;
            	}
            }
    };

    public Runnable callJavaScript = new Runnable() {
        @Override
        public void run() {
            // Builds a javascript: URL that calls receivedFromShiva with seven single-quoted
            // arguments; for example sParam0 = it's becomes 'it\'s'.
            if(getInstance().webView != null) {
                getInstance().log("javascript:receivedFromShiva(...)");
                getInstance().webView.loadUrl("javascript:receivedFromShiva('" + escapeForJavaScript(getInstance().sParam0) + "','" + escapeForJavaScript(getInstance().sParam1) + "','" + escapeForJavaScript(getInstance().sParam2) + "','" + escapeForJavaScript(getInstance().sParam3) + "','" +
                        escapeForJavaScript(getInstance().sParam4) + "','" + escapeForJavaScript(getInstance().sParam5) + "','" + escapeForJavaScript(getInstance().sParam6) + "')");

            }
        }
    };

	//escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeForJavaScript(String value) {
		// A null value becomes the text null inside the quotes, so the page receives the string
		// "null" rather than a null value.
		if(value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only backslash, single quote, CR and LF are escaped, in a single pass; for example
			// a\b'c becomes a\\b\'c. All other characters are copied unchanged.
			switch(c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	public void init(Activity androidContext) {
		log("init()");
		// The activity is stored on the singleton while the flag is set on this object; the two
		// are the same when this is called as MAWEB.getInstance().init(...).
		getInstance().activity = androidContext;
		if(androidContext != null) {
			initialized = true;
		}
		// With the flag now set, this tears down any views left from an earlier Activity and
		// clears the content source.
		onDestroy();
	}
	
	public boolean isInitialized() {
		if(!initialized) {
			// Silenced while DEBUG is false, so the caller sees only the false result.
			getInstance().logE("MAWEB has not been initialized, aborting action! - call MAWEB.getInstance().init(this) in your Main Activity to solve this problem.");
		}
		return initialized;
	}

	@JavascriptInterface
	public void sendToShiva (String sParam0){
		// The shorter overloads pad with empty strings, so native code always gets seven values;
		// for example ("a", "b") is passed on as ("a", "b", "", "", "", "", "").
		sendToShiva(sParam0, "", "", "", "", "", "");
	}
	@JavascriptInterface
	public void sendToShiva (String sParam0, String sParam1){
		sendToShiva(sParam0, sParam1, "", "", "", "", "");
	}
	@JavascriptInterface
	public void sendToShiva (String sParam0, String sParam1, String sParam2){
		sendToShiva(sParam0, sParam1, sParam2, "", "", "", "");
	}
	@JavascriptInterface
	public void sendToShiva (String sParam0, String sParam1, String sParam2, String sParam3){
		sendToShiva(sParam0, sParam1, sParam2, sParam3, "", "", "");
	}
	@JavascriptInterface
	public void sendToShiva (String sParam0, String sParam1, String sParam2, String sParam3, String sParam4){
		sendToShiva(sParam0, sParam1, sParam2, sParam3, sParam4, "", "");
	}
	@JavascriptInterface
	public void sendToShiva (String sParam0, String sParam1, String sParam2, String sParam3, String sParam4, String sParam5){
		sendToShiva(sParam0, sParam1, sParam2, sParam3, sParam4, sParam5, "");
	}

	//Called from JavaScript through the "JSInterface" bridge
	@JavascriptInterface
	public void sendToShiva (String sParam0, String sParam1, String sParam2, String sParam3, String sParam4, String sParam5, String sParam6){
		// The WebView calls bridge methods on its own thread, not the UI thread, so this forwards
		// to native code from that thread.
		log("sendToShiva(" + sParam0 + ")");
		onReceivedFromJavaScript(sParam0, sParam1, sParam2, sParam3, sParam4, sParam5, sParam6);
	}

	//-------------------------------------------------------------------------------
	
	public static void onDestroy () {
		getInstance().log("onDestroy()");
		if(getInstance().isInitialized()) {
			// Clearing visible first means a later onShow sees a change and recreates the views.
			getInstance().visible = false;
			getInstance().activity.runOnUiThread(getInstance().destroyViews);
			getInstance().url 		= null;
			getInstance().html 		= null;
			getInstance().localPath	= null;
		}
	}

	public static void onHide () {
		getInstance().log("onHide()");
		if(getInstance().isInitialized()) {
			// Posts only when the state actually changes, so repeated calls do nothing.
			if(getInstance().visible == true) {
				getInstance().visible = false;
				getInstance().activity.runOnUiThread(getInstance().updateViewVisibility);
			}
		}
	}

	public static void onLoadHtml (String html){
		// The log text is cut to at most 50 characters, and the string is built even when DEBUG
		// suppresses output.
		getInstance().log("onLoadHtml(" + html.substring(0, Math.min(50, html.length())) + "...)");
		if(getInstance().isInitialized()) {
			getInstance().url 		= null;
			getInstance().html 		= html;
			getInstance().localPath = null;
			// If no WebView exists, createViews builds one and then posts the load itself;
			// visibility is left as it was.
			if(getInstance().webView == null) {
				getInstance().activity.runOnUiThread(getInstance().createViews);
			}
			else {
				getInstance().activity.runOnUiThread(getInstance().loadViewContent);
			}
		}
	}

	public static void onLoadLocal (String url) {
		getInstance().log("onLoadLocal(" + url + ")");
		if(getInstance().isInitialized()) {
			String urlString = url.indexOf("file:///") != 0 ? "file:///android_asset/" + url : url;
			getInstance().url = null;
			getInstance().html = null;
			getInstance().localPath = urlString;
			if (getInstance().webView == null) {
				getInstance().activity.runOnUiThread(getInstance().createViews);
			} else {
				getInstance().activity.runOnUiThread(getInstance().loadViewContent);
			}
		}
	}

	public static void onLoadUrl (String url){
		getInstance().log("onLoadUrl(" + url + ")");
		if(getInstance().isInitialized()) {
			getInstance().url = url;
			getInstance().html = null;
			getInstance().localPath = null;
			if (getInstance().webView == null) {
				getInstance().activity.runOnUiThread(getInstance().createViews);
			} else {
				getInstance().activity.runOnUiThread(getInstance().loadViewContent);
			}
		}
	}

	/**
	 * Unlike the other entry points there is no isInitialized check. Parameters are stored even
	 * without a WebView, but they are not sent once one is created later.
	 */
	public static void onSendToJavaScript (String sParam0, String sParam1, String sParam2, String sParam3, String sParam4, String sParam5, String sParam6) {
		getInstance().log("onSendToJavaScript");
		getInstance().sParam0 = sParam0;
		getInstance().sParam1 = sParam1;
		getInstance().sParam2 = sParam2;
		getInstance().sParam3 = sParam3;
		getInstance().sParam4 = sParam4;
		getInstance().sParam5 = sParam5;
		getInstance().sParam6 = sParam6;
		if(getInstance().webView != null) {
			getInstance().log("onSendToJavaScript call");
			getInstance().activity.runOnUiThread(getInstance().callJavaScript);
		}
	}
	
	public static void onSetDimensions (int left, int top, int width, int height){
		getInstance().log("setDimensions(" + left + ", " + top + ", " + width + ", " + height + ")");
		// Values are stored even before the views exist, and createViews applies them when it
		// builds them.
		if(getInstance().isInitialized()) {
			getInstance().left 		= left;
			getInstance().top 		= top;
			getInstance().width 	= width;
			getInstance().height 	= height;
			if(getInstance().webView != null) {
				getInstance().activity.runOnUiThread(getInstance().updateWebViewDimensions);
			}
		}
	}
	
	public static void onShow () {
		getInstance().log("onShow()");
		if(getInstance().isInitialized()) {
			if(getInstance().visible == false) {
				getInstance().visible = true;
				// With no WebView, createViews builds the views as visible and loads whatever
				// source is currently set.
				if(getInstance().webView != null) {
					getInstance().activity.runOnUiThread(getInstance().updateViewVisibility);
				}
				else {
					getInstance().activity.runOnUiThread(getInstance().createViews);
				}
			}
		}
	}
	
	//-------------------------------------------------------------------------------
	
	/* callbacks from WebViewClient */
	@Override
	public void onPageFinished (WebView view, String url){
		// "finished" is reported for every page, before the success or error outcome.
		onReceivedResponse("msg", "finished", url, "");
		String title = view.getTitle();
		if(title == null) {title = "";}
		// A page counts as failed if onReceivedError fired during this load or its title contains
		// "Object not found". A success calls onShow, so content loaded while hidden appears once
		// it finishes.
		if(pageLoadError == true || title.contains("Object not found")) {
			Log.d(LOG_TAG, "onPageFinished - error");
			onHide();
		}
		else {
			Log.d(LOG_TAG, "onPageFinished");
			onReceivedResponse("msg", "success", url, "");
			onShow();
		}
    }
	
	@Override
	public void onPageStarted (WebView view, String url, Bitmap favicon){
		if(DEBUG) {Log.d(LOG_TAG, "onPageStart: " + url);}
    }
	
	@Override
	public void onReceivedError (WebView view, int error, String description, String url){
		// Setting the flag makes the onPageFinished that follows hide the view rather than show
		// it. Native code gets the error code as a decimal string, the description and the failing
		// URL.
		pageLoadError = true;
		onHide();
		Log.d(LOG_TAG, "onReceivedError");
		onReceivedResponse("error", Integer.toString(error), description, url);
    }
	
	@Override
	public boolean shouldOverrideUrlLoading (WebView view, String url){
		// Every navigation is loaded into the same WebView, and returning true stops any other
		// handling; the error flag is reset for the new load.
		webView.loadUrl(url);
		pageLoadError = false;
		return true;
	}
	
	/* native function stubs for Shiva engine */
	public native void onReceivedResponse 		(String type, String status, String msg, String code);
	/**
	 * Both methods are declared native, so they must be provided by a loaded native library before
	 * any callback reaches them.
	 */
	public native void onReceivedFromJavaScript (String sParam0, String sParam1, String sParam2, String sParam3, String sParam4, String sParam5, String sParam6);
	
	public void log (String msg){
		// Output appears only when DEBUG is true, and logE below follows the same rule.
		if(DEBUG) {Log.d(LOG_TAG, msg);}
	}
	
	public void logE (String msg) {
		if(DEBUG) {Log.e(LOG_TAG, msg);}
	}
}
