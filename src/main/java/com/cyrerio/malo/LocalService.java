package com.cyrerio.malo;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

//-------------------------------------------------------------------------------------------------

/**
 * The local service that LocalNotificationWrapper binds, so that the game's process keeps running
 * for its notifications.
 */
public class LocalService extends Service {

  // --- Binder ---

  public class LocalBinder extends Binder {
    /**
     * Package-private: a client bound in the same process casts the binder and gets the service
     * object itself.
     */
    LocalService getService() {
      return LocalService.this;
    }
  }

  private final IBinder mBinder = new LocalBinder();

  // --- Callback-Methoden ---

  @Override
  public IBinder onBind(Intent intent) {
    // Every bind gets the same binder instance.
    return mBinder;
  }

}

//-------------------------------------------------------------------------------------------------
