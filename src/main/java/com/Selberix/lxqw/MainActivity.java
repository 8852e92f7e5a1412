/*
 * Runs an Egret native player in a full-screen activity and links it to the FenveVio runtime.
 * onCreate builds FileSystem first so jsdata exists. It then hands FenveVio a Lua script that puts
 * jsdata/resource ahead of package.path, registers the message bridge and loads the game page.
 * After that it letterboxes the player on tall screens and registers the file bridge. JS calls
 * native by interface name, and native answers by calling an interface of the same name with a
 * string. Every lifecycle callback is also forwarded to FenveVio.
 */
package com.Selberix.lxqw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.JSHandler;
import com.torbenix.fenvevio.utils.LogUtil;

import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer.INativeInterface;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the Egret native player and bridges it to FenveVio and to file access limited to jsdata.
 */
public class MainActivity extends Activity {
	private EgretNativeAndroid nativeAndroid;
	/**
	 * setPaths fills both on every onCreate. SD_PATH stays an empty string when external storage
	 * is not mounted.
	 */
	public static String APK_PATH;
	public static String SD_PATH;
	/**
	 * The file bridge callbacks read this static field, so it must be set before
	 * setFileSystemInterfaces runs.
	 */
	private static FileSystem sFileSystem;
	private final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.FrogTheme);
		super.onCreate(savedInstanceState);
		// This must come before getPath is used for the Lua search path below.
		sFileSystem = new FileSystem(this);
		setPaths();
		nativeAndroid = new EgretNativeAndroid(this);
		// On failure the method returns before any configuration, so no content view is ever set.
		if (!nativeAndroid.checkGlEsVersion()) {
			Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
					Toast.LENGTH_LONG).show();
			return;
		}
		nativeAndroid.config.showFPS = false;
		nativeAndroid.config.fpsLogTime = 30;
		nativeAndroid.config.disableNativeRender = false;
		nativeAndroid.config.clearCache = false;
		nativeAndroid.config.loadingTimeout = 0;
		String fenvevioPath = sFileSystem.getPath("/resource");
		HashMap<String, String> params = new HashMap<String, String>();
		// For a jsdata path P, package.path becomes "P/?.lua;P/?/init.lua;" followed by the old
		// path. Modules under jsdata/resource are therefore found first, and the result is then
		// logged through _fenvevio.log.
		String scriptParams = String.format(
		"package.path=\"%s/?.lua;%s/?/init.lua;\"..package.path\n"+
		"_fenvevio.log(\"package path:\"..package.path)", fenvevioPath, fenvevioPath);
		params.put("init_params_script", scriptParams);
		try {
			// org.json's lenient parser accepts the unquoted key. Logging is switched on before
			// FenveVio is initialised.
			LogUtil.openLog(new JSONObject("{is_open:true}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The handler is FenveVio's way out to JS: each outgoing message goes to the "sendToJS"
		// interface. The reverse direction is "sendToNative".
		FenveVio.getInstance().initWithJS(this, params, new JSHandler() {
			@Override
			public void sendToJS(String message) {
				nativeAndroid.callExternalInterface("sendToJS", message);
			}
		});
		FenveVio.getInstance().onCreate(this);
		this.setExternalInterfaces();

		String mainJs = "http://localhost/Weiduan/game/index.html";

		// If this fails, the bridge interfaces are already registered, but no content view or file
		// interfaces are set.
		if (!nativeAndroid.initialize(mainJs)) {
			Toast.makeText(this, "Initialize native failed.",
					Toast.LENGTH_LONG).show();
			return;
		}
		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);
		Display display = this.getWindowManager().getDefaultDisplay();
		// Width over height, for example 1080/2160 = 0.5 on a portrait screen.
		float curRelScale = ((float) display.getWidth())
				/ ((float) display.getHeight());
		float fitScale = 0.56338F;
		// For a narrower screen, the player keeps full width and takes the height width/fitScale.
		// For 1080 wide, (int)(1080/0.56338) is 1917, plus 1 gives 1918 px, centred in the layout.
		if (curRelScale < fitScale) {
			FrameLayout root = nativeAndroid.getRootFrameLayout();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					display.getWidth(),
					(int) (((float) display.getWidth()) / fitScale) + 1);
			lp.gravity = Gravity.CENTER;
			layout.addView(root, lp);
			layout.setBackgroundDrawable(null);
			// The solid colour fills the bands above and below the centred player.
			layout.setBackgroundColor(Color.argb(255, 229, 220, 192));
		} else {
			layout.addView(nativeAndroid.getRootFrameLayout());
		}
		// 设置读写文件 相关
		this.setFileSystemInterfaces();
		initKeyBoardListener();
	}
	
	//监听键盘 调用隐藏Nav
	private void initKeyBoardListener() {
		// Every global layout pass, such as one triggered by the soft keyboard, reapplies the
		// immersive flags.
		getWindow().getDecorView().getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								hideNav("layout");
							}
						});
	}
	
	private void setPaths() {
		final PackageManager packageManager = this.getApplication()
				.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			// The app looks up its own package here. If the lookup fails, it throws a
			// RuntimeException, which aborts onCreate.
			appInfo = packageManager.getApplicationInfo(this.getApplication()
					.getPackageName(), 0);
		} catch (final NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		APK_PATH = appInfo.sourceDir;
		SD_PATH = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			SD_PATH = Environment.getExternalStorageDirectory().getPath();
		}
	}
	
	//隐藏虚拟按键
	@SuppressLint("NewApi")
	private void hideNav(String str) {
		// **隐藏虚拟按键,并且全屏**
		if (Build.VERSION.SDK_INT >= 19) {
			// Applied only on API 19 and above. With the sticky immersive flag, a swipe shows the
			// bars briefly before they hide again.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // 隐藏导航栏
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	protected void onPause() {
		super.onPause();
		FenveVio.getInstance().onPause(this);
		nativeAndroid.pause();
	}

	@Override  
	public void onWindowFocusChanged(boolean hasFocus) {  
	    // This runs on both focus gain and loss, so full screen returns after a dialog closes.
	    hideNav("focus");
	}  
	
	protected void onResume() {
		super.onResume();
		FenveVio.getInstance().onResume(this);
		nativeAndroid.resume();
		hideNav("resume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FenveVio.getInstance().onStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FenveVio.getInstance().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		FenveVio.getInstance().onRestart(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The player is told to exit its game, but the event still goes on to the default key
			// handling.
			nativeAndroid.exitGame();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each request with a reply is answered through the interface of the same name, passing the
	 * result as a string.
	 */
	private void setFileSystemInterfaces() {
		nativeAndroid.setExternalInterface("getPath",
				new INativeInterface() {
					@Override
					public void callback(String path) {
						// The reply is the absolute path under jsdata for the relative path JS
						// sent.
						nativeAndroid.callExternalInterface("getPath",
								sFileSystem.getPath(path));

					}
				});

		nativeAndroid.setExternalInterface("mkdir",
				new INativeInterface() {
					@Override
					public void callback(String path) {
						// mkdir and clearFile send no reply, so JS cannot tell whether they took
						// effect.
						sFileSystem.mkdir(path);
					}
				});

		nativeAndroid.setExternalInterface("clearFile",
				new INativeInterface() {
					@Override
					public void callback(String path) {
						sFileSystem.clearFile(path);
					}
				});
        
		nativeAndroid.setExternalInterface(
				"fileExists",
				new INativeInterface() {
					@Override
					public void callback(String filePath) {
						// The reply is the string "true" or "false".
						nativeAndroid.callExternalInterface("fileExists",
								Boolean.toString(sFileSystem.fileExists(filePath)));
					}
				});   
        
        nativeAndroid.setExternalInterface(
				"writeFile",
				new INativeInterface() {
					@Override
					public void callback(String text) {
						try {
						    byte[] content;
                            boolean success = false;
							// The expected input is {"path":..., "content":..., "base64":bool}. A
							// missing "base64" counts as false, and a missing "path" or "content"
							// throws and replies "false".
							JSONObject json = new JSONObject(text);
							String filePath = json.getString("path");
							String contentStr = json.getString("content"); 
							boolean isBase64 = json.optBoolean("base64");	
							if (isBase64) {	
								content = Base64.decode(contentStr, Base64.DEFAULT);
							} else {
								// Plain content is encoded with the platform's default charset.
								content = contentStr.getBytes();
							}
							success = sFileSystem.writeFile(filePath, content);
							nativeAndroid.callExternalInterface("writeFile", Boolean.toString(success));
						} catch (JSONException e) {
							e.printStackTrace();
							nativeAndroid.callExternalInterface("writeFile", Boolean.toString(false));
						}
					}
				});
                                                 
		nativeAndroid.setExternalInterface(
				"readFile",
				new INativeInterface() {
					@Override
					public void callback(String text) {
						try {
							String content;
							JSONObject json = new JSONObject(text);
							String filePath = json.getString("path");
                            boolean isBase64 = json.optBoolean("base64");
                            byte[] data = sFileSystem.readFile(filePath);
                            // JS receives null when the path is outside jsdata or the read fails.
                            // A missing file yields an empty string.
                            if (data == null) {
                                nativeAndroid.callExternalInterface("readFile", null);
                            } else {
                                if (isBase64) {
                                    // Base64.DEFAULT inserts line breaks into long output, so JS
                                    // decoders must tolerate them.
                                    content = new String(Base64.encode(data, Base64.DEFAULT));
                                } else {
                                    content = new String(data);
                                }
                                nativeAndroid.callExternalInterface("readFile", content);
                            }
						} catch (JSONException e) {
							e.printStackTrace();
                            nativeAndroid.callExternalInterface("readFile", null);
						}
					}
				}); 
    }
	
	private void setExternalInterfaces() {
		// sendToNative hands JS messages to FenveVio. The two log-only handlers just record player
		// state and errors. @onJSError is echoed back to JS as "onJSError".
		nativeAndroid.setExternalInterface("sendToNative",
				new INativeInterface() {
					@Override
					public void callback(String message) {
						FenveVio.getInstance().onJSMessage(message);
					}
				});
		nativeAndroid.setExternalInterface("exitApp",
				new INativeInterface() {
					@Override
					public void callback(String message) {
						// Calls Activity.finish from inside the anonymous class.
						MainActivity.super.finish();
					}
				});
		nativeAndroid.setExternalInterface("@onState",
				new INativeInterface() {
					@Override
					public void callback(String message) {
						Log.e(TAG, "Native get onState message: " + message);
					}
				});
		nativeAndroid.setExternalInterface("@onError",
				new INativeInterface() {
					@Override
					public void callback(String message) {
						Log.e(TAG, "Native get onError message: " + message);
					}
				});
		nativeAndroid.setExternalInterface("@onJSError",
				new INativeInterface() {
					@Override
					public void callback(String message) {
						nativeAndroid.callExternalInterface("onJSError", message);
					}
				});
	}

	protected void onDestroy() {
		super.onDestroy();
		FenveVio.getInstance().onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		FenveVio.getInstance().onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FenveVio.getInstance().onActivityResult(this, requestCode, resultCode,
				data);
	}

	static {
        // The native library loads when the class is initialised, before any onCreate runs.
        System.loadLibrary("fenvevio_bundle_vm");
    }
}
