/*
 * Logs game analytics events. Each static method puts its string arguments into a Bundle under
 * fixed parameter keys and sends the bundle with an event name through G.mFirebaseAnalytics. The
 * constants give those event names and keys, so changing one changes what is reported. Every value
 * is passed as a String, so callers convert numbers and flags first. G.mFirebaseAnalytics must be
 * non-null before any method here runs.
 */
package com.belbetor.numberlearninggame.Classes;

import android.os.Bundle;

import com.belbetor.numberlearninggame.G;

public class FirebaseAnalyticsHelper {
    //event_name
    private static final String AGE_SELECTED = "age_selected";
    /**
     * This is only a prefix; AnalyticSelectedStep appends the step level to it to form the event
     * name.
     */
    private static final String STEP = "step_";
    private static final String ANSWER_TIME = "answer_time";
    private static final String GAME_OVER = "game_over";
    private static final String CONTINUE_GAME = "continue_game";
    private static final String PAY_COIN = "pay_coin";
    private static final String SETTING_PARAMETER = "setting_parameters";
    //event_parameter
    private static final String AGE_RANGE = "age_range";
    private static final String USER_ID = "user_id";
    private static final String STAR_STATE = "star_state";
    private static final String SCORE = "current_score";
    private static final String HIGHEST_SCORE = "highest_score";
    private static final String COIN = "current_coin";
    private static final String SELECTED_LANGUAGE = "selected_language";
    private static final String ORIGINAL_LANGUAGE = "original_language";
    private static final String IS_MUTE = "is_mute";
    private static final String FIRST_NUM = "first_num";
    private static final String SECOND_NUM = "second_num";
    private static final String QUESTION_LEVEL = "question_level";
    private static final String PERCENT = "timer_progress_percent";
    private static final String ENOUGH = "is_enough";

    public static void AnalyticSelectedAgeRange(String ageRange, String userId){
        Bundle bundle = new Bundle();
        bundle.putString(AGE_RANGE, ageRange);
        bundle.putString(USER_ID, userId);
        G.mFirebaseAnalytics.logEvent(AGE_SELECTED, bundle);
    }

    public static void AnalyticSelectedStep(String ageRange, String userId, String starLevel, String starState){
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userId);
        bundle.putString(AGE_RANGE, ageRange);
        bundle.putString(STAR_STATE, starState);
        // The event name changes with each step; for example, starLevel "3" logs step_3. starLevel
        // itself is not added as a parameter.
        G.mFirebaseAnalytics.logEvent(STEP + starLevel, bundle);
    }

    public static void AnalyticCalculateAnswerTime(String ageRange, String userId, String number1, String number2, String questionLevel, String percent){
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userId);
        bundle.putString(AGE_RANGE, ageRange);
        bundle.putString(FIRST_NUM, number1);
        bundle.putString(SECOND_NUM, number2);
        bundle.putString(QUESTION_LEVEL, questionLevel);
        // The timer percentage goes under the timer_progress_percent key.
        bundle.putString(PERCENT, percent);
        G.mFirebaseAnalytics.logEvent(ANSWER_TIME, bundle);
    }

    public static void AnalyticGameOver(String userId, String level, String score, String highestScore){
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userId);
        bundle.putString(QUESTION_LEVEL, level);
        bundle.putString(SCORE, score);
        bundle.putString(HIGHEST_SCORE, highestScore);
        G.mFirebaseAnalytics.logEvent(GAME_OVER, bundle);
    }

    public static void AnalyticContinueDialog(String userId, String score, String coin, String isEnough){
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userId);
        bundle.putString(SCORE, score);
        bundle.putString(COIN, coin);
        bundle.putString(ENOUGH, isEnough);
        G.mFirebaseAnalytics.logEvent(CONTINUE_GAME, bundle);
    }

    /**
     * Sends the pay_coin event with the user id, score and coin parameters.
     */
    public static void AnalyticCoinNotPay(String userId, String score, String coin){
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userId);
        bundle.putString(SCORE, score);
        bundle.putString(COIN, coin);
        G.mFirebaseAnalytics.logEvent(PAY_COIN, bundle);
    }

    /**
     * isMute goes under is_mute, and the two languages under selected_language and
     * original_language.
     */
    public static void AnalyticSetting(String userId, String isMute, String language, String originalLanguage){
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userId);
        bundle.putString(IS_MUTE, isMute);
        bundle.putString(SELECTED_LANGUAGE, language);
        bundle.putString(ORIGINAL_LANGUAGE, originalLanguage);
        G.mFirebaseAnalytics.logEvent(SETTING_PARAMETER, bundle);
    }

    /**
     * Sets a user property rather than logging an event, using Constant.MARKET_TYPE as the value.
     */
    public static void AnalyticSetUserProperty() {
        G.mFirebaseAnalytics.setUserProperty("market", Constant.MARKET_TYPE);
    }


}
