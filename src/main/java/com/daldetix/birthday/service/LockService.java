/*
 * Runs as a started service that listens for the screen turning on or off for as long as it lives,
 * and on each such broadcast opens one of five lock-screen activities. The receiver is registered
 * in onCreate and removed in onDestroy. Which screen opens depends on an int under "type" in the
 * private "switch" preferences, which is read fresh at every broadcast.
 */
package com.daldetix.birthday.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.daldetix.birthday.ui.LockScreen2Activity;
import com.daldetix.birthday.ui.LockScreen3Activity;
import com.daldetix.birthday.ui.LockScreen4Activity;
import com.daldetix.birthday.ui.LockScreen5Activity;
import com.daldetix.birthday.ui.LockScreenActivity;

public class LockService extends Service {
  private   String TAG = getClass().getSimpleName() ;
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and runs only when started.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate() ;
        IntentFilter mScreenOnFilter = new IntentFilter() ;
        mScreenOnFilter.addAction(Intent.ACTION_SCREEN_OFF) ;
        mScreenOnFilter.addAction(Intent.ACTION_SCREEN_ON) ;
        // Both actions are in one filter, so an activity is launched on screen-off as well as on
        // screen-on; onDestroy must undo this registration.
        registerReceiver(mScreenActionReceiver,mScreenOnFilter) ;

    }

    @Override
    public void onDestroy() {
        super.onDestroy() ;
        unregisterReceiver(mScreenActionReceiver) ;
    }
    private BroadcastReceiver mScreenActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp =getSharedPreferences("switch",MODE_PRIVATE);
            // Read on every broadcast, so a changed setting applies at the next screen event
            // without restarting the service. Values 0 to 4 each pick one activity; the default
            // -1, or any other value, opens nothing.
            int type = sp.getInt("type",-1);
            if(type==0){
                Intent LockIntent = new Intent(LockService.this,LockScreenActivity.class);
                // The new-task flag is needed because the activity is started from a service
                // context rather than from an activity.
                LockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(LockIntent);
            }else if(type ==1){
                Intent LockIntent = new Intent(LockService.this,LockScreen2Activity.class);
                LockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(LockIntent);
            }else   if(type==2){
                Intent LockIntent = new Intent(LockService.this,LockScreen3Activity.class);
                LockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(LockIntent);
            }else if(type==3){
                Intent LockIntent = new Intent(LockService.this,LockScreen4Activity.class);
                LockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(LockIntent);
            }else if(type==4){
                Intent LockIntent = new Intent(LockService.this,LockScreen5Activity.class);
                LockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(LockIntent);
            }
        }

    };

}
