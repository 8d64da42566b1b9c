/*
 * Bridges native calls to Android's AlarmManager for local notifications.
 * scheduleNotificationInSeconds sets a wake-up alarm that delivers an AlarmReceiver broadcast
 * carrying the notification texts, and cancelNotification removes such an alarm by its id. The
 * static methods reach one lazily created singleton and read its context directly, so initWrapper
 * must set that context before any of them runs. initWrapper also builds the ServiceConnection to
 * LocalService and binds, scheduling binds again, and shutdown unbinds. The integer id is the
 * PendingIntent request code, so alarms with different ids coexist.
 */
package com.cyrerio.malo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

///-------------------------------------------------------------------------------------------------

public class LocalNotificationWrapper {

  // --- Konstanten ---

  public static final String LOG_TAG = "LONO-JAVA";
  
  /**
   * With DEBUG false, log and every guarded log call print nothing, though
   * scheduleNotificationInSeconds still builds its message string first.
   */
  private static final boolean DEBUG = false;

  // --- Singleton ---

  private static LocalNotificationWrapper instance = null;

  // --- Globals ---

  public static int SEED = 0;

  // --- Members ---
  
  private Context context;
  
  /**
   * mBoundService is set when the binding connects and cleared on disconnect; mIsBound records
   * that bindService was requested, so doUnbindService unbinds only after a bind; mConnection
   * stays null until initWrapper.
   */
  private LocalService mBoundService;
  private Boolean mIsBound = false;
  private ServiceConnection mConnection = null;
  
  // --- Konstruktor ---

  private LocalNotificationWrapper() {

  }

  // --- Callback-Methoden zum JNI-Interface ---

  public static void cancelNotification(float id) {

    if (DEBUG) {
      getInstance().log("cancelNotification:"+id);
    }
    
    // The float id from the native side is truncated toward zero, so 3.7 becomes 3; it must equal
    // the id that was given to scheduleNotificationInSeconds.
    int id_int = (int) id;

    Intent lIntent = new Intent(getInstance().context, AlarmReceiver.class);
    lIntent.putExtra("id_int", id_int);
    // To cancel, this PendingIntent must match the scheduled one: same context, AlarmReceiver
    // component and request code id_int. Extras are not part of that match, so setting only id_int
    // is enough.
    PendingIntent lPendingIntent = PendingIntent.getBroadcast(getInstance().context, id_int, lIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    // Get the AlarmManager service
    AlarmManager lAlarmManager = (AlarmManager) getInstance().context.getSystemService(Context.ALARM_SERVICE);

    // cancel an alarm
    lAlarmManager.cancel(lPendingIntent);
    
  }  
  
  /**
   * Creates the instance on the first call and returns that same one afterwards; its context stays
   * null until initWrapper sets it.
   */
  public static LocalNotificationWrapper getInstance() {

    if (null == instance) {
      instance = new LocalNotificationWrapper();
    }

    return instance;

  }

  public static void scheduleNotificationInSeconds(float id, float seconds, String notificationText, 
      String tickerText, String notificationTitle, String notificationAcceptText) {

    getInstance().log("LocalNotificationWrapper.onScheduleNotificationInSeconds" + id + "/" + seconds + "/" + notificationText + "/" + tickerText + "/" + notificationTitle + "/" + notificationAcceptText);

    // Seconds are truncated, e.g. 90.9 becomes 90, and added to the current time, so the alarm is
    // due about 90 seconds from now; a negative value gives a time already passed.
    int lSeconds = (int) seconds;

    // Get the Calendar of the current date
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.SECOND, lSeconds);
    int id_int = (int) id;
    
    // make sure our javaservice is running in the future
    Intent lIntent = new Intent (getInstance().context, AlarmReceiver.class);
    // Binds to LocalService again before each scheduling, with BIND_AUTO_CREATE, using the
    // connection that initWrapper created.
    getInstance().doBindService();

    lIntent.putExtra("id_int", id_int);
    lIntent.putExtra("notificationText", notificationText);
    lIntent.putExtra("tickerText", tickerText);
    lIntent.putExtra("notificationTitle", notificationTitle);
    lIntent.putExtra("notificationAcceptText", notificationAcceptText);

    // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this id but replaces its extras with
    // the new texts, and FLAG_IMMUTABLE keeps the receiving side from changing them.
    PendingIntent lPendingIntent = PendingIntent.getBroadcast(getInstance().context, id_int, lIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    // Get the AlarmManager service
    AlarmManager lAlarmManager = (AlarmManager) getInstance().context.getSystemService(Context.ALARM_SERVICE);
    // RTC_WAKEUP counts in wall-clock time and wakes the device. Setting an alarm with a
    // PendingIntent that matches one already set replaces that alarm, so rescheduling the same id
    // moves it instead of adding another.
    lAlarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), lPendingIntent);

  }  
  
   /**
    * Marks mIsBound right after the request, without waiting for onServiceConnected; mConnection
    * must already exist, so initWrapper has to run first.
    */
   void doBindService() {
      // Establish a connection with the service.  We use an explicit
      // class name because we want a specific service implementation that
      // we know will be running in our own process (and thus won't be
      // supporting component replacement by other applications).
      context.bindService(new Intent(context, LocalService.class), 
                          mConnection, Context.BIND_AUTO_CREATE);
      mIsBound = true;
  }

  /**
   * Unbinds only if a bind was requested, so calling shutdown twice, or before any bind, does
   * nothing.
   */
  void doUnbindService() {
      if (mIsBound) {
          // Detach our existing connection.
          context.unbindService(mConnection);
          mIsBound = false;
      }
  }
  // --- Methoden ---

  public void initWrapper(Context context) {

    
    // Stores the context on the singleton, builds the ServiceConnection and then binds; the static
    // methods depend on this having run.
    if (DEBUG) {
      log("initWrapper");
    }
    
    // init the context
    getInstance().context = context;
    
    // we try to bind to our javaservice
    mConnection = new ServiceConnection() {
     
      public void onServiceConnected(ComponentName className, IBinder service) {
           // The cast to LocalService.LocalBinder holds because the binding targets LocalService
           // explicitly; the service object is then kept in mBoundService.
           mBoundService = ((LocalService.LocalBinder)service).getService();
           if (DEBUG) {
             Log.d(LOG_TAG, "onServiceConnected() ....");
           }
       }

       public void onServiceDisconnected(ComponentName className) {
           // The binding stays requested after a disconnect, so mIsBound is left unchanged.
           mBoundService = null;
           if (DEBUG) {
             Log.d(LOG_TAG, "onServiceDisconnected() ...");
           }
       }
   };
   
   // Binds right away, so LocalService is created as soon as the wrapper is ready.
   doBindService();
   
  }
  
  /**
   * Writes at info level under LOG_TAG, and only when DEBUG is true.
   */
  public void log(String message) {
    if (DEBUG) {
      Log.i(LOG_TAG, message);
    }
  }

  /**
   * Releases the binding; alarms already scheduled are not cancelled and still fire.
   */
  public void shutdown() {

    if (DEBUG) {
      log("shutdown ... bye-bye.");
    }
    
    // Java-Seite
    doUnbindService();
  }

}
