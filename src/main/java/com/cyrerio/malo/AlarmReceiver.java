/*
 * Receives the broadcast that LocalNotificationWrapper schedules with AlarmManager and turns its
 * extras into a status-bar notification. onReceive reads the id, ticker, title and text from the
 * intent and asks isServiceRunning whether LocalService from the app's own package is among the
 * running services. It posts the notification only when that service is not running, so while the
 * service runs the alarm fires without any visible effect.
 */
package com.cyrerio.malo;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.modernstark.fantasyisland.FantasyIsland_GooglePlay_SD_All_Cpp;
import com.modernstark.fantasyisland.R;

import java.util.List;

//-------------------------------------------------------------------------------------------------

public class AlarmReceiver extends BroadcastReceiver {

  // --- Klassen Variablen ---

  private String LOG_TAG = "AlarmReceiver ... ";

  // --- Hilfsmethoden ---
  
  // Prüfen ob der javaservice läuft
  private boolean isServiceRunning(Context context) {
    // Asking for up to Integer.MAX_VALUE entries keeps any running service from being left out of
    // the scan.
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningServiceInfo> lServiceInfoList = manager.getRunningServices(Integer.MAX_VALUE);
    boolean lResult = false;
    
    // Scans the whole list without stopping early; lResult becomes true once any entry matches
    // both the package and LocalService's full class name, and then stays true.
    for (int i=0;i < lServiceInfoList.size(); i++) {  
      if (lServiceInfoList.get(i).service.getPackageName().equals("com.modernstark.fantasyisland")) {
        Log.d(LOG_TAG, "packagename stimmt uberein !!!");
        if (lServiceInfoList.get(i).service.getClassName().equals("com.cyrerio.malo.LocalService")) {
          Log.d(LOG_TAG, "getClassName stimmt uberein !!!");
          lResult=true;
        }
      }
    }

    return lResult;
   }
  
  // --- Callback-Methoden ---

  @Override
  public void onReceive(Context context, Intent intent) {

    Log.i("---------- AlarmReceiver", "onReceive Alarm.");

    // Extras come from scheduleNotificationInSeconds; Bundle.getInt gives 0 and getString gives
    // null for a key that is absent.
    Bundle lBundle = intent.getExtras();
    int id_int = lBundle.getInt("id_int");
    String tickerText = lBundle.getString("tickerText");
    String notificationTitle = lBundle.getString("notificationTitle");
    String notificationText = lBundle.getString("notificationText");
    
    // we have to check to see if our javaservice is already running
    if (! isServiceRunning(context)) {
    
      // Only when the service is not running is a notification built and posted.
      NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      long when = System.currentTimeMillis();
      // Uses the older Notification constructor with the app icon, the ticker text and the current
      // time as the timestamp shown.
      Notification notification = new Notification(R.drawable.app_icon, tickerText, when);

      // FLAG_AUTO_CANCEL removes the notification when the user taps it, and DEFAULT_SOUND adds
      // the system's default sound.
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
      notification.defaults |= Notification.DEFAULT_SOUND;

      Intent notificationIntent = new Intent(context, FantasyIsland_GooglePlay_SD_All_Cpp.class);
      // The request code is the notification's id, so FLAG_CANCEL_CURRENT replaces only the pending
      // intent of an earlier notification with the same id; every notification shown opens the game.
      notification.setLatestEventInfo(context, notificationTitle, notificationText,
          PendingIntent.getActivity(context.getApplicationContext(), id_int, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

      // Posting with id_int means a later alarm with the same id replaces the notification already
      // shown instead of adding a second one.
      nm.notify(id_int, notification);
    }
  }

}

//-------------------------------------------------------------------------------------------------
