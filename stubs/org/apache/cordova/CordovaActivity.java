// Stand-in for the Cordova web framework's CordovaActivity (org.apache.cordova.CordovaActivity):
// loads the page into a WebView and gives it cordova.exec(success, error, service, action, args),
// which runs the plug-in that res/xml/config.xml names for the service (a <feature name="service">
// with <param name="android-package" value="plug-in class"/>) and calls the page back with its
// result.
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class CordovaActivity extends Activity {

	/** Defines cordova.exec and cordova.callbackFromNative on the page, then fires deviceready. */
	private static final String BRIDGE_JS = "(function(){var c=window.cordova=window.cordova||{},n=0,cbs={};"
			+ "c.exec=function(ok,fail,service,action,args){var id=service+(n++);cbs[id]={ok:ok,fail:fail};"
			+ "cordovaNative.exec(service,action,id,JSON.stringify(args||[]));};"
			+ "c.callbackFromNative=function(id,success,message,keep){var cb=cbs[id];if(!keep)delete cbs[id];"
			+ "var f=cb&&(success?cb.ok:cb.fail);if(f)f(message);};"
			+ "document.dispatchEvent(new Event('deviceready'));})();";

	protected WebView appView;

	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
	private CordovaPlugin resultPlugin;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.addJavascriptInterface(new Bridge(), "cordovaNative");
		appView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				view.evaluateJavascript(BRIDGE_JS, null);
			}
		});
		setContentView(appView);
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	public Activity getActivity() {
		return this;
	}

	/** Starts the activity; its result goes to the plug-in's onActivityResult. */
	public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
		resultPlugin = plugin;
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		CordovaPlugin plugin = resultPlugin;
		resultPlugin = null;
		if (plugin != null) {
			plugin.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void onDestroy() {
		appView.destroy();
		super.onDestroy();
	}

	/** Runs one call from the page on the main thread. */
	void exec(String service, String action, String callbackId, String args) {
		CallbackContext callbackContext = new CallbackContext(callbackId, this);
		try {
			CordovaPlugin plugin = plugin(service);
			if (plugin == null) {
				callbackContext.error("no plug-in for " + service);
			} else if (!plugin.execute(action, new JSONArray(args), callbackContext)) {
				callbackContext.error("invalid action " + action);
			}
		} catch (JSONException e) {
			callbackContext.error(e.getMessage());
		}
	}

	void sendResult(String callbackId, PluginResult result) {
		appView.evaluateJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
				+ (result.status == PluginResult.Status.OK) + "," + result.message + "," + result.keepCallback
				+ ");", null);
	}

	private CordovaPlugin plugin(String service) {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin == null) {
			String className = pluginClass(service);
			if (className == null) {
				return null;
			}
			try {
				plugin = (CordovaPlugin) Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("cannot make plug-in " + className, e);
			}
			plugin.cordova = this;
			plugins.put(service, plugin);
		}
		return plugin;
	}

	/** The class that config.xml names for a feature, or null. */
	private String pluginClass(String service) {
		int id = getResources().getIdentifier("config", "xml", getPackageName());
		if (id == 0) {
			return null;
		}
		XmlResourceParser parser = getResources().getXml(id);
		try {
			String feature = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("feature".equals(parser.getName())) {
					feature = parser.getAttributeValue(null, "name");
				} else if ("param".equals(parser.getName()) && service.equals(feature)
						&& "android-package".equals(parser.getAttributeValue(null, "name"))) {
					return parser.getAttributeValue(null, "value");
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read config.xml", e);
		} finally {
			parser.close();
		}
		return null;
	}

	/** The page's cordovaNative object. */
	public class Bridge {
		@JavascriptInterface
		public void exec(final String service, final String action, final String callbackId, final String args) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CordovaActivity.this.exec(service, action, callbackId, args);
				}
			});
		}
	}
}
