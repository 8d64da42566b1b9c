/*
 * Bridges native code and the Facebook Android SDK through one shared singleton, reporting every
 * outcome back through the native onReceivedResponse with a status of success, cancel or error.
 * The host must call init(activity) first, then the static onSetup(appId, permissions), and only
 * then onCallAPI. onCallAPI stores the command and its parameters in the lastCmd fields, then
 * makes sure the session is authorized. onAuthFinished then posts the matching Runnable to the UI
 * thread, and that Runnable reads the stored fields, calls the SDK and reports the result. The
 * host activity must also forward its onActivityResult here so that the SDK can finish a login.
 */
package com.cyrerio.mafa.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Settings;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MAFA {

	/* P U B L I C - G L O B A L S */
	
	public static final String RETURN_SUCCESS = "success";
	/**
	 * Status strings passed as the second argument of onReceivedResponse; the native side tells
	 * outcomes apart by comparing these values.
	 */
	public static final String RETURN_CANCEL = "cancel";
	public static final String RETURN_ERROR = "error";
	public static final String LOG_TAG = "MAFA-JAVA";
	
	/* P R I V A T E - G L O B A L S */
	
	private static MAFA instance = null;
	private static final boolean DEBUG = false;
	/**
	 * Only these exact strings are dispatched by onAuthFinished; any other command can still
	 * trigger a login but gets no response of its own.
	 */
	private static Set<String> KNOWN_COMMANDS = new HashSet<String>(Arrays.asList(new String[] { "me/login","me/logout", "me/photos","dialog/apprequests","dialog/feed","achievement" }));
	/**
	 * Separator for the permissions string in onSetup; for example "email,user_photos" becomes a
	 * set of two entries, with no trimming of spaces.
	 */
	private static final String PERMISSIONS_DELIMITER = ",";
	
	private Activity activity;
	private Facebook facebook;
	private AsyncFacebookRunner facebookRunner;
	private boolean error = false;
	/**
	 * Set when the login dialog is cancelled, so that onAuthFinished(false) skips its extra error
	 * response; authorizeFacebook clears it before each attempt.
	 */
	private boolean canceled = false;
	/**
	 * True only after init got a non-null activity; isSetup becomes true only after onSetup got a
	 * non-empty app id, and both gate every command.
	 */
	private boolean initialized = false;
	private boolean isSetup = false;
	/**
	 * Holds the text passed to toast, for the runnable posted to the UI thread to read when it
	 * runs.
	 */
	private String toastMsg = null;
	private SharedPreferences mSharedPrefs = null;
	
	/**
	 * Written together by onCallAPI and read later by the runnables and listeners, since those run
	 * after onCallAPI has returned; the meaning of each param depends on the command, as the
	 * runnables below show.
	 */
	private String lastCmd = null;
	private String lastCmdParam0 = null;
	private String lastCmdParam1 = null;
	private String lastCmdParam2 = null;
	private String lastCmdParam3 = null;
	private String lastCmdParam4 = null;
	private String lastCmdParam5 = null;
	private String lastCmdParam6 = null;
	
	private String APP_ID = null;
	private Set<String> PERMISSIONS = null;
	
	/* BEGIN FACEBOOK RUNNERS */
	
	private Runnable authorizeRunnable = new Runnable() {
		// Posted to the UI thread by authorizeFacebook when the session is not valid; its listener
		// reports the login result and then calls onAuthFinished to continue with the pending
		// command.
		public void run() {
			try {
				facebook.authorize(MAFA.getInstance().activity, MAFA.getInstance().PERMISSIONS.toArray(new String[0]), new DialogListener() {
					
					@Override
					public void onCancel() {
						// The cancel is reported under the pending command, and canceled is set so
						// that the following onAuthFinished(false) does not add an error response.
						MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd,MAFA.RETURN_CANCEL, "", "", "");
						MAFA.getInstance().log("facebook.authorize -> canceled");
						MAFA.getInstance().canceled = true; // auth has finished anyway
						MAFA.getInstance().onAuthFinished(false);
					}
					
					@Override
					public void onComplete(Bundle values) {
						String sToken = facebook.getAccessToken();
						MAFA.getInstance().log("facebook.authorize -> complete.");
						// The token is always reported under "me/login", whatever lastCmd is;
						// onAuthFinished(true) then runs the pending command, so a "dialog/feed"
						// call with an expired session yields a login response first and then the
						// feed response.
						MAFA.getInstance().onReceivedResponse("me/login", MAFA.RETURN_SUCCESS, sToken, "", "");
						MAFA.getInstance().onAuthFinished(true);
					}
					
					@Override
					public void onError(DialogError e) {
						// canceled is still false here, so onAuthFinished(false) sends a further
						// error for the same command; the native side receives two error
						// responses.
						MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "Facebook authentication failed.", "", "");
						MAFA.getInstance().log("facebook.authorize -> error:" + e.getMessage());
						MAFA.getInstance().toast("Facebook authentication failed. " + 
								"Sorry, you won't be able to use Facebook features right now. Please check your internet connection.");
						e.printStackTrace();
						MAFA.getInstance().onAuthFinished(false);
					}
					
					@Override
					public void onFacebookError(FacebookError e) {
						MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "Facebook authentication failed.", "", "");
						MAFA.getInstance().log("facebook.authorize -> error:" + e.getErrorType() + " / " + e.getMessage());
						MAFA.getInstance().toast("Facebook authentication failed. " + 
								"Sorry, you won't be able to use Facebook features right now. Please check your internet connection.");
						e.printStackTrace();
						MAFA.getInstance().onAuthFinished(false);
					}
				});
			} catch (NullPointerException e) {
				// Reports the failure under the pending command without calling onAuthFinished, so
				// no dispatch follows.
				MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "Facebook authentication failed. NP-Error", "", "");
				MAFA.getInstance().log("Facebook caused a null pointer.");
			}
		}
	};
	

	private Runnable logoutRunnable = new Runnable() {
		public void run() {
			try {
				// lastCmd is passed as the request state, and each callback gets it back as state;
				// this lets the response name the command that started the request even if lastCmd
				// has changed since then.
				MAFA.getInstance().facebookRunner.logout(MAFA.getInstance().activity, new RequestListener() {
					
					@Override
					public void onComplete(String response, Object state) {
						// Falls back to the current lastCmd only when no state came back.
						String cmd = state != null ? (String)state : MAFA.getInstance().lastCmd;
						MAFA.getInstance().onReceivedResponse(cmd, MAFA.RETURN_SUCCESS, "", "", "");
					}
					
					@Override
					public void onMalformedURLException(MalformedURLException e, Object state) {
						MAFA.getInstance().log("me/logout -> error: " + "URL-malformed" + " / " + e.getMessage());
						String cmd = state != null ? (String)state : MAFA.getInstance().lastCmd;
						MAFA.getInstance().onReceivedResponse(cmd, MAFA.RETURN_ERROR, "Logout failed.", "", "");						
					}
					
					@Override
					public void onIOException(IOException e, Object state) {
						MAFA.getInstance().log("me/logout -> error: " + "IO" + " / " + e.getMessage());
						String cmd = state != null ? (String)state : MAFA.getInstance().lastCmd;
						MAFA.getInstance().onReceivedResponse(cmd, MAFA.RETURN_ERROR, "Logout failed.", "", "");
					}
					
					@Override
					public void onFileNotFoundException(FileNotFoundException e, Object state) {
						MAFA.getInstance().log("me/logout -> error: " + "FNF" + " / " + e.getMessage());
						String cmd = state != null ? (String)state : MAFA.getInstance().lastCmd;
						MAFA.getInstance().onReceivedResponse(cmd, MAFA.RETURN_ERROR, "Logout failed.", "", "");
					}
					
					@Override
					public void onFacebookError(FacebookError e, Object state) {
						String cmd = state != null ? (String)state : MAFA.getInstance().lastCmd;
						MAFA.getInstance().onReceivedResponse(cmd, MAFA.RETURN_ERROR, "Logout failed.", "", "");
					}
					
				}, MAFA.getInstance().lastCmd);
			} catch (NullPointerException e) {
				MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "Logout failed. NP-Error", "", "");
				MAFA.getInstance().log("Facebook caused a null pointer.");
			}
		}
	};
	
	private Runnable mePhotosRunnable = new Runnable() {
		public void run() {
			try {
				// A missing file gives null, because FileNotFoundException is an IOException
				// caught in readBytes; an empty file gives a zero-length array, which still passes
				// the null check below.
				byte[] data = MAFA.getInstance().readBytes(MAFA.getInstance().lastCmdParam0);
				
				Bundle params = new Bundle();
				params.putByteArray("photo", data);
				params.putString("caption", MAFA.getInstance().lastCmdParam1);
	
				// Only a non-null image is posted; the caption comes from lastCmdParam1 and the
				// file path from lastCmdParam0.
				if (data != null) {
					MAFA.getInstance().facebookRunner.request("me/photos", params, "POST", new RequestListener() { 
	
						public void onComplete(String response, Object state) {
							String cmd = state != null ? (String)state : MAFA.getInstance().lastCmd;
							MAFA.getInstance().onReceivedResponse(cmd, MAFA.RETURN_SUCCESS, "", "", "");
						}
	
						public void onIOException(IOException e, Object state) {
							MAFA.getInstance().log("me/photos -> error: " + "IO" + " / " + e.getMessage());
							String cmd = state != null ? (String)state : MAFA.getInstance().lastCmd;
							MAFA.getInstance().onReceivedResponse(cmd, MAFA.RETURN_ERROR, "Image upload failed.", "", "");
						}
	
						public void onFileNotFoundException(FileNotFoundException e,
						        Object state) {
							MAFA.getInstance().log("me/photos -> error: " + "FNF" + " / " + e.getMessage());
							String cmd = state != null ? (String)state : MAFA.getInstance().lastCmd;
							MAFA.getInstance().onReceivedResponse(cmd, MAFA.RETURN_ERROR, "Image upload failed.", "", "");
						}
	
						public void onMalformedURLException(MalformedURLException e,
						        Object state) {
							MAFA.getInstance().log("me/photos -> error: " + "URL-malformed" + " / " + e.getMessage());
							String cmd = state != null ? (String)state : MAFA.getInstance().lastCmd;
							MAFA.getInstance().onReceivedResponse(cmd, MAFA.RETURN_ERROR, "Image upload failed.", "", "");
						}
	
						public void onFacebookError(FacebookError e, Object state) {
							MAFA.getInstance().log("me/photos -> error:" + e.getErrorType() + " / " + e.getMessage());
							String cmd = state != null ? (String)state : MAFA.getInstance().lastCmd;
							MAFA.getInstance().onReceivedResponse(cmd, MAFA.RETURN_ERROR, "Image upload failed.", "", "");
						}
					}, MAFA.getInstance().lastCmd); 
	
				} else {
					MAFA.getInstance().log("Image upload failed: image not found or empty.");
					MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "Image upload failed: image not found or empty.", "", "");
				}
			} catch (NullPointerException e) {
				MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "Post photo failed. NP-Error", "", "");
				MAFA.getInstance().log("Facebook caused a null pointer.");
			}
		}
	};

	private Runnable dialogAppRequestsRunnable = new Runnable() {
		public void run() {
			try {
				Bundle params = new Bundle();
				// Each of title, message, redirect_uri and to is added only when its param is
				// non-null and non-empty, so an empty string leaves the key out of the dialog.
				if(MAFA.getInstance().lastCmdParam0 != null && MAFA.getInstance().lastCmdParam0.length() > 0) {
					params.putString("title", MAFA.getInstance().lastCmdParam0);
				}
				if(MAFA.getInstance().lastCmdParam1 != null && MAFA.getInstance().lastCmdParam1.length() > 0) {
					params.putString("message", MAFA.getInstance().lastCmdParam1);
				}
				if(MAFA.getInstance().lastCmdParam2 != null && MAFA.getInstance().lastCmdParam2.length() > 0) {
					params.putString("redirect_uri", MAFA.getInstance().lastCmdParam2);
				}
				if(MAFA.getInstance().lastCmdParam3 != null && MAFA.getInstance().lastCmdParam3.length() > 0) {
					params.putString("to", MAFA.getInstance().lastCmdParam3);
				}
				
				MAFA.getInstance().facebook.dialog(MAFA.getInstance().activity, "apprequests", params, new DialogListener() {
	
					public void onComplete(Bundle values) {
						MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_SUCCESS, "", "", "");
					}
	
					public void onFacebookError(FacebookError error) {
						MAFA.getInstance().log("dialog/apprequests -> error:" + error.getErrorType() + " / " + error.getMessage());
						MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "Image upload failed.", "", "");
					}
	
					public void onError(DialogError e) {
						MAFA.getInstance().log("dialog/apprequests -> error:" + e.getMessage());
						MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "", "", "");
					}
	
					public void onCancel() {
						String cmd = MAFA.getInstance().lastCmd;
						MAFA.getInstance().onReceivedResponse(cmd, MAFA.RETURN_CANCEL, "", "", "");
					}
				});
			} catch (NullPointerException e) {
				MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "Logout failed. NP-Error", "", "");
				MAFA.getInstance().log("Facebook caused a null pointer.");
			}
		}
	};
	
	private Runnable dialogFeedRunnable = new Runnable() {
		public void run() {
			try {
				Bundle params = new Bundle();
				// name, caption, picture and link are put unconditionally, even when null; only
				// description and actions are left out when empty.
				params.putString("name", MAFA.getInstance().lastCmdParam0);
				params.putString("caption", MAFA.getInstance().lastCmdParam1);
				params.putString("picture", MAFA.getInstance().lastCmdParam2);
				params.putString("link", MAFA.getInstance().lastCmdParam3);
				if(MAFA.getInstance().lastCmdParam4 != null && MAFA.getInstance().lastCmdParam4.length() > 0) {
					params.putString("description", MAFA.getInstance().lastCmdParam4);
				}
				if(MAFA.getInstance().lastCmdParam5 != null && MAFA.getInstance().lastCmdParam5.length() > 0) {
					params.putString("actions", MAFA.getInstance().lastCmdParam5);
				}
				
				MAFA.getInstance().facebook.dialog(MAFA.getInstance().activity, "feed", params, new DialogListener() {
	
					public void onComplete(Bundle values) {
						MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_SUCCESS, "", "", "");
					}
	
					public void onFacebookError(FacebookError error) {
						MAFA.getInstance().log("dialog/feed -> error:" + error.getErrorType() + " / " + error.getMessage());
						MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "Image upload failed.", "", "");
					}
	
					public void onError(DialogError e) {
						MAFA.getInstance().log("dialog/feed -> error:" + e.getMessage());
						MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "", "", "");
					}
	
					public void onCancel() {
						String cmd = MAFA.getInstance().lastCmd;
						MAFA.getInstance().onReceivedResponse(cmd, MAFA.RETURN_CANCEL, "", "", "");
					}
				});
					
			} catch (NullPointerException e) {
				MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "Logout failed. NP-Error", "", "");
				MAFA.getInstance().log("Facebook caused a null pointer.");
			}
		}
	};
	
	private Runnable achievementRunnable = new Runnable() {
		public void run() {
			try {
				Bundle params = new Bundle();
				// lastCmdParam0 is the message and lastCmdParam1 is the achievement value; no
				// other params are read.
				params.putString("message", MAFA.getInstance().lastCmdParam0);
				params.putString("achievement", MAFA.getInstance().lastCmdParam1);
					
				MAFA.getInstance().facebook.dialog(MAFA.getInstance().activity, "achievement", params, new DialogListener() {
	
					public void onComplete(Bundle values) {
						MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_SUCCESS, "", "", "");
					}
	
					public void onFacebookError(FacebookError error) {
						MAFA.getInstance().log("achievement -> error:" + error.getErrorType() + " / " + error.getMessage());
						MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "", "", "");
					}
	
					public void onError(DialogError e) {
						MAFA.getInstance().log("dialog/feed -> error:" + e.getMessage());
						MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "", "", "");
					}
	
					public void onCancel() {
						String cmd = MAFA.getInstance().lastCmd;
						MAFA.getInstance().onReceivedResponse(cmd, MAFA.RETURN_CANCEL, "", "", "");
					}
				});
					
			} catch (NullPointerException e) {
				MAFA.getInstance().onReceivedResponse(MAFA.getInstance().lastCmd, MAFA.RETURN_ERROR, "Logout failed. NP-Error", "", "");
				MAFA.getInstance().log("Facebook caused a null pointer.");
			}
		}
	};
	
	/* END FACEBOOK RUNNERS */
	
	/* BEGIN EXTERNAL CALLABLE STATIC METHODS */
	
	public static MAFA getInstance() {
		// Lazily creates the singleton; after onDestroy sets instance to null, the next call
		// builds a fresh, uninitialized object that needs init and onSetup again.
		if(instance == null) {
			instance = new MAFA();
		}
		return instance;
	}
	
	/**
	 * Entry point for commands from the native side. When the object is not initialized or not set
	 * up, the call is dropped, with only a debug log entry.
	 */
	public static void onCallAPI(String sCmd, String sParam0, String sParam1,
	        String sParam2, String sParam3, String sParam4, String sParam5,
	        String sParam6) {
		getInstance().log("onCallAPI(");
		getInstance().log("sCmd: " + sCmd);
		getInstance().log("sParam0: " + sParam0);
		getInstance().log("sParam1: " + sParam1);
		getInstance().log("sParam2: " + sParam2);
		getInstance().log("sParam3: " + sParam3);
		getInstance().log("sParam4: " + sParam4);
		getInstance().log("sParam5: " + sParam5);
		getInstance().log("sParam6: " + sParam6);
		getInstance().log(")");
		if(getInstance().isInitialized() && getInstance().isSetup() ) {
			// save current cmd and its params
			getInstance().lastCmd = sCmd;
			getInstance().lastCmdParam0 = sParam0;
			getInstance().lastCmdParam1 = sParam1;
			getInstance().lastCmdParam2 = sParam2;
			getInstance().lastCmdParam3 = sParam3;
			getInstance().lastCmdParam4 = sParam4;
			getInstance().lastCmdParam5 = sParam5;
			getInstance().lastCmdParam6 = sParam6;
			// authorize login
			if(getInstance().authorizeFacebook()) { // was already authorized
				getInstance().onAuthFinished(true);
			}
		}
	}
	
	public static void onDestroy() {
		getInstance().log("onDestroy()");
		// Clears the state and then drops the singleton; fields not cleared here, such as
		// facebookRunner and canceled, are discarded with the old instance.
		if(getInstance().isInitialized()) {
			getInstance().activity = null;
			getInstance().error = false;
			getInstance().initialized = false;
			getInstance().isSetup = false;
			getInstance().PERMISSIONS = null;
			getInstance().APP_ID = null;
			getInstance().facebook = null;
			getInstance().lastCmd = null;
			getInstance().lastCmdParam0 = null;
			getInstance().lastCmdParam1 = null;
			getInstance().lastCmdParam2 = null;
			getInstance().lastCmdParam3 = null;
			getInstance().lastCmdParam4 = null;
			getInstance().lastCmdParam5 = null;
			getInstance().lastCmdParam6 = null;
			instance = null;
		}
	}
	
	public static void onSetup(String sAppId, String sPermissions) {
		getInstance().log("onSetup(");
		getInstance().log("sAppId: " + sAppId);
		getInstance().log("sPermissions: " + sPermissions);
		getInstance().log(")");
		
		getInstance().log("call facebook mobile installs begin");
		// Runs before the initialized check, with whatever activity is current at this point.
		Settings.publishInstallAsync(getInstance().activity, sAppId);
		getInstance().log("call facebook mobile installs end");
		
		// When sAppId is empty, APP_ID and isSetup keep their earlier values, but facebook and
		// facebookRunner are still rebuilt from that APP_ID.
		if(getInstance().isInitialized()) {
			if(sAppId != null && sAppId.length() > 0) {
				getInstance().APP_ID = sAppId;
				getInstance().isSetup = true;
			}
			if(sPermissions != null && sPermissions.length() > 0) {
				// HashSet drops duplicates, so "a,a,b" becomes two permissions; an empty or null
				// string gives an empty set.
				getInstance().PERMISSIONS = new HashSet<String>(Arrays.asList(sPermissions.split(PERMISSIONS_DELIMITER)));
			} else {
				getInstance().PERMISSIONS = new HashSet<String>();
			}
			
			getInstance().facebook = new Facebook(getInstance().APP_ID);
			getInstance().facebookRunner = new AsyncFacebookRunner(
			        getInstance().facebook);
		}
	}
	
	/* END EXTERNAL CALLABLE STATIC METHODS */
	
	// prevent class from being instantiated
	private MAFA() {}
	
	/**
	 * Returns true only when the session is already valid. Otherwise it posts authorizeRunnable
	 * and returns false, and the rest of the flow continues in that runnable's listener on the UI
	 * thread.
	 */
	public boolean authorizeFacebook() {
		log("authorizeFacebook()");
		this.canceled = false;
		boolean didLogin = false;
		if(getInstance().isInitialized() && getInstance().isSetup() ) {
			if(!this.facebook.isSessionValid()) { // login or refresh needed
				log("session invalid -> authorization dialog will be started");
				this.activity.runOnUiThread(this.authorizeRunnable);
			} else { // still logged in
				log("session still valid -> no authorization needed");
				// With a valid session a "me/login" command gets its token response here, because
				// onAuthFinished does nothing for that command.
				if(this.lastCmd.compareTo("me/login") == 0) {
					getInstance().onReceivedResponse(this.lastCmd, MAFA.RETURN_SUCCESS, this.facebook.getAccessToken(), "", "");
				}
				didLogin = true;
			}
		}
		return didLogin;
	}
	
	/**
	 * A null activity is still stored, but it leaves initialized unchanged.
	 */
	public void init(Activity activity) {
		log("init()");
		getInstance().activity = activity;
		if(activity != null) {
			this.initialized = true;
		}
	}
	
	/**
	 * Has a side effect: it logs an error whenever it returns false, which is also why isSetup
	 * logs.
	 */
	public boolean isInitialized() {
		if(!this.initialized) {
			getInstance().logE("MAFA has not been initialized, aborting action! - call MAFA.getInstance().init(this)" +
					" in your Main Activity to solve this problem.");
		}
		return this.initialized;
	}
	
	public boolean isSetup() {
		if(!this.isSetup) {
			getInstance().logE("MAFA has not been set up, aborting action! - call MAFA->onSetup(aAppId, sPermissions)" +
					" with a valid AppId and permissions (comma separated).");
		}
		return this.isSetup;
	}
	
	public void log(final String message) {
		// DEBUG is a compile-time false, so log and logE produce no output; the Log.d calls in
		// onActivityResult bypass this flag.
		if (MAFA.DEBUG) {
			Log.d(MAFA.LOG_TAG, message);
		}
	}
	
	public void logE(final String message) {
		if (MAFA.DEBUG) {
			Log.e(MAFA.LOG_TAG, message);
		}
	}
	
	/**
	 * Must be called from the host activity's onActivityResult; authorizeCallback passes the
	 * result to the SDK so that it can complete the login and invoke the authorize listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult(" + requestCode + "," + resultCode + ")");
		if(data == null) {
			log("data is null!");
		} else {
			log("data is NOT null");
		}
		if(getInstance().isInitialized() && getInstance().isSetup() ) {
			Log.d("MAFA", "onActivityResult - doing check");
			if(this.facebook != null) {
				Log.d("MAFA", "onActivityResult - not null");
				this.facebook.authorizeCallback(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Called either directly by onCallAPI or by the authorize listener. Dispatch is by exact
	 * string match on lastCmd, and each command's runnable is posted to the UI thread.
	 */
	public void onAuthFinished(boolean success) {
		log("onAuthFinished(" + success + ")");
		if(success) {
			String cmd = getInstance().lastCmd;
			if(KNOWN_COMMANDS.contains(cmd)) {
				// A login needs no further step, because its success response was already sent
				// with the token.
				if(cmd.compareTo("me/login") == 0) {
					// nothing to do here since the user is already logged in at this point
				}
				if(cmd.compareTo("me/logout") == 0) {
					getInstance().activity.runOnUiThread(getInstance().logoutRunnable);
				}
				if(cmd.compareTo("me/photos") == 0) {
					getInstance().activity.runOnUiThread(getInstance().mePhotosRunnable);
				}
				if(cmd.compareTo("dialog/apprequests") == 0) {
					getInstance().activity.runOnUiThread(getInstance().dialogAppRequestsRunnable);
				}
				if(cmd.compareTo("dialog/feed") == 0) {
					getInstance().activity.runOnUiThread(getInstance().dialogFeedRunnable);
				}
				if(cmd.compareTo("achievement") == 0) {
					getInstance().activity.runOnUiThread(getInstance().achievementRunnable);
				}
			}
		} else {
			// A cancel sets canceled beforehand, so it produces no error here; the other failure
			// paths do produce one.
			if(!getInstance().canceled) {
				getInstance().onReceivedResponse(getInstance().lastCmd, MAFA.RETURN_ERROR, "Facebook authentication failed.", "", "");
			}
		}
	}

	/**
	 * Implemented in native code through JNI. Every result of this class passes through it as
	 * command, status, data and two extra strings, and the extra strings are always empty here.
	 */
	public native void onReceivedResponse(String cmd, String status, String data, String extra1, String extra2);

	/**
	 * Returns the file contents, or null when opening, reading or closing fails. Reads in
	 * 1024-byte chunks while available() reports data, so a 2500-byte file is read as 1024, 1024
	 * and then 452 bytes.
	 */
	public byte[] readBytes(String sPath) {
		byte[] ret = null;
		try {
			File file = new File(sPath);
			ByteArrayOutputStream ous = new ByteArrayOutputStream();
			InputStream ios = null;
			try {
				ios = new BufferedInputStream(new FileInputStream(file));
				byte[] buffer = new byte[1024];
				while (ios.available() > 0) {
					int read = ios.read(buffer);
					if (read == -1) {
						break;
					} else {
						ous.write(buffer, 0, read);
					}
				}
			} finally {
				if (ios != null) {
					ios.close();
				}
				ret = ous.toByteArray();
			}
		} catch (IOException e) {
			log("IOError while reading file: " + sPath + " / " + e.getMessage());
			ret = null;
		}
		return ret;
	}
	
	/**
	 * The toast is posted to the UI thread because Toast has to be shown from that thread, and the
	 * callers here can run on other threads.
	 */
	public void toast(String sMsg) {
		this.toastMsg = sMsg;
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MAFA.getInstance().activity, MAFA.getInstance().toastMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/* Abstract Listener. Not used in MAFA */
	
	public abstract class BaseDialogListener implements DialogListener {

		/**
		 * Subclasses get stack-trace printing for both error callbacks and a do-nothing cancel, so
		 * they only need to supply onComplete.
		 */
		public void onFacebookError(FacebookError e) {
			e.printStackTrace();
		}

		public void onError(DialogError e) {
			e.printStackTrace();
		}

		public void onCancel() {
		}
	}
}
