/*
 * Shares text, images or invitations from native code through Android intents and reports each
 * outcome back through the native onReceivedResponse method. init stores the activity and marks
 * the singleton usable. onShare keeps its arguments in singleton fields, then builds one of three
 * intents: a generic ACTION_SEND for any type other than mail or sms, a mail intent with extra0 as
 * subject, extra1 as body and extra2 as recipients, or an sms view intent. Any image is first
 * copied to one fixed file under /sdcard and attached as a file URI. onDestroy clears the stored
 * arguments.
 */
package com.cyrerio.mask.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

///-------------------------------------------------------------------------------------------------

public class MASK {

  // --- Konstanten ---

  public static final String LOG_TAG = "MASK-JAVA";
  
  /**
   * With DEBUG false, log and logE print nothing, including the message that isInitialized builds.
   */
  private static final boolean DEBUG = false;

  /**
   * Recipients in extra2 are split on this comma after all spaces have been removed.
   */
  private static final String EMAIL_RECEIVER_DELIMITER = ",";

  // --- Helfer ---
  
  public static boolean copyFile(File src, File dst) {
    // Returns true only when the whole copy finishes without an IOException; a source that cannot
    // be opened throws before anything is copied and yields false, and the nested finally blocks
    // close each stream that was opened.
    boolean copied = false;
    try {
        copied = true;
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[512 * 1024];
                int len;
                // Copies through a 512 KiB buffer; read returns -1 at end of stream, and each pass
                // writes only the len bytes actually read.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    } catch (IOException e) {
       copied = false;
       e.printStackTrace();
    }
    return copied;
  }

