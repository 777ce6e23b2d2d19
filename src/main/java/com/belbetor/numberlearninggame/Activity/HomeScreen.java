/*
 * Shows the main menu: a coin total that counts up from zero over one second, the current planet
 * out of 15 taken from the stored step record, localized start and endless buttons, and a settings
 * dialog. All state lives in Hawk storage shared with other screens. "Coin", "stepState",
 * "isFirstTime", "Level", "isMute", "isMuteFx" and "timeDifficulty" are read here, and the dialog
 * writes the mute and difficulty keys. onCreate must run InitializeParameter before
 * SetOnClickListener, because the listeners attach to the views it binds. Background music runs in
 * a separate service that is started and stopped by intent.
 */
package com.belbetor.numberlearninggame.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Picasso;
import com.belbetor.numberlearninggame.BackgroundSoundService;
import com.belbetor.numberlearninggame.Classes.FirebaseAnalyticsHelper;
import com.belbetor.numberlearninggame.FaNum;
import com.belbetor.numberlearninggame.R;

import java.util.Locale;

public class HomeScreen extends AppCompatActivity {


    ImageView startButton,starBox,planetIcon,startEndlessButton;
    RelativeLayout scoreBox;
    ImageView about;
    /**
     * Set by UpdateLanguageUI to "_en" or "_fa". The start listener sends it to analytics together
     * with the raw locale language.
     */
    String languageString;
    TextView missionText;
    TextView coinText;

    /**
     * Rebuilt on each play or stop call. stopService matches by component, so a fresh intent still
     * stops the running service.
     */
    Intent intentMusicService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        InitializeParameter();

