/*
 * Shows three age-group cards and, on a tap, stores the chosen level in Hawk storage, logs the
 * choice with the user id from the launching intent, seeds shared game settings and moves on to
 * HomeScreen. onCreate binds the views, then wires the listeners and localizes the text. Each card
 * listener ends in NextStep, which also finishes this screen so that back does not return here.
 */
package com.belbetor.numberlearninggame.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.belbetor.numberlearninggame.Classes.FirebaseAnalyticsHelper;
import com.belbetor.numberlearninggame.FaNum;
import com.belbetor.numberlearninggame.R;

import java.util.Locale;

public class AgeSelectActivity extends Activity {

    TextView childrenTitle,childrenDescription,teenagersTitle,teenagersDescription,adultsTitle,adultsDescription;
    RelativeLayout childButton,teenButton,adultButton;
    String languageString;
    /**
     * Read from the "userId" intent extra in onCreate and sent with each age-range analytics
     * event.
     */
    private String android_id;
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 20000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        childButton=findViewById(R.id.child_card);
        teenButton=findViewById(R.id.teen_card);
        adultButton=findViewById(R.id.adult_card);

        childrenTitle=findViewById(R.id.child_title);
        teenagersTitle=findViewById(R.id.teen_title);
        adultsTitle=findViewById(R.id.adult_title);

        childrenDescription=findViewById(R.id.child_description);
        teenagersDescription=findViewById(R.id.teen_description);
        adultsDescription=findViewById(R.id.adult_description);

        // The launching intent must carry extras with a "userId" string. It is read once here and
        // reused by every card listener.
        Bundle extras = getIntent().getExtras();
        android_id = extras.getString("userId");

        setClickListeners();

        LanguageUpdateUI();

    }

    private void LanguageUpdateUI() {

        // Only the default locale's language decides the suffix. "en" gives "_en"; "fa", "ar" and
        // "ps" give "_fa"; any other language falls back to "_en". The result is always one of
        // these two values.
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

        // FaNum.convert turns ASCII digits into Persian digits only when the locale language is
        // fa, ar or ps; other locales see the string unchanged.
        childrenDescription.setText(FaNum.convert(getResources().getString(R.string.child_description)));
        teenagersDescription.setText(FaNum.convert(getResources().getString(R.string.teen_description)));
        adultsDescription.setText(FaNum.convert(getResources().getString(R.string.adult_description)));


        //Change Font
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setTextAppearance(int) exists only from API 23, so older devices keep the styles
            // from the layout. Otherwise "_en" picks the English styles and "_fa" the Persian
            // ones.
            if (languageString.equals("_en")) {
                //children
                childrenDescription.setTextAppearance(R.style.description_main_en);
                teenagersDescription.setTextAppearance(R.style.description_main_en);
                adultsDescription.setTextAppearance(R.style.description_main_en);

                childrenTitle.setTextAppearance(R.style.title_main_en);
                teenagersTitle.setTextAppearance(R.style.title_main_en);
                adultsTitle.setTextAppearance(R.style.title_main_en);

            } else {

                childrenDescription.setTextAppearance(R.style.description_main_fa);
                teenagersDescription.setTextAppearance(R.style.description_main_fa);
                adultsDescription.setTextAppearance(R.style.description_main_fa);

                childrenTitle.setTextAppearance(R.style.title_main_fa);
                teenagersTitle.setTextAppearance(R.style.title_main_fa);
                adultsTitle.setTextAppearance(R.style.title_main_fa);

            }

        }
    }

    private void setClickListeners() {

        childButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Level" is stored as a string: "1" for child, "2" for teen, "3" for adult.
                // HomeScreen's settings dialog switches on these exact values to pick its avatar.
                Hawk.put("Level","1");

                FirebaseAnalyticsHelper.AnalyticSelectedAgeRange("Child",android_id);

                NextStep();
            }
        });

        teenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Hawk.put("Level","2");

                FirebaseAnalyticsHelper.AnalyticSelectedAgeRange("Teen",android_id);

                NextStep();
            }
        });

        adultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Hawk.put("Level","3");

                FirebaseAnalyticsHelper.AnalyticSelectedAgeRange("Adult",android_id);

                NextStep();
            }
        });
    }

    /**
     * Every age choice resets "timeDifficulty" to "MEDIUM" and "Coin" to 100 before HomeScreen
     * reads them, so picking again overwrites any earlier coin total.
     */
    private void NextStep(){
        Hawk.put("timeDifficulty", "MEDIUM");
        Hawk.put("Coin",100);
        Intent i = new Intent(AgeSelectActivity.this, HomeScreen.class);
        startActivity(i);

        // Removes this screen from the back stack once HomeScreen has been launched.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