  /**
   * True when at least one activity accepts the intent under the DEFAULT category, which
   * startActivity requires; the mail and sms branches check this before opening a chooser.
   */
  public static boolean isIntentAvailable(Context context, Intent intent) {
    final PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY);
    return list.size() > 0;
  }

  // --- Singleton ---

  private static MASK instance = null;
  
  // --- Globals ---
  
  private static String TMP_IMG_NAME = "m-image";

  // Values that get passed in
  private String type = null;
  /**
   * Arguments of the last onShare stay here until onDestroy or the next share overwrites them.
   */
  private String imageUri = null;
  private String text = null;
  private String extra0 = null;
  private String extra1 = null;
  private String extra2 = null;

  private boolean error = false;
  /**
   * Becomes true only when init gets a non-null activity, and nothing sets it back to false.
   */
  private boolean initialized = false;
   
  /**
   * Holds the intent built by the last onShare; the mail and sms branches open their chooser with
   * it.
   */
  private Intent currentIntent = null;
  
  private Activity activity;
  
  /**
   * Types in this set get their own branch in onShare; every other type string, including null,
   * goes down the generic ACTION_SEND path.
   */
  private static final Set<String> KNOWN_TYPES = new HashSet<String>(
          Arrays.asList(
          "mail",
          "sms"
  ));
  
  // --- Konstruktor ---

  private MASK() {
                 
  }

  // --- Callback-Methoden zum JNI-Interface ---


  public static void onDestroy() {

    getInstance().log("onDestroy()");
    
    // Clears the stored share arguments but keeps the activity and the initialized flag, so
    // onShare still works afterwards; when not initialized it only logs.
    if (getInstance().isInitialized()) {
      getInstance().type = null;
      getInstance().text = null;
      getInstance().imageUri = null;
      getInstance().extra0 = null;
      getInstance().extra1 = null;
      getInstance().extra2 = null;
      getInstance().currentIntent = null;
    }

  }

  /**
   * Reports success as soon as a chooser has been started, not when the user actually shares; when
   * init has not been given an activity, nothing happens and no response is sent. Any exception
   * inside the try is reported as an error carrying its message.
   */
  public static void onShare(String type, String text, String imageUri, String extra0, String extra1, String extra2) {

    getInstance().log("onShare( " + type + " text: " + text + " imageUri: " + imageUri + " extra0: " + extra0 + " extra1: " + extra1 + " extra2: " + extra2 + " )");

    try {

      if (getInstance().isInitialized()) {

        getInstance().type = type;
        getInstance().text = text;
        getInstance().imageUri = imageUri;

        getInstance().extra0 = extra0;
        getInstance().extra1 = extra1;
        getInstance().extra2 = extra2;

        if (!KNOWN_TYPES.contains(type)) {

          Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
          getInstance().currentIntent = targetShareIntent;

          // text only
          if ((text != null && text.length() > 0) && (imageUri == null || imageUri.length() == 0)) {
            
            // Text counts as HTML when some part looks like <...> with at least one character
            // inside, e.g. "Hi <b>you</b>"; such text goes through Html.fromHtml and is typed
            // text/html.
            if (text.matches(".*\\<[^>]+>.*")) {
              targetShareIntent.setType("text/html");
              targetShareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text)); 
            }
            else {
              targetShareIntent.setType("text/plain");
              targetShareIntent.putExtra(Intent.EXTRA_TEXT, text);      
           }
          }

          // only image
          if ((text == null || text.length() == 0) && (imageUri != null && imageUri.length() > 0)) {
            // The copy always goes to the same name, with the extension taken from imageUri, e.g.
            // a source ending in .png becomes m-image.png, so each share overwrites the previous
            // file.
            String fileOutString = "/sdcard/" + TMP_IMG_NAME + "." + MimeTypeMap.getFileExtensionFromUrl(imageUri);
            copyFile(new File(imageUri), new File(fileOutString));

            targetShareIntent.setType("image/*");
            targetShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileOutString));
          }

          // text + image
          if ((text != null && text.length() > 0) && (imageUri != null && imageUri.length() > 0)) {
            String fileOutString = "/sdcard/" + TMP_IMG_NAME + "." + MimeTypeMap.getFileExtensionFromUrl(imageUri);
            copyFile(new File(imageUri), new File(fileOutString));

            targetShareIntent.setType("image/*");
            targetShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileOutString));
            targetShareIntent.putExtra(Intent.EXTRA_TEXT, text);
          }

          // When text and image are both empty, none of the branches above runs and the chooser
          // gets an intent with no type or extras; success is reported without checking
          // isIntentAvailable.
          getInstance().activity.startActivity(Intent.createChooser(targetShareIntent, "Share with"));

          // Callback zum JNI
          getInstance().onReceivedResponse("success", "", "", "");

        }
        else {

          // extra0, extra1 and extra2 must be non-null here, because their lengths are read
          // directly; a null one throws and is reported as an error with the exception's message.
          if (type.equals("mail")) {

            Intent targetShareIntent = new Intent(Intent.ACTION_SEND, Uri.fromParts("mailto", "", null));
            getInstance().currentIntent = targetShareIntent;

            // The body decides between HTML and plain: extra1 when it has content, otherwise text,
            // e.g. an empty extra1 with text "<p>Hi</p>" gives text/html.
            boolean htmlContent = extra1.matches(".*\\<[^>]+>.*");
            
            if (extra1.length() == 0) {
              htmlContent = text.matches(".*\\<[^>]+>.*");
            }
            
            if (htmlContent) {
              targetShareIntent.setType("text/html");      
            }
            else {
              targetShareIntent.setType("text/plain");
            }
            
            if (extra0.length() > 0) {
              if (htmlContent) {
                // The literal "&#xA;" stands for a line feed; it becomes <br /> in HTML and a
                // newline in plain text.
                extra0 = extra0.replace("&#xA;", "<br />");
              }
              else {
                extra0 = extra0.replace("&#xA;", "\n");                
              }
            } 

            // Only a plain body has its &#xA; markers turned into newlines; an HTML body is passed
            // on unchanged.
            if (extra1.length() > 0 && !htmlContent) {
              if (htmlContent) {
                extra1 = extra1.replace("&#xA;", "<br />");
              }
              else {
                extra1 = extra1.replace("&#xA;", "\n");                
              }
            } 
            
            targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, extra0);
            if (htmlContent) {
              targetShareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(extra1));
            }
            else {
              targetShareIntent.putExtra(Intent.EXTRA_TEXT, extra1);              
            }
            
            // An empty extra1 falls back to text, overwriting the EXTRA_TEXT put just above.
            if (extra1.length() == 0) {
              if (htmlContent) {
                targetShareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
              }
              else {
                targetShareIntent.putExtra(Intent.EXTRA_TEXT, text);                
              }
            }
            
            // The image goes through the same fixed copy file as in the generic path and is
            // attached as EXTRA_STREAM.
            if (imageUri != null && imageUri.length() > 0) {
              String fileOutString = "/sdcard/" + TMP_IMG_NAME + "." + MimeTypeMap.getFileExtensionFromUrl(imageUri);
              copyFile(new File(imageUri), new File(fileOutString));
              targetShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileOutString));
            }

            // Removing spaces before splitting makes "one, two" give the two entries "one" and
            // "two"; EXTRA_EMAIL takes them as a String array.
            if (extra2.length() > 0) {
              extra2 = extra2.replace(" ", "");
              String[] mailToList = extra2.split(EMAIL_RECEIVER_DELIMITER);
              targetShareIntent.putExtra(Intent.EXTRA_EMAIL, mailToList);            
            }
            
            // currentIntent is the same object that was just checked; when no mail app can handle
            // it, the error no_mail_config is reported instead.
            if (isIntentAvailable(getInstance().activity, targetShareIntent)) {
              getInstance().activity.startActivity(Intent.createChooser(getInstance().currentIntent, "Invite"));

              // Callback zum JNI
              getInstance().onReceivedResponse("success", "", "", "");
            }
            else {
              getInstance().onReceivedResponse("error", "no_mail_config", "", "");
            }
          }
          
          if (type.equals("sms")) {
           
            Activity sourceActivity = getInstance().activity;
            
            // Opens messaging through ACTION_VIEW on an sms URI with an empty number, so no
            // recipient is filled in; the message goes in the sms_body extra.
            Intent targetShareIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "", null));
            targetShareIntent.putExtra("sms_body", text);
            PendingIntent sentPI = PendingIntent.getBroadcast(sourceActivity, 0, targetShareIntent, PendingIntent.FLAG_IMMUTABLE);
            
            getInstance().currentIntent = targetShareIntent;

            // When no activity handles the sms intent, the error "sms" is reported instead of
            // opening a chooser.
            if (isIntentAvailable(getInstance().activity, targetShareIntent)) {
              getInstance().activity.startActivity(Intent.createChooser(getInstance().currentIntent, "Invite"));

              // Callback zum JNI
              getInstance().onReceivedResponse("success", "", "", "");
              getInstance().log("SMS intent success");
            }
            else {
              getInstance().onReceivedResponse("error", "sms", "", "");
              getInstance().log("SMS intent error");
            }
          }
        }
      }
      
    }
    catch (Exception ex) {
      getInstance().onReceivedResponse("error", ex.getMessage(), "", "");
    }

   }

  public static MASK getInstance() {

    if (null == instance) {
      instance = new MASK();
    }

    return instance;

  }

  // --- Methoden ---

  public void init(Activity activity) {
    
    // Stores the activity used to start choosers; only a non-null activity marks the singleton
    // initialized, and onDestroy then clears any arguments left from an earlier share.
    log("init()");
    
    getInstance().activity = activity;
    
    if (activity != null) {
      this.initialized = true;
    }

    onDestroy();

  }
  
  /**
   * Logs an error each time it returns false, but only when DEBUG is on.
   */
  public boolean isInitialized() {
    
    if (!this.initialized) {
      getInstance().logE("MASK has not been initialized, aborting action! - call MASK.getInstance().init(this) in your Main Activity to solve this problem.");  
    }
    
    return this.initialized;
    
  }
  
  public void log(String message) {
    if (DEBUG) {
      Log.i(LOG_TAG, message);
    }
  }

  public void logE(String message) {
    if (DEBUG) {
      Log.e(LOG_TAG, message);
    }
  }

  // --- JNI Callbacks ---

  public native void onReceivedResponse(String result, String message, String info, String extra);

}