        SetOnClickListener();

    }

    private void SetOnClickListener() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                PlayButtonBeep(R.dimen.start_beep_sound);

                // Blocks a second tap from launching StepsActivity again while this activity is
                // finishing.
                startButton.setClickable(false);

                // The (Object) casts make String.valueOf(Object) apply, so an unset key is
                // reported as the text "null" instead of failing.
                FirebaseAnalyticsHelper.AnalyticSetting(String.valueOf((Object) Hawk.get("UID")),String.valueOf((Object) Hawk.get("isMute")),languageString,Locale.getDefault().getLanguage());


                Intent i = new Intent(HomeScreen.this, StepsActivity.class);
                startActivity(i);
                Log.e("StartAct", "onClick: test" );
                finish();
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If "Level" was never stored, runAlert gets null and its switch throws on it.
                runAlert(Hawk.get("Level"));
            }
        });


        startEndlessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeScreen.this, CalculateActivity.class);
                // Endless mode is opened with the step level passed as the string "14" in the
                // "stepLevel" extra.
                i.putExtra("stepLevel","14");
                startActivity(i);
                finish();

            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    private void InitializeParameter() {

        coinText=findViewById(R.id.scoreText);
        missionText=findViewById(R.id.planetText);
        planetIcon=findViewById(R.id.planet_icon);
        startButton=findViewById(R.id.start_button);
        startEndlessButton=findViewById(R.id.start_endless_button);
        starBox=findViewById(R.id.stars);
        scoreBox=findViewById(R.id.score_box);

        about=findViewById(R.id.about);
        startButton.setEnabled(true);

        //get coin
        int coin=Hawk.get("Coin",100);

        // A one-second timer ticking every 10 ms animates the coin label from 0 up to the stored
        // value, which defaults to 100 when no "Coin" key exists.
        CountDownTimer cnt = new CountDownTimer(1000,10) {
            @Override
            public void onTick(long l) {

                // Progress is elapsed time over total time. With coin 100 and 750 ms left,
                // (1000-750)*100/1000 = 25. The product is computed as a long before the cast.
                // Ticks do not land exactly on zero, so onFinish sets the exact final value.
                int currentCoin=(int) ((1000-l)*coin/1000);
                Log.d("timer1", "onTick: coin" + coin +"   total: 1000 milF:" + l +"   current:" + currentCoin);
                coinText.setText(FaNum.convert(String.valueOf(currentCoin)));
            }

            @Override
            public void onFinish() {
                coinText.setText(FaNum.convert(String.valueOf(coin)));
            }
        };
        cnt.start();


        int currentPlanet=GetCurrentPlanet();
        // The planet index is zero-based, so index 0 shows "1 / 15"; FaNum localizes the digits.
        missionText.setText(FaNum.convert(String.valueOf(currentPlanet+1)+" / 15"));

        // Planet drawables are looked up by name, e.g. index 3 loads "planet3".
        int imageId = this.getResources().getIdentifier("planet"+currentPlanet, "drawable", this.getPackageName());
        Picasso.get()
                .load(imageId)
                .into(planetIcon);

        // Until "isFirstTime" is stored as false, it defaults to true and the score box stays
        // hidden.
        boolean isFirstTime= Hawk.get("isFirstTime",true);

        if (isFirstTime){
            scoreBox.setVisibility(View.INVISIBLE);
        }
        else{
            scoreBox.setVisibility(View.VISIBLE);
        }


        UpdateLanguageUI();

        // Music starts only when "isMute" has been stored and is false. A fresh install with no
        // such key stays silent here until the dialog's mute toggle writes it.
        if (Hawk.contains("isMute") && (boolean)Hawk.get("isMute")==false){
            PlayBackgroundSound();
        }


    }

    private int GetCurrentPlanet() {
        // The first "0" in the step record marks the current planet. The default 15-character
        // record "044444444444444" yields index 0. With no "0" present, indexOf returns -1.
        String stepRecord= Hawk.get("stepState", "044444444444444");
        return stepRecord.indexOf("0");
    }


    private void UpdateLanguageUI() {

        languageString= Locale.getDefault().getLanguage();
        if (languageString.equals("en") || languageString.equals("fa") ){
            languageString="_"+ languageString;
        }
        else if (languageString.equals("ar") || languageString.equals("ps")){
            languageString="_fa";
        }
        else {
            languageString="_en";
        }

        // The start and endless images are chosen by suffix, e.g. "icon_start_fa" for a Persian
        // locale. getIdentifier returns 0 when no drawable has that name.
        int imageId = this.getResources().getIdentifier("icon_start"+languageString, "drawable", this.getPackageName());
        Picasso.get()
                .load(imageId)
                .into(startButton);

        imageId = this.getResources().getIdentifier("icon_endless"+languageString, "drawable", this.getPackageName());
        Picasso.get()
                .load(imageId)
                .into(startEndlessButton);

        //Change Font
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setTextAppearance(int) needs API 23, so older devices keep the layout's text styles.
            if (languageString.equals("_en")) {
                coinText.setTextAppearance(R.style.title_home_en);
                missionText.setTextAppearance(R.style.title_home_en);

            } else {
                coinText.setTextAppearance(R.style.title_home_fa);
                missionText.setTextAppearance(R.style.title_home_fa);

            }

        }


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // The star box is sized to 2/11 of the screen height, e.g. 2200 px gives 400 px. This runs
        // from onCreate, before the first layout pass, so the new height is used when the view is
        // first measured.
        int boxHeight=(int)(height*(2.0 / 11));
        starBox.getLayoutParams().height =boxHeight;



    }


    /**
     * Starting an already running service delivers another onStartCommand rather than creating a
     * second instance.
     */
    public void PlayBackgroundSound(){
        intentMusicService=new Intent(HomeScreen.this, BackgroundSoundService.class);
        startService(intentMusicService);
    }
    public void StopBackgroundSound(){
        intentMusicService=new Intent(HomeScreen.this, BackgroundSoundService.class);
        stopService(intentMusicService);
    }

    /**
     * Muted FX still beeps, only quieter and shorter (volume 10, 100 ms) than unmuted (volume 90,
     * 200 ms). The argument is a dimen resource whose value is the ToneGenerator tone type; each
     * generator is released when its tone ends.
     */
    private void PlayButtonBeep(int resourceId){


        // Any exception in this block, such as an unknown resource id, is caught and the beep is
        // simply skipped.
        try{
            // getDimension returns a float scaled by the dimen's unit, and the cast truncates it
            // to the int tone type.
            int toneType = (int) getResources().getDimension(resourceId);
            if (Hawk.get("isMuteFx",false)){
                final ToneGenerator tg = new ToneGenerator(android.media.AudioManager.STREAM_MUSIC, 10);
                tg.startTone(toneType, 100);
                // The generator is released after the tone's own duration, so it is not freed
                // mid-tone and does not hold the audio resource afterwards.
                new Handler().postDelayed(tg::release, 100);
            }
            else{
                final ToneGenerator tg = new ToneGenerator(android.media.AudioManager.STREAM_MUSIC, 90);
                tg.startTone(toneType,200);
                new Handler().postDelayed(tg::release, 200);
            }


        }
        catch (Exception e){
            
        }
    }
    /**
     * Settings dialog; level selects the avatar image by the "Level" values "1"/"2"/"3", and any
     * other value keeps the adult image.
     */
    private void runAlert(String level) {
        View customView = getLayoutInflater().inflate(R.layout.setting_dialog,null);
        final ImageView soundMuteButton = customView.findViewById(R.id.mute_icon);
        final ImageView fxMuteButton = customView.findViewById(R.id.mute_fx_icon);
        final ImageView aboutIcon = customView.findViewById(R.id.about);
        final Button difficultyButton = customView.findViewById(R.id.difficulty_button);
        final Button cancelButton = customView.findViewById(R.id.firstButton);
        final ImageView imageView = customView.findViewById(R.id.monster_icon);

        // The adult image is the default. The switch replaces it only for "1" or "2"; "3" sets the
        // same adult image.
        int imageId = this.getResources().getIdentifier("mainactivity_adult_img", "drawable", this.getPackageName());

        switch (level){
            case "1"://child
                imageId = this.getResources().getIdentifier("mainactivity_child_img", "drawable", this.getPackageName());
                break;
            case "2"://teen
                imageId = this.getResources().getIdentifier("mainactivity_teen_img", "drawable", this.getPackageName());
                break;
            case "3"://adult
                imageId = this.getResources().getIdentifier("mainactivity_adult_img", "drawable", this.getPackageName());
                break;
        }

        Picasso.get()
                .load(imageId)
                .into(imageView);



        // Icons are set only when the key exists; otherwise the layout's own icon stays. When
        // music is on, opening the dialog starts the service again, which just calls start on the
        // already looping player.
        if (Hawk.contains("isMute")){

            if ((boolean)Hawk.get("isMute")){
                imageId = this.getResources().getIdentifier("ic_mute", "drawable", this.getPackageName());
            }
            else{
                imageId = this.getResources().getIdentifier("ic_unmute", "drawable", this.getPackageName());

                PlayBackgroundSound();
            }

            Picasso.get()
                    .load(imageId)
                    .into(soundMuteButton);
        }


        if (Hawk.contains("isMuteFx")){
            if ((boolean) Hawk.get("isMuteFx")){
                imageId = this.getResources().getIdentifier("ic_fx_mute", "drawable", this.getPackageName());
            }
            else{
                imageId = this.getResources().getIdentifier("ic_fx_unmute", "drawable", this.getPackageName());
            }

            Picasso.get()
                    .load(imageId)
                    .into(fxMuteButton);
        }


        // Shows the stored difficulty, or "MEDIUM" when none is stored. From then on the button
        // text drives the cycle below.
        difficultyButton.setText(Hawk.get("timeDifficulty","MEDIUM"));


        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setView(customView);

        AlertDialog dialog = builder.create();
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        soundMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Background music
                PlayButtonBeep(R.dimen.mute_beep_sound);

                int imageId=0;
                // The toggle reads the stored flag rather than the icon and treats a missing key
                // as unmuted, so the first tap mutes and stops the music.
                if (Hawk.get("isMute",false)) {
                    imageId = getResources().getIdentifier("ic_unmute", "drawable", getPackageName());
                    Picasso.get()
                            .load(imageId)
                            .into(soundMuteButton);
                    Hawk.put("isMute",false);

                    PlayBackgroundSound();
                }
                else {
                    imageId = getResources().getIdentifier("ic_mute", "drawable", getPackageName());
                    Picasso.get()
                            .load(imageId)
                            .into(soundMuteButton);
                    Hawk.put("isMute",true);

                    StopBackgroundSound();

                }
            }
        });

        fxMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Button sound
                PlayButtonBeep(R.dimen.fxMute_beep_sound);

                int imageId=0;
                // Same toggle for button sounds. PlayButtonBeep checks this flag on each call, so
                // the beep for this tap still uses the old setting and the next one uses the new
                // one.
                if (Hawk.get("isMuteFx",false)) {
                    imageId = getResources().getIdentifier("ic_fx_unmute", "drawable", getPackageName());
                    Picasso.get()
                            .load(imageId)
                            .into(fxMuteButton);
                    Hawk.put("isMuteFx",false);
                }
                else {
                    imageId = getResources().getIdentifier("ic_fx_mute", "drawable", getPackageName());
                    Picasso.get()
                            .load(imageId)
                            .into(fxMuteButton);
                    Hawk.put("isMuteFx",true);


                }
            }
        });

        difficultyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayButtonBeep(70);

                // Difficulty cycles EASY, MEDIUM, HARD and back to EASY; any text that is not EASY
                // or MEDIUM goes to EASY. The label and the stored "timeDifficulty" are changed
                // together.
                if (difficultyButton.getText().equals("EASY")){
                    Hawk.put("timeDifficulty","MEDIUM");
                    difficultyButton.setText("MEDIUM");
                }
                else if(difficultyButton.getText().equals("MEDIUM")){
                    Hawk.put("timeDifficulty","HARD");
                    difficultyButton.setText("HARD");
                }
                else{
                    difficultyButton.setText("EASY");
                    Hawk.put("timeDifficulty","EASY");
                }
            }
        });


        aboutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayButtonBeep(60);
                String url ="http://www.appstudio.example/privacy-policy/";
                // Opens the privacy-policy page in whichever app handles ACTION_VIEW for web
                // addresses.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayButtonBeep(40);

                // Dismissing only closes the dialog, because each setting was already saved by its
                // own tap.
                dialog.dismiss();
            }
        });

    }

}
