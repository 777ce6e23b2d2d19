/*
 * Shows a fading splash screen, then after a random wait of two to four seconds opens either the
 * age selection screen or the home screen. onCreate starts the fade-in and launches
 * AsyncTaskRunner. Its background step sets up Hawk storage, reads or seeds the first-run flags
 * and sleeps, and sets isFirstTime and, on a first run, android_id. onPostExecute then reads those
 * fields on the main thread to build the next Intent, start it and finish this activity.
 */
package com.belbetor.numberlearninggame.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.orhanobut.hawk.Hawk;
import com.belbetor.numberlearninggame.R;

import java.util.Random;

public class SplashScreenActivity extends Activity {
    ImageView header, footer;
    Intent goToNext;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs only after the
     * background step returns.
     */
    boolean isFirstTime;
    private String android_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        header = findViewById(R.id.splash_header);
        footer = findViewById(R.id.splash_footer);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        header.startAnimation(animation);
        footer.startAnimation(animation);

        Random rnd = new Random();
        // nextInt(3) gives 0 to 2, so randomSeconds is 2, 3 or 4. It is passed as 200 to 400, and
        // doInBackground multiplies it by 10, for a sleep of 2000 to 4000 ms.
        int randomSeconds = rnd.nextInt(3)+2;

        new AsyncTaskRunner().execute(String.valueOf(randomSeconds * 100));
    }
    /**
     * Only builds the Intent into goToNext; onPostExecute starts it. android_id is assigned only
     * in the first-run branch of doInBackground, and that is the branch that leads here.
     */
    private void SelectAge(){
        Log.e("TAG_first", " go age");
        goToNext = new Intent(SplashScreenActivity.this, AgeSelectActivity.class);
        goToNext.putExtra("userId",android_id);
    }
    private void HomeScreen(){
        Log.e("TAG_first", "doInBackground: is first: " + "go home");
        goToNext = new Intent(SplashScreenActivity.this,HomeScreen.class);
    }
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        private String resp;

        @Override
        protected String doInBackground(String... params) {
            publishProgress("Sleeping..."); // Calls onProgressUpdate()
            // Hawk is built before the first get or put in this task.
            Hawk.init(SplashScreenActivity.this).build();
            // A missing key counts as a first run.
            boolean is_first = Hawk.get("isFirstTime",true);
            Log.e("TAG_first", "doInBackground: is first: " + is_first);
            if (!is_first){
                isFirstTime=false;

                Log.e("TAG_first", "doInBackground: is first: " + is_first);
            }else {
                // First run: store the default flags and the device ANDROID_ID under UID, with
                // fixed text in its place if the lookup throws.
                Hawk.put("isFirstTime",true);
                Hawk.put("isMute",false);
                try {
                    android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ex) {
                    android_id="NOT_FIND, EXEPTION";
                }
                Hawk.put("UID",android_id);
                isFirstTime=true;
            }
            try {
                // A parse failure is caught by the generic catch, which skips the sleep;
                // onPostExecute still runs and moves on.
                int time = Integer.parseInt(params[0]);
                // Sleeping for given time period
                Thread.sleep(time*10);
                resp = "Slept for " + params[0] + " seconds";
            } catch (InterruptedException e) {
                e.printStackTrace();
                resp = e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                resp = e.getMessage();
            }
            return resp;
        }


        @Override
        protected void onPreExecute() {
            Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        }


        @Override
        protected void onPostExecute(String result) {

            // finish removes the splash, so pressing back from the next screen does not return
            // here.
            if (isFirstTime){
                SelectAge();
            }else {
                HomeScreen();
            }
            startActivity(goToNext);
            SplashScreenActivity.this.finish();
        }


        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
        }
    }

}
