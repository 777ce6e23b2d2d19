/*
 * Plays one looping music track while started. The player is built once in onCreate, started on
 * each start request, and stopped and released in onDestroy when HomeScreen calls stopService. On
 * start it also shows a credit toast while "isFirstTime" is true.
 */
package com.belbetor.numberlearninggame;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

public class BackgroundSoundService extends Service
{
    MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer=MediaPlayer.create(this, R.raw.bg_sound_feels_good);
        mediaPlayer.setLooping(true); // Set looping
        mediaPlayer.setVolume(0.70f,0.70f);
    }

    @Override
    public void onStart(Intent intent, int startid) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("BackgroundSoundService", "onStartCommand");
        mediaPlayer.start();
        try {
            // Hawk.get can return null for an unset key. Unboxing that null throws, and the catch
            // then skips the toast.
            if (Hawk.<Boolean>get("isFirstTime")){
                Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.backgoround_music_owner),Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception x){

        }

        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // music resumes only when a screen starts it again.
        return START_NOT_STICKY;
    }

    public void onStopCommand(){
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    @Override
    public void onDestroy() {
        Log.e("BackgroundSoundService", "onDestroy");
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    @Override
    public void onLowMemory() {
    }
}
