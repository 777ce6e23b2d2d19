/*
 * Runs one timed arithmetic round: it shows two operands as digit images with an operator sign,
 * reads the answer from a digit keypad or the speech recognizer, and times each question with a
 * CountDownTimer drawn on a Lottie progress bar. Step rounds take their questions from a queue
 * built from the raw steps table, while step "14" is endless and picks questions at random within
 * score bands. A correct answer adds the question's points to score and coins, clears the board
 * and asks NextQuestion for the next one. A time-out opens a dialog that can spend coins to
 * restart the countdown, and emptying a step's queue stores a star rating in the saved step-state
 * string.
 */
package com.belbetor.numberlearninggame.Activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Picasso;
import com.belbetor.numberlearninggame.Classes.FirebaseAnalyticsHelper;
import com.belbetor.numberlearninggame.FaNum;
import com.belbetor.numberlearninggame.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CalculateActivity extends AppCompatActivity {
    /**
     * Request code for the speech recognizer launched by the mic button; onActivityResult matches
     * on it.
     */
    public static final int RecognizeResult = 1;
    /**
     * Image views on the keypad keys, each loaded with the language-specific digit drawable
     * "num<i><languageString>" in InitializeParameters; the clickable containers are num0..num9.
     */
    ImageView buttonNumber0, buttonNumber1, buttonNumber2, buttonNumber3, buttonNumber4, buttonNumber5, buttonNumber6,
            buttonNumber7, buttonNumber8, buttonNumber9;
    TextView scoreCoin;
    /**
     * num0..num9 are the clickable keypad keys, each forwarding its digit to checkResultState;
     * eraser clears the typed answer and micIcon starts speech input.
     */
    RelativeLayout num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, eraser, micIcon,separateLine;
    RelativeLayout mainBoard;
    /**
     * Answer digit slots filled left to right; a slot that is GONE counts as free, so at most five
     * typed digits are shown.
     */
    ImageView result1, result2, result3, result4, result5;

    ImageView questionMark, operationMark;
    /**
     * Slots for the first operand's digits, left to right; showQuestion fills only as many as the
     * number has digits.
     */
    ImageView firstLine1, firstLine2, firstLine3, firstLine4, firstLine5;
    /**
     * Slots for the second operand's digits, filled the same way as the first line.
     */
    ImageView secondLine1, secondLine2, secondLine3, secondLine4, secondLine5;
    LinearLayout thirdLine;
    /**
     * The single active countdown; SetTimer replaces it for every question, and the pay-coin
     * dialog calls start() on it again to replay the missed question's time.
     */
    CountDownTimer Timer;
    LottieAnimationView animationTimerView;
    /**
     * languageString is the drawable-name suffix, "_en" or "_fa"; stepLevel is the step number
     * from the intent extra, kept as a string, where "14" means endless mode.
     */
    String languageString, stepLevel;
    String UID;
    String ageDifficulty;
    /**
     * Details of the question on screen: operands as strings and a level such as "2*" for the
     * game-over analytics event; currentPercent is the percent of time left at the last timer
     * tick, read by checkAnswer.
     */
    String currentFirstNum, currentSecondNum, currentQuestionLevel, currentPercent;
    /**
     * Sum and count of the time-left percentages at each correct answer; StepQuestionMaker
     * averages them into the step's star rating.
     */
    double speedAvgSum;
    int speedAvgCount = 0;
    /**
     * Points earned in this round; questionScore, set by showQuestion, is what the current
     * question is worth.
     */
    int score;
    /**
     * Digits entered so far for the current question, compared as a string with resultNum.
     */
    String userAnswer;
    /**
     * questionCount is the step queue's length at load, shown as the total; currentQuestionNumber
     * counts questions shown so far.
     */
    int questionCount, currentQuestionNumber;
    int questionScore;
    /**
     * The ticking sound that loops while a question is open; endTimeSound below uses the same raw
     * resource.
     */
    private final int normalSound = R.raw.ticking2;
    private final int endTimeSound = R.raw.ticking2;
    private final int timesUpSound = R.raw.game_over;
    private final int correctAnswerSound = R.raw.correct_answer;
    private final int MY_PERMISSIONS_RECORD_AUDIO = 2;
    /**
     * StopTimer is set by CorrectAnswer so the next SetTimer cancels the running countdown first;
     * isRunDialog keeps a second times-up or complete dialog from opening.
     */
    public boolean StopTimer, isRunDialog;
    /**
     * Expected answer of the question on screen, set by showQuestion.
     */
    int resultNum;
    /**
     * Coin balance, loaded from the Hawk key "Coin" and written back whenever it changes.
     */
    int coin;
    /**
     * Price in coins of continuing after a time-out.
     */
    int coinToContinue;
    int rewardCoin;
    /**
     * mpCorrectAnswer only plays the correct-answer chime; mpBackgroundSound is shared by the
     * ticking, end-time and times-up sounds, so starting one of them replaces the one playing.
     */
    private MediaPlayer mpCorrectAnswer, mpBackgroundSound;
    /**
     * Set by the first back press and cleared by a Handler 2000 ms later; a second press inside
     * that window leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * One row of a table: an operator and a digit count. In stepInstructionList it is a question
     * still to be asked; in timeSpeedInstructionList it also carries timeSpeed, the countdown
     * length in milliseconds for that kind of question.
     */
    class InstructionClass {
        char op;
        int level;
        int timeSpeed;

        /**
         * Used for step queue entries, which need no time; timeSpeed stays 0.
         */
        InstructionClass(char op, int level) {
            this.op = op;
            this.level = level;
        }

        /**
         * Used for rows of the speed table, where timeSpeed comes from the column picked by the
         * timeDifficulty setting.
         */
        InstructionClass(char op, int level, int timeSpeed) {
            this.op = op;
            this.level = level;
            this.timeSpeed = timeSpeed;
        }

        /**
         * Asks makeQuestion for a question of this entry's operator and digit count; makeQuestion
         * shows it and, through showQuestion, starts its countdown.
         */
        public void ExecuteInstruction() {
            Log.e("TAG_ins", "\tmake Q op:" + op + " lev:" + level);

            makeQuestion(op, level);
        }

        /**
         * When this row matches the operator and digit count, it starts the question's countdown
         * with this row's time and returns true so selectTimeSpeed stops scanning; a row that does
         * not match starts nothing.
         */
        public boolean isExistSetTimer(char op, int level) {
            if(this.op==op&&this.level==level){
                SetTimer(timeSpeed,false);
                return true;
            }
            return false;
        }

    }

    /**
     * Back needs two presses within 2000 ms; the first only shows a toast and arms
     * doubleBackToExitPressedOnce.
     */
    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            Timer.cancel();

            // The try also absorbs the case where no background player exists, such as when
            // effects are muted and playNormalSound never created one.
            try {
                if (mpBackgroundSound.isPlaying()) {
                    mpBackgroundSound.stop();
                    mpBackgroundSound.release();
                }
                mpBackgroundSound.release();
            } catch (Exception e) {
            }
            // Leaves for HomeScreen and finishes this screen so it is not left underneath.
            startActivity(new Intent(this, HomeScreen.class));
            finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.press_back_button), Toast.LENGTH_SHORT).show();

        // The Handler is bound to the main thread's looper, so the flag is cleared on the UI
        // thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate);
        // The order matters. InitializeParameters loads views, layout and both instruction lists.
        // ResetParameter hides the board. SetTimer(3000, true) plays the loading animation, and
        // its onFinish calls CorrectAnswer, which asks for the first question.
        InitializeParameters();
        ResetParameter(false);
        SetTimer(3000, true);
        // Key listeners are attached after the loading countdown has started; the first question
        // appears only when that countdown finishes.
        SetOnClick();


    }

    /**
     * Stops and releases the shared background player and drops the reference, so onResume's
     * playNormalSound creates a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (mpBackgroundSound.isPlaying()) {
                mpBackgroundSound.stop();

            }
            mpBackgroundSound.release();
            mpBackgroundSound = null;
        } catch (Exception e) {

        }
    }




    @Override
    protected void onResume() {
        super.onResume();

        try {
            // onResume also runs right after onCreate, so this starts the ticking loop at launch
            // and after every return from onPause.
            playNormalSound();
        } catch (Exception e) {

        }
    }
    /**
     * Questions still to ask in this step, one entry per question, consumed from the front by
     * StepQuestionMaker; once it is empty the step is complete.
     */
    private List<InstructionClass> stepInstructionList=new ArrayList<>();
    /**
     * Countdown lengths for this age level, looked up by operator and digit count in
     * selectTimeSpeed.
     */
    private List<InstructionClass> timeSpeedInstructionList=new ArrayList<>();

    private void InitializeParameters() {
        // Maps the device language to a digit image set: "en" and "fa" keep their own, "ar" and
        // "ps" use the "_fa" images, and any other language, for example "de", falls back to
        // "_en".
        languageString = Locale.getDefault().getLanguage();
        if (languageString.equals("en") || languageString.equals("fa"))
            languageString = "_" + languageString;
        else if (languageString.equals("ar") || languageString.equals("ps"))
            languageString = "_fa";
        else
            languageString = "_en";

        UID = Hawk.get("UID");
        // The screen must be started with extras holding "stepLevel"; getExtras() returns null
        // when the intent has no extras at all.
        stepLevel = getIntent().getExtras().getString("stepLevel");
        Hawk.get("highScore", 0);
        score = 0;
        questionScore = 0;
        coinToContinue = 100;
        rewardCoin = 100;
        questionCount = 0;
        currentQuestionNumber = 0;
        isRunDialog = false;
        userAnswer = "";


        num0 = findViewById(R.id.butt0);
        num1 = findViewById(R.id.butt1);
        num2 = findViewById(R.id.butt2);
        num3 = findViewById(R.id.butt3);
        num4 = findViewById(R.id.butt4);
        num5 = findViewById(R.id.butt5);
        num6 = findViewById(R.id.butt6);
        num7 = findViewById(R.id.butt7);
        num8 = findViewById(R.id.butt8);
        num9 = findViewById(R.id.butt9);
        mainBoard = findViewById(R.id.mainboard);
        eraser = findViewById(R.id.buttEraser);
        micIcon = findViewById(R.id.buttMic);
        questionMark = findViewById(R.id.questionMark);
        operationMark = findViewById(R.id.opration);
        thirdLine = findViewById(R.id.result);
        separateLine = findViewById(R.id.seprateLine);

        result1 = findViewById(R.id.result1);
        result2 = findViewById(R.id.result2);
        result3 = findViewById(R.id.result3);
        result4 = findViewById(R.id.result4);
        result5 = findViewById(R.id.result5);

        firstLine1 = findViewById(R.id.firstLine1);
        firstLine2 = findViewById(R.id.firstLine2);
        firstLine3 = findViewById(R.id.firstLine3);
        firstLine4 = findViewById(R.id.firstLine4);
        firstLine5 = findViewById(R.id.firstLine5);

        secondLine1 = findViewById(R.id.secondLine1);
        secondLine2 = findViewById(R.id.secondLine2);
        secondLine3 = findViewById(R.id.secondLine3);
        secondLine4 = findViewById(R.id.secondLine4);
        secondLine5 = findViewById(R.id.secondLine5);

        buttonNumber0 = findViewById(R.id.pic_button_num0);
        buttonNumber1 = findViewById(R.id.pic_button_num1);
        buttonNumber2 = findViewById(R.id.pic_button_num2);
        buttonNumber3 = findViewById(R.id.pic_button_num3);
        buttonNumber4 = findViewById(R.id.pic_button_num4);
        buttonNumber5 = findViewById(R.id.pic_button_num5);
        buttonNumber6 = findViewById(R.id.pic_button_num6);
        buttonNumber7 = findViewById(R.id.pic_button_num7);
        buttonNumber8 = findViewById(R.id.pic_button_num8);
        buttonNumber9 = findViewById(R.id.pic_button_num9);
        scoreCoin = findViewById(R.id.score);


        ImageView numberViews[] = {buttonNumber0, buttonNumber1, buttonNumber2, buttonNumber3, buttonNumber4, buttonNumber5, buttonNumber6, buttonNumber7, buttonNumber8, buttonNumber9};
        for (int i = 0; i < numberViews.length; i++) {
            // Builds a drawable name such as "num3_fa"; getIdentifier returns 0 when no drawable
            // has that name.
            int resID = getResources().getIdentifier("num" + i + languageString, "drawable", getPackageName());
            Picasso.get().load(resID).into(numberViews[i]);
        }
        // The board starts empty; SetTimer's delayed finish reveals the question mark, sign, line
        // and eraser.
        result1.setVisibility(View.GONE);
        result2.setVisibility(View.GONE);
        result3.setVisibility(View.GONE);
        result4.setVisibility(View.GONE);
        result5.setVisibility(View.GONE);
        questionMark.setVisibility(View.INVISIBLE);
        operationMark.setVisibility(View.INVISIBLE);
        separateLine.setVisibility(View.INVISIBLE);
        eraser.setVisibility(View.INVISIBLE);

        // animationTimerView must be found before updateUI below, which resizes it.
        animationTimerView = findViewById(R.id.animationTimerView);
        animationTimerView.setAnimation(R.raw.timer);
        coin = 0;
        StopTimer = false;
        coin = Hawk.get("Coin", 0);
        scoreCoin.setText(FaNum.convert(String.valueOf(coin)));
        // Age level string from Hawk: matched against the first column of both tables, parsed as
        // an Integer in step mode, and expected to be "1", "2" or "3" in endless mode.
        ageDifficulty= Hawk.get("Level");


        updateUI();

        // setTextAppearance(int) on a TextView is only available from API 23; older devices keep
        // the style set in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (languageString.equals("_en")) {
                scoreCoin.setTextAppearance(R.style.coin_calculate_en);
            } else {
                scoreCoin.setTextAppearance(R.style.coin_calculate_fa);
            }

        }

        // Both tables need ageDifficulty and stepLevel, so these reads stay after the fields above
        // are set.
        ReadStepInstruction();
        ReadTimeSpeed();





    }

    /**
     * Fills the step queue from the raw steps table. Columns are: age level, step, operator, digit
     * count and repeat count. Each matching row adds as many identical entries as its count, in
     * file order, so a row "1, 2, +, 1, 5" for age 1 and step 2 queues five one-digit additions.
     */
    private void ReadStepInstruction() {


        // The saved step state is read here only to send it with the step-selection analytics
        // event.
        String stepState=Hawk.get("stepState","044444444444444");
        FirebaseAnalyticsHelper.AnalyticSelectedStep(ageDifficulty, UID, stepLevel,stepState);
        String allSteps = this.readStepTxt();
        // Rows are split on "\r\n", so the resource must use CRLF line endings; a file with bare
        // "\n" endings would be read as one long row.
        for (String line : allSteps.split("\r\n")) {

            Log.e("TAG_ins", "\t##:" + line);
            String[] result = line.split("\t");

            // Short-circuit evaluation means the step column is only read on rows whose first
            // column matches the age level.
            if (result[0].equals(ageDifficulty) && result[1].equals(stepLevel)) {
                int count = Integer.valueOf(result[4]);
                Log.e("TAG_ins","\t\tcount )"+count);
                Log.e("TAG_ins","\tcount )"+line);
                for (int i = 0; i < count; i++) {
                    InstructionClass instruction = new InstructionClass(result[2].charAt(0), Integer.valueOf(result[3]));
                    Log.e("TAG_ins", "\t\t\tReadStepInstruction: op:("+result[2].charAt(0)+")  lev:" + Integer.valueOf(result[3]));
                    stepInstructionList.add(instruction);
                }
            }
        }
        // The total shown as "n / total" in the score text; in endless mode no row matches step
        // "14"… the count is whatever the table holds for that step.
        questionCount=stepInstructionList.size();
    }

    /**
     * Fills the speed table for the current age level, taking one countdown column per the
     * "timeDifficulty" setting: EASY reads column 5, MEDIUM column 4 and HARD column 3. Any other
     * stored value keeps column 4. Every row for the age level is kept whatever its operator, so
     * later lookups go by operator and digit count.
     */
    private void ReadTimeSpeed() {

        String lev=Hawk.get("timeDifficulty","MEDIUM");
        int col=4;
        switch (lev){
            case "EASY":
                col=5;
                break;
            case "MEDIUM":
                col=4;
                break;
            case "HARD":
                col=3;
                break;
        }
        String allSpeedTime = this.readTimeTxt();

        for (String line : allSpeedTime.split("\r\n")) {

            Log.e("TAG_ins", "\t##:" + line);
            String[] result = line.split("\t");

            if (result[0].equals(ageDifficulty)) {
                // Row layout: age level, operator, digit count, then the three countdown lengths
                // in milliseconds for the difficulty levels.
                InstructionClass instruction = new InstructionClass(result[1].charAt(0), Integer.valueOf(result[2]),Integer.valueOf(result[col]));
                Log.e("TAG_ins", "\t\t\tReadTimeSpeed: op:("+result[1].charAt(0)+")  lev:" + Integer.valueOf(result[3]));
                timeSpeedInstructionList.add(instruction);
            }
        }
    }

    /**
     * Sizes the question board from the screen. The keypad's height times 3.25 plus the timer bar
     * is reserved, the board gets the rest at 8/9 of the screen width, and its height is then
     * nudged until height/width lies strictly between 1.22 and 1.34. This runs from onCreate
     * before the first layout pass, so edited layout params take effect without requestLayout.
     */
    private void updateUI() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        double reservedHeight = 0;


        // Provisional bar height, used only to work out the reserved space; the bar is sized again
        // from the board below.
        int timerBarHeight = (int) (widthPixels / 6.5);
        animationTimerView.getLayoutParams().height = timerBarHeight;


        reservedHeight += num0.getLayoutParams().height * 3.25;
        reservedHeight += animationTimerView.getLayoutParams().height;

        // Worked example on a 1080x1920 screen with a 200 px key: bar = (int)(1080/6.5) = 166,
        // reserved = 650 + 166 = 816, board height = 1104 and width = 960.
        double mainBoardHeight = heightPixels - reservedHeight;
        double mainBoardWidth = widthPixels * (8.0 / 9);
        double invisibleHeight = mainBoardHeight * (1.0 / 23);
        double invisibleWidth = widthPixels * (1.0 / 9);
        Log.e("TestUI", "updateUI: reserved:" + reservedHeight + " w:" + widthPixels + " h:" + heightPixels + "  Board h: " + mainBoardHeight + "  Board W: " + mainBoardWidth);
        // adjust the board height until its aspect ratio lies in the accepted range
        while (true) {
            // Continuing the example: 1104/960 = 1.15 is too low, so the height rises one pixel at
            // a time to 1172, where 1172/960 = 1.2208 ends the loop. The accepted band is about
            // 0.12 times the width in pixels wide, so one-pixel steps always land inside it.
            double ratio = (mainBoardHeight / mainBoardWidth);
            if (ratio < 1.34 && ratio > 1.22)
                break;
            else if (ratio > 1.33)
                mainBoardHeight = mainBoardHeight - 1;
            else
                mainBoardHeight = mainBoardHeight + 1;
        }

        // In the example the bar becomes (int)(1172/5.036) = 232 px high and (int)(1080*7/9) = 840
        // px wide.
        animationTimerView.getLayoutParams().height = (int) (mainBoardHeight / 5.036);
        animationTimerView.getLayoutParams().width = (int) (widthPixels * (7.0 / 9));
        mainBoard.getLayoutParams().height = (int) mainBoardHeight;
        mainBoard.getLayoutParams().width = (int) mainBoardWidth;
        ImageView invisible1 = findViewById(R.id.invisible1);
        ImageView invisible2 = findViewById(R.id.invisible2);
        ImageView invisible3 = findViewById(R.id.invisible3);
        ImageView invisible4 = findViewById(R.id.invisible4);

        // Spacer views are set to 1/9 of the screen width and 1/23 of the board height, so margins
        // scale with the board.
        invisible1.getLayoutParams().width = (int) invisibleWidth;
        invisible2.getLayoutParams().width = (int) invisibleWidth;
        invisible3.getLayoutParams().height = (int) invisibleHeight;
        invisible4.getLayoutParams().height = (int) invisibleHeight;

    }

    /**
     * Asks for RECORD_AUDIO with request code MY_PERMISSIONS_RECORD_AUDIO. When the system says a
     * rationale should be shown, a toast explains the need first; both branches then make the same
     * request. If the permission is already held, nothing happens.
     */
    private void requestAudioPermissions() {

        //When permission is not granted by user, show them message why this permission is needed.
        if (ContextCompat.checkSelfPermission(CalculateActivity.this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(CalculateActivity.this,
                    Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(this, "Please grant permissions to record audio",
                        Toast.LENGTH_LONG).show();

                //Give user option to still opt-in the permissions
                ActivityCompat.requestPermissions(CalculateActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);

            } else {
                // Show user dialog to grant permission to record audio
                ActivityCompat.requestPermissions(CalculateActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            }
        }
        else if (ContextCompat.checkSelfPermission(CalculateActivity.this,
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {

        }
    }

    //Handling callback
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Only MY_PERMISSIONS_RECORD_AUDIO (2) is handled; the mic button asks with code 5, so its
        // outcome passes here without a toast.
        switch (requestCode) {
            case MY_PERMISSIONS_RECORD_AUDIO: {
                // An empty result array means the request was interrupted, and it is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "Permissions Denied to record audio", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Wires the ten digit keys, the eraser and the mic; every digit key goes through
     * checkResultState with its own value.
     */
    private void SetOnClick() {
        num0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkResultState(0);
            }
        });
        num1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkResultState(1);
            }
        });
        num2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkResultState(2);
            }
        });
        num3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkResultState(3);
            }
        });
        num4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkResultState(4);
            }
        });
        num5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkResultState(5);
            }
        });
        num6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkResultState(6);
            }
        });
        num7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkResultState(7);
            }
        });
        num8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkResultState(8);
            }
        });
        num9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkResultState(9);
            }
        });

        // The single reset path for a typed answer: CorrectAnswer and the mic button both trigger
        // it with performClick, so digits from one answer never carry into the next.
        eraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result1.setVisibility(View.GONE);
                result2.setVisibility(View.GONE);
                result3.setVisibility(View.GONE);
                result4.setVisibility(View.GONE);
                result5.setVisibility(View.GONE);
                questionMark.setVisibility(View.VISIBLE);
                userAnswer = "";
            }
        });
        micIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any typed digits first; checkAnswer appends a spoken single digit to
                // userAnswer, so leftovers would corrupt the spoken answer.
                eraser.performClick();
                if (ContextCompat.checkSelfPermission(CalculateActivity.this, android.Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {

                    // The permission request is asynchronous, and the recognizer below is launched
                    // at once either way.
                    ActivityCompat.requestPermissions(CalculateActivity.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 5);


                }
                // A free-form speech request; the recognizer returns its candidate strings in
                // EXTRA_RESULTS, best match first.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "teststs");
                try {
                    startActivityForResult(intent, RecognizeResult);
                } catch (ActivityNotFoundException e) {
                    // No speech recognizer on this device: the keypad stays the only input.
                }
            }
        });
    }

    /**
     * Takes the recognizer's top candidate, shows it in a toast and submits it through checkAnswer
     * only when it parses as an int. For example, "12" becomes checkAnswer(12), which replaces
     * userAnswer with "12"; a word such as "twelve" is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case RecognizeResult:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Toast.makeText(CalculateActivity.this, " : " + result.get(0), Toast.LENGTH_LONG).show();
                    if (isNumber(result.get(0)))
                        checkAnswer(Integer.valueOf(result.get(0)));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Draws digit x into slot `state` (1 to 5) of operand row `line`, where 1 is the first operand
     * and any other value the second, and makes that slot visible. A state outside 1..5 draws
     * nothing. Each call goes through playNormalSound, which starts the ticking over when it is
     * already playing.
     */
    private void checkQuestionState(int x, int state, int line) {
        try {
            playNormalSound();
        } catch (Exception e) {
        }
        switch (state) {
            case 1:
                if (line == 1) {
                    firstLine1.setVisibility(View.VISIBLE);
                    int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
                    Picasso.get().load(resID).into(firstLine1);
                } else {
                    secondLine1.setVisibility(View.VISIBLE);
                    int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
                    Picasso.get().load(resID).into(secondLine1);
                }
                break;
            case 2:
                if (line == 1) {
                    firstLine2.setVisibility(View.VISIBLE);
                    int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
                    Picasso.get().load(resID).into(firstLine2);
                } else {
                    secondLine2.setVisibility(View.VISIBLE);
                    int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
                    Picasso.get().load(resID).into(secondLine2);
                }
                break;
            case 3:
                if (line == 1) {
                    firstLine3.setVisibility(View.VISIBLE);
                    int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
                    Picasso.get().load(resID).into(firstLine3);
                } else {
                    secondLine3.setVisibility(View.VISIBLE);
                    int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
                    Picasso.get().load(resID).into(secondLine3);
                }
                break;
            case 4:
                if (line == 1) {
                    firstLine4.setVisibility(View.VISIBLE);
                    int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
                    Picasso.get().load(resID).into(firstLine4);
                } else {
                    secondLine4.setVisibility(View.VISIBLE);
                    int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
                    Picasso.get().load(resID).into(secondLine4);
                }
                break;
            case 5:
                if (line == 1) {
                    firstLine5.setVisibility(View.VISIBLE);
                    int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
                    Picasso.get().load(resID).into(firstLine5);
                } else {
                    secondLine5.setVisibility(View.VISIBLE);
                    int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
                    Picasso.get().load(resID).into(secondLine5);
                }
                break;
        }
    }

    /**
     * Step "14" is the endless mode; the comparison is on the string, so only exactly "14" counts.
     */
    private boolean isEndless() {
        if (stepLevel.equals("14"))
            return true;
        return false;
    }

    /**
     * Chooses where the next question comes from. Step mode pops the step queue; endless mode
     * picks an operator and digit count at random in bands set by the running score. An
     * ageDifficulty other than "1", "2" or "3" in endless mode produces no question.
     */
    private void NextQuestion(int score) {

        if (!isEndless()) {

            // Both strings are parsed here, so a non-numeric age level or step throws
            // NumberFormatException in step mode.
            StepQuestionMaker(Integer.valueOf(ageDifficulty), Integer.valueOf(stepLevel), score);
        } else {

            switch (ageDifficulty) {
                case "1":
                    EndlessEasyQuestion(score);
                    break;
                case "2":
                    EndlessModerateQuestion(score);
                    break;
                case "3":
                    EndlessDifficultQuestion(score);
                    break;
            }

        }
    }

    /**
     * Pops and asks the next queued question. When the queue is empty the step is over: it rates
     * the step from the average time-left percentage, stores the rating and opens the next step in
     * the saved state string, stops the clock and sound, and opens the complete dialog.
     */
    private void StepQuestionMaker(Integer ageLevel, Integer stepLevel, int score) {

        if (stepInstructionList.size() > 0) {
            stepInstructionList.get(0).ExecuteInstruction();
            stepInstructionList.remove(0);
        } else {
            String stateSteps = Hawk.get("stepState", "044444444444444");
            char[] s = stateSteps.toCharArray();
            int stars;
            // Example: correct answers with 80, 60 and 50 percent of the time left average 63.3,
            // which gives 2 stars. With no recorded answers this is 0/0 = NaN, every comparison
            // fails and the step gets 1 star.
            double averageLeft=speedAvgSum/speedAvgCount;
            if(averageLeft>70){
                stars=3;
            }else if( averageLeft>40){
                stars=2;
            }else{
                stars=1;
            }
            // stepLevel indexes the state string, one character per step. Continuing the example
            // with stepLevel 1 and 2 stars, "044444444444444" becomes "024444444444444", and the
            // step below turns it into "020444444444444".
            s[stepLevel] = String.valueOf(stars).charAt(0);
            try {
                // If the following step's character is '4' (locked), it becomes '0' (open).
                // The catch handles the last step, where stepLevel + 1 is past the end of the
                // string.
                if (s[stepLevel + 1] == '4') {
                    s[stepLevel + 1] = '0';
                }
            } catch (Exception e) {
                Log.e("TAG_star", "\t char Array:" + stateSteps);
            }
            Hawk.put("stepState", String.valueOf(s));
            Log.e("TAG_star", "\t get s:" + Hawk.get("stepState"));
            // Stops the countdown so a time-out dialog cannot appear over the complete dialog.
            Timer.cancel();
            if (Hawk.get("isFirstTime", true))
                Hawk.put("isFirstTime", false);
            // Keeps the larger of the stored high score and this round's score.
            int h = Hawk.get("highScore", 0);
            Hawk.put("highScore", h > score ? h : score);

            String completeNext = getResources().getString(R.string.compelete_next_button);
            String completeCancel = getResources().getString(R.string.compelete_cancel_button);
            String completeTitle = getResources().getString(R.string.compelete_title);
            // If the dialog cannot be built or shown, the player is sent to the home screen
            // instead.
            try {
                if (!isRunDialog)
                    runCompleteDialog(completeTitle, completeNext, completeCancel, String.valueOf(s[stepLevel]), stepLevel);
            } catch (Exception e) {
                GoToHomeScreen();
            }
            // Stops the ticking loop while the complete dialog is open.
            StopNormalSound();
        }
    }


    /**
     * Endless questions for age level "2", with bands at scores 20, 40, 70, 150 and 300. Points
     * per question come from showQuestion: + is worth d, - is 2d-1, * is 3d and / is 4d-2 for d
     * digits. For example, twenty one-digit additions at 1 point each reach the second band.
     */
    private void EndlessModerateQuestion(int score) {
        if (score < 20) {
            Random rand = new Random();
            int r = rand.nextInt(2);
            switch (r) {
                case 0:
                    makeQuestion('+', 1);
                    break;
                case 1:
                    makeQuestion('-', 1);
                    break;
            }
        } else if (score < 40) {
            // Out of 8 draws: two-digit + and -, and one-digit *, get 2 each; one-digit + and -
            // get 1 each.
            Random rand = new Random();
            int r = rand.nextInt(8);
            switch (r) {
                case 0:
                case 3:
                    makeQuestion('+', 2);
                    break;
                case 1:
                case 4:
                    makeQuestion('-', 2);
                    break;
                case 2:
                case 5:
                    makeQuestion('*', 1);
                    break;
                case 6:
                    makeQuestion('+', 1);
                    break;
                case 7:
                    makeQuestion('-', 1);
                    break;
            }
        } else if (score < 70) {
            // Out of 12 draws: three-digit + and -, two-digit * and one-digit / get 2 each;
            // two-digit + and -, and one-digit * and -, get 1 each.
            Random rand = new Random();
            int r = rand.nextInt(12);
            switch (r) {
                case 0:
                case 4:
                    makeQuestion('+', 3);
                    break;
                case 1:
                case 5:
                    makeQuestion('-', 3);
                    break;
                case 2:
                case 6:
                    makeQuestion('*', 2);
                    break;
                case 3:
                case 7:
                    makeQuestion('/', 1);
                    break;
                case 8:
                    makeQuestion('+', 2);
                    break;
                case 9:
                    makeQuestion('-', 2);
                    break;
                case 10:
                    makeQuestion('*', 1);
                    break;
                case 11:
                    makeQuestion('-', 1);
                    break;
            }
        } else if (score < 150) {
            // Six equally likely kinds, mixing three- and four-digit + and - with three-digit *
            // and two-digit /.
            Random rand = new Random();
            int r = rand.nextInt(6);
            switch (r) {
                case 0:
                    makeQuestion('+', 3);
                    break;
                case 1:
                    makeQuestion('+', 4);
                    break;
                case 2:
                    makeQuestion('-', 3);
                    break;
                case 3:
                    makeQuestion('-', 4);
                    break;
                case 4:
                    makeQuestion('*', 3);
                    break;
                case 5:
                    makeQuestion('/', 2);
                    break;
            }
        } else if (score < 300) {
            // Six equally likely kinds of four-digit + and -, three- and four-digit *, and two-
            // and three-digit /.
            Random rand = new Random();
            int r = rand.nextInt(6);
            switch (r) {
                case 0:
                    makeQuestion('+', 4);
                    break;
                case 1:
                    makeQuestion('-', 4);
                    break;
                case 2:
                    makeQuestion('*', 3);
                    break;
                case 3:
                    makeQuestion('*', 4);
                    break;
                case 4:
                    makeQuestion('/', 3);
                    break;
                case 5:
                    makeQuestion('/', 2);
                    break;
            }
        } else {
            // 15 draws, where draws 13 and 14 fall to the default: four-digit / gets 4 of 15,
            // four-digit *, three-digit / and three-digit * get 2 each, and the rest get 1 each.
            Random rand = new Random();
            int r = rand.nextInt(15);
            switch (r) {
                case 0:
                    makeQuestion('+', 4);
                    break;
                case 1:
                    makeQuestion('-', 4);
                    break;
                case 2:
                    makeQuestion('*', 4);
                    break;
                case 3:
                    makeQuestion('/', 4);
                    break;
                case 4:
                    makeQuestion('/', 3);
                    break;
                case 5:
                    makeQuestion('*', 3);
                    break;
                case 6:
                    makeQuestion('/', 4);
                    break;
                case 7:
                    makeQuestion('*', 4);
                    break;
                case 8:
                    makeQuestion('+', 3);
                    break;
                case 9:
                    makeQuestion('-', 3);
                    break;
                case 10:
                    makeQuestion('/', 3);
                    break;
                case 11:
                    makeQuestion('*', 3);
                    break;
                case 12:
                    makeQuestion('/', 2);
                    break;
                default:
                    makeQuestion('/', 4);
                    break;
            }
        }
    }

    /**
     * Endless questions for age level "1", with bands at scores 20, 50 and 150 and the same point
     * rules as the other endless tables.
     */
    private void EndlessEasyQuestion(int score) {
        if (score < 20) {
            Random rand = new Random();
            int r = rand.nextInt(2);
            switch (r) {
                case 0:
                    makeQuestion('+', 1);
                    break;
                case 1:
                    makeQuestion('-', 1);
                    break;
            }
        } else if (score < 50) {
            // Out of 10 draws: one-digit * gets 3; two-digit +, two-digit - and one-digit + get 2
            // each; one-digit - gets 1.
            Random rand = new Random();
            int r = rand.nextInt(10);
            switch (r) {
                case 0:
                case 5:
                    makeQuestion('+', 2);
                    break;
                case 1:
                case 6:
                    makeQuestion('-', 2);
                    break;
                case 2:
                case 7:
                    makeQuestion('*', 1);
                    break;
                case 3:
                case 8:
                    makeQuestion('+', 1);
                    break;
                case 4:
                    makeQuestion('-', 1);
                    break;
                case 9:
                    makeQuestion('*', 1);
                    break;
            }
        } else if (score < 150) {
            // Out of 19 draws: three-digit +, three-digit - and two-digit * get 3 each; two-digit
            // + and -, one-digit * and one-digit + get 2 each; one-digit - gets 1, and draw 18
            // takes the default, one-digit /.
            Random rand = new Random();
            int r = rand.nextInt(19);
            switch (r) {
                case 0:
                case 8:
                case 15:
                    makeQuestion('+', 3);
                    break;
                case 1:
                case 9:
                case 16:
                    makeQuestion('-', 3);
                    break;
                case 2:
                case 10:
                case 17:
                    makeQuestion('*', 2);
                    break;
                case 3:
                case 11:
                    makeQuestion('+', 2);
                    break;
                case 4:
                case 12:
                    makeQuestion('-', 2);
                    break;
                case 5:
                case 13:
                    makeQuestion('*', 1);
                    break;
                case 6:
                case 14:
                    makeQuestion('+', 1);
                    break;
                case 7:
                    makeQuestion('-', 1);
                    break;
                default:
                    makeQuestion('/', 1);
                    break;
            }
        } else {
            // Out of 19 draws: four-digit +, four-digit - and three-digit * get 3 each;
            // three-digit + and -, two-digit * and two-digit / get 2 each; one-digit / gets 1, and
            // draw 18 takes the default, two-digit -.
            Random rand = new Random();
            int r = rand.nextInt(19);
            switch (r) {
                case 0:
                case 8:
                case 15:
                    makeQuestion('+', 4);
                    break;
                case 1:
                case 9:
                case 16:
                    makeQuestion('-', 4);
                    break;
                case 2:
                case 10:
                case 17:
                    makeQuestion('*', 3);
                    break;
                case 3:
                case 11:
                    makeQuestion('+', 3);
                    break;
                case 4:
                case 12:
                    makeQuestion('-', 3);
                    break;
                case 5:
                case 13:
                    makeQuestion('*', 2);
                    break;
                case 6:
                case 14:
                    makeQuestion('/', 2);
                    break;
                case 7:
                    makeQuestion('/', 1);
                    break;
                default:
                    makeQuestion('-', 2);
                    break;
            }
        }
    }

    /**
     * Endless questions for age level "3". The tables match EndlessModerateQuestion, but the bands
     * are lower, at scores 15, 30, 60, 120 and 250, so harder questions come sooner.
     */
    private void EndlessDifficultQuestion(int score) {
        if (score < 15) {
            Random rand = new Random();
            int r = rand.nextInt(2);
            switch (r) {
                case 0:
                    makeQuestion('+', 1);
                    break;
                case 1:
                    makeQuestion('-', 1);
                    break;
            }
        } else if (score < 30) {
            Random rand = new Random();
            int r = rand.nextInt(8);
            switch (r) {
                case 0:
                case 3:
                    makeQuestion('+', 2);
                    break;
                case 1:
                case 4:
                    makeQuestion('-', 2);
                    break;
                case 2:
                case 5:
                    makeQuestion('*', 1);
                    break;
                case 6:
                    makeQuestion('+', 1);
                    break;
                case 7:
                    makeQuestion('-', 1);
                    break;
            }
        } else if (score < 60) {
            Random rand = new Random();
            int r = rand.nextInt(12);
            switch (r) {
                case 0:
                case 4:
                    makeQuestion('+', 3);
                    break;
                case 1:
                case 5:
                    makeQuestion('-', 3);
                    break;
                case 2:
                case 6:
                    makeQuestion('*', 2);
                    break;
                case 3:
                case 7:
                    makeQuestion('/', 1);
                    break;
                case 8:
                    makeQuestion('+', 2);
                    break;
                case 9:
                    makeQuestion('-', 2);
                    break;
                case 10:
                    makeQuestion('*', 1);
                    break;
                case 11:
                    makeQuestion('-', 1);
                    break;
            }
        } else if (score < 120) {
            Random rand = new Random();
            int r = rand.nextInt(6);
            switch (r) {
                case 0:
                    makeQuestion('+', 3);
                    break;
                case 1:
                    makeQuestion('+', 4);
                    break;
                case 2:
                    makeQuestion('-', 3);
                    break;
                case 3:
                    makeQuestion('-', 4);
                    break;
                case 4:
                    makeQuestion('*', 3);
                    break;
                case 5:
                    makeQuestion('/', 2);
                    break;
            }
        } else if (score < 250) {
            Random rand = new Random();
            int r = rand.nextInt(6);
            switch (r) {
                case 0:
                    makeQuestion('+', 4);
                    break;
                case 1:
                    makeQuestion('-', 4);
                    break;
                case 2:
                    makeQuestion('*', 3);
                    break;
                case 3:
                    makeQuestion('*', 4);
                    break;
                case 4:
                    makeQuestion('/', 3);
                    break;
                case 5:
                    makeQuestion('/', 2);
                    break;
            }
        } else {
            // Same 15-draw table as the top moderate band; draws 13 and 14 take the default,
            // four-digit /.
            Random rand = new Random();
            int r = rand.nextInt(15);
            switch (r) {
                case 0:
                    makeQuestion('+', 4);
                    break;
                case 1:
                    makeQuestion('-', 4);
                    break;
                case 2:
                    makeQuestion('*', 4);
                    break;
                case 3:
                    makeQuestion('/', 4);
                    break;
                case 4:
                    makeQuestion('/', 3);
                    break;
                case 5:
                    makeQuestion('*', 3);
                    break;
                case 6:
                    makeQuestion('/', 4);
                    break;
                case 7:
                    makeQuestion('*', 4);
                    break;
                case 8:
                    makeQuestion('+', 3);
                    break;
                case 9:
                    makeQuestion('-', 3);
                    break;
                case 10:
                    makeQuestion('/', 3);
                    break;
                case 11:
                    makeQuestion('*', 3);
                    break;
                case 12:
                    makeQuestion('/', 2);
                    break;
                default:
                    makeQuestion('/', 4);
                    break;
            }
        }
    }

    /**
     * Builds one question with `digit`-digit operands, lowest to highest. For example, digit 3
     * gives operands in 100..999. Math.random() < 1 keeps the upper bound inclusive and never
     * exceeded.
     */
    private void makeQuestion(char operator, int digit) {
        int lowest = 1;
        int b = 0;

        // Example for digit 2: lowest becomes 10 and highest becomes 99.
        for (int i = 1; i < digit; i++)
            lowest = lowest * 10;
        int highest = 1;
        for (int i = 0; i < digit; i++)
            highest = highest * 10;
        highest--;
        // Both candidate operands are uniform in lowest..highest; the cases below may replace
        // them.
        int x = 0, a = ((int) (Math.random() * ((highest - lowest) + 1)) + lowest), b2 = ((int) (Math.random() * ((highest - lowest) + 1)) + lowest);

        switch (operator) {
            case '+':
                x = a + b2;
                b = b2;
                break;
            // Keeps the larger operand first, so answers are never negative: a = 23 and b2 = 57
            // are shown as 57 - 23 = 34. Equal operands fall to the else branch and give 0.
            case '-':
                if (a > b2) {
                    x = a - b2;
                    b = b2;
                } else {
                    x = b2 - a;
                    b = a;
                    a = b2;
                }
                break;
            // The multiplier is always a single digit: 1..9 for one- and four-digit questions,
            // 1..4 for two digits and 1..7 for three. For example, digit 2 with a = 47 and b = 3
            // asks 47 * 3 = 141.
            case '*':
                if (digit == 1)
                    b = (int) (1 + Math.random() * 9);
                else if (digit == 2)
                    b = (int) (1 + Math.random() * 4);
                else if (digit == 3)
                    b = (int) (1 + Math.random() * 7);
                else
                    b = (int) (1 + Math.random() * 9);
                b2 = b;
                x = a * b2;
                break;
            case '/':
                // For one digit, both values are drawn from 2..9 until they divide exactly and
                // differ, so the only pairs are 4/2, 6/2, 6/3, 8/2, 8/4 and 9/3.
                if (digit == 1) {
                    do {
                        a = ((int) (Math.random() * ((highest - 2) + 1)) + 2);
                        b2 = ((int) (Math.random() * ((highest - 2) + 1)) + 2);
                    } while (a % b2 != 0 || a == b2);
                } else {
                    // For more digits, the dividend keeps the digit count and the divisor is 2..9,
                    // redrawn until it divides exactly; for example, 84 / 7 = 12.
                    do {
                        a = ((int) (Math.random() * ((highest - lowest) + 1)) + lowest);
                        b2 = (int) ((2) + Math.random() * 8);
                    } while (a % b2 != 0 || a == b2);
                }
                x = a / b2;
                b = b2;
                break;
            // An unknown operator leaves both operands and the answer at 0; showQuestion then
            // keeps the division sign and the previous questionScore.
            default:
                a = 0;
                break;

        }
        showQuestion(operator, digit, a, b, x);
        this.currentFirstNum = String.valueOf(a);
        this.currentSecondNum = String.valueOf(b);
        // Recorded for the game-over analytics event; for example, digit 2 with '*' gives "2*".
        this.currentQuestionLevel = String.valueOf(digit) + operator;

    }

    /**
     * Shows one question: it counts it, picks the operator sign and point value, stores the
     * answer, draws each operand digit by digit into its row, then starts the countdown. The slots
     * were hidden by ResetParameter, so a shorter number leaves no leftover digits from the last
     * question.
     */
    private void showQuestion(char operator, int digit, int a, int b, int x) {
        currentQuestionNumber++;
        operationMark.setVisibility(View.VISIBLE);
        questionMark.setVisibility(View.VISIBLE);
        separateLine.setVisibility(View.VISIBLE);
        int resID2 = getResources().getIdentifier("sign_div", "drawable", getPackageName());
        // Points by operator for d digits: + gives d, - gives 2d-1, * gives 3d and / gives 4d-2. A
        // three-digit subtraction is worth 5 and a two-digit division 6.
        switch (operator) {
            case '+':
                resID2 = getResources().getIdentifier("sign_plus", "drawable", getPackageName());
                questionScore = digit * 1;
                break;
            case '-':
                resID2 = getResources().getIdentifier("sign_minus", "drawable", getPackageName());
                questionScore = digit * 2 - 1;
                break;
            case '*':
                resID2 = getResources().getIdentifier("sign_multy", "drawable", getPackageName());
                questionScore = digit * 3;
                break;
            case '/':
                resID2 = getResources().getIdentifier("sign_div", "drawable", getPackageName());
                questionScore = digit * 4 - 2;
                break;
        }
        resultNum = x;
        Picasso.get().load(resID2).into(operationMark);
        String firstNum = String.valueOf(a);

        int i = 1;
        // Character.digit turns each character into 0..9; slot numbers start at 1, so 507 fills
        // slots 1, 2 and 3 with 5, 0 and 7.
        for (int j = 0; j < firstNum.length(); j++) {
            int singleNum = Character.digit(firstNum.charAt(j), 10);
            checkQuestionState(singleNum, i++, 1);
        }

        // second Line
        String secondNum = String.valueOf(b);

        i = 1;
        for (int j = 0; j < secondNum.length(); j++) {
            int singleNum = Character.digit(secondNum.charAt(j), 10);

            checkQuestionState(singleNum, i++, 2);
        }
        // Runs last, so the countdown starts only after both operands are on screen.
        selectTimeSpeed(operator,digit);
    }

    /**
     * Scans the speed table in order and stops at the first row that matches the operator and
     * digit count, so for duplicate rows only the first counts. With no matching row no new
     * countdown is started.
     */
    private void selectTimeSpeed(char operator, int digit) {


        for(int i=0;i<timeSpeedInstructionList.size();i++){
            if(timeSpeedInstructionList.get(i).isExistSetTimer(operator,digit)){
                break;
            }

        }
    }

    /**
     * Starts a countdown of `time` ms that ticks every 500 ms. With isDelay it plays the loading
     * animation, and its finish reveals the board and calls CorrectAnswer, which adds the
     * still-zero questionScore and asks the first question. Without isDelay it times a question
     * and opens the times-up dialog when it runs out.
     */
    private void SetTimer(final int time, final boolean isDelay) {
        if (isDelay) {
            LottieAnimationView animationView = findViewById(R.id.animationView);
            animationView.setAnimation(R.raw.loading);
            animationView.playAnimation();
            StopTimer = false;
        }
        // StopTimer is true only after a correct answer; the old countdown is then cancelled
        // before being replaced, so its onFinish cannot fire a time-out for a question already
        // answered.
        if (StopTimer)
            Timer.cancel();


        Timer = new CountDownTimer(time, 500) {

            public void onTick(long millisUntilFinished) {
                // Percent of time left, as an integer; millisUntilFinished is a long, so the
                // product cannot overflow. Example: time 8000 with 6000 ms left gives 75.
                long pr = millisUntilFinished * 100 / time;

                // Elapsed fraction used as the bar's progress; in the example it is 0.25, so the
                // bar advances as time runs out.
                float timer = 1 - pr / 100f;

                animationTimerView.setProgress(timer);
                Log.e("TestTimer", "Timer:  " + time + "   onTick: pr" + pr + " imer" + timer);
                // Updated only on ticks, so the speed recorded by checkAnswer is the percent from
                // the last half-second tick.
                currentPercent = String.valueOf(pr);

            }


            public void onFinish() {

                if (isDelay) {
                    questionMark.setVisibility(View.VISIBLE);
                    operationMark.setVisibility(View.VISIBLE);
                    separateLine.setVisibility(View.VISIBLE);
                    eraser.setVisibility(View.VISIBLE);
                    CorrectAnswer();
                } else {

                    // Time ran out: the title shows this round's score, and endless mode adds the
                    // stored high score.
                    String timesUpContinue = getResources().getString(R.string.game_over_continue_button);
                    String timesUpCancel = getResources().getString(R.string.game_over_cancel_button);
                    String timesUpTitle = getResources().getString(R.string.game_over_your_score) + score;
                    if (isEndless()) {
                        int highScore = Hawk.get("highScore", 0);
                        timesUpTitle += "\n" + getResources().getString(R.string.top_score) + " " + highScore;
                    }
                    // isRunDialog keeps a second time-out dialog from stacking; if building the
                    // dialog throws, a toast is shown instead.
                    try {
                        if (!isRunDialog)
                            runTimesUpDialog(timesUpTitle, timesUpContinue, timesUpCancel, "gameOver");
                    } catch (Exception e) {
                        Toast.makeText(CalculateActivity.this, "TimesUp", Toast.LENGTH_SHORT).show();
                    }

                    playTimesUpSound();
                }
                // A finished countdown needs no cancel, so the flag is cleared for the next
                // SetTimer.
                StopTimer = false;
            }
        }.start();
    }

    /**
     * Clears the board between questions: every answer and operand slot is hidden and the sign,
     * line and question mark turn invisible until showQuestion draws the next question.
     */
    private void ResetParameter(boolean isNumberVisible) {
        animationTimerView.setProgress(1);
        result1.setVisibility(View.GONE);
        result2.setVisibility(View.GONE);
        result3.setVisibility(View.GONE);
        result4.setVisibility(View.GONE);
        result5.setVisibility(View.GONE);
        firstLine1.setVisibility(View.GONE);
        firstLine2.setVisibility(View.GONE);
        firstLine3.setVisibility(View.GONE);
        firstLine4.setVisibility(View.GONE);
        firstLine5.setVisibility(View.GONE);
        secondLine1.setVisibility(View.GONE);
        secondLine2.setVisibility(View.GONE);
        secondLine3.setVisibility(View.GONE);
        secondLine4.setVisibility(View.GONE);
        secondLine5.setVisibility(View.GONE);

        questionMark.setVisibility(View.INVISIBLE);
        separateLine.setVisibility(View.INVISIBLE);
        operationMark.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles one keypad digit. It beeps, shows the digit in the first free answer slot and hands
     * it to checkAnswer. With all five slots full the digit is not drawn but is still appended to
     * userAnswer.
     */
    private void checkResultState(int x) {
        try {
            PlayButtonBeep(x);
        } catch (Exception e) {

        }

        questionMark.setVisibility(View.GONE);
        if (result1.getVisibility() == View.GONE) {
            result1.setVisibility(View.VISIBLE);
            int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
            Picasso.get().load(resID).into(result1);
        } else if (result2.getVisibility() == View.GONE) {
            result2.setVisibility(View.VISIBLE);
            int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
            Picasso.get().load(resID).into(result2);
        } else if (result3.getVisibility() == View.GONE) {
            result3.setVisibility(View.VISIBLE);
            int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
            Picasso.get().load(resID).into(result3);
        } else if (result4.getVisibility() == View.GONE) {
            result4.setVisibility(View.VISIBLE);
            int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
            Picasso.get().load(resID).into(result4);
        } else if (result5.getVisibility() == View.GONE) {
            result5.setVisibility(View.VISIBLE);
            int resID = getResources().getIdentifier("num" + x + languageString, "drawable", getPackageName());
            Picasso.get().load(resID).into(result5);
        }
        checkAnswer(x);
    }

    /**
     * Builds the answer and checks it. Digits under 10, from the keypad or a single spoken digit,
     * are appended; larger spoken numbers replace the answer. The check compares strings: for
     * resultNum 34, pressing 3 gives "3" and then 4 gives "34", which matches. A wrong digit
     * brings no penalty and simply stays until the eraser clears it. A leading zero never matches,
     * because String.valueOf(7) is "7" and not "07".
     */
    private void checkAnswer(int x) {
        if (x < 10) {
            userAnswer += String.valueOf(x);
        } else
            userAnswer = String.valueOf(x);

        if (String.valueOf(resultNum).equals(userAnswer)) {
            // The time left when answered feeds the star rating computed at the end of the step.
            double a = Double.valueOf(currentPercent);
            speedAvgSum += a;
            speedAvgCount++;
            CorrectAnswer();
        }

    }

    /**
     * Scores the answered question and moves on. StopTimer makes the next SetTimer cancel the
     * running countdown, the eraser click clears the typed digits, and questionScore is added to
     * both score and the saved coin balance. The counter shown is the question just answered,
     * because showQuestion increments it only after this text is set.
     */
    private void CorrectAnswer() {
        StopTimer = true;
        playCorrectAnswer();
        eraser.performClick();
        LottieAnimationView animationView = findViewById(R.id.animationView);
        animationView.setAnimation(R.raw.burst);
        animationView.playAnimation();
        score += questionScore;
        coin += questionScore;
        scoreCoin.setText(FaNum.convert(String.valueOf(coin) + "       ?:" + String.valueOf(currentQuestionNumber) + " / " + String.valueOf(questionCount)));
        Hawk.put("Coin", coin);
        // Must run before NextQuestion, so the new question is drawn onto an empty board.
        ResetParameter(true);

        NextQuestion(score);
    }

    /**
     * Shared times-up dialog with two modes. "gameOver" offers to continue, and its first button
     * opens a "payCoin" dialog. "payCoin" spends coinToContinue coins and restarts the missed
     * question's countdown when the player has enough. The second button always leaves the screen.
     */
    private void runTimesUpDialog(String title, String positiveButtonName, String NegativeButtonName, final String type) {
        // Set first so SetTimer's time-out and StepQuestionMaker do not open another dialog over
        // this one.
        isRunDialog = true;
        if (Hawk.get("isFirstTime", true))
            Hawk.put("isFirstTime", false);
        int h = Hawk.get("highScore", 0);
        String highScore = String.valueOf(h);
        String scoreText = String.valueOf(this.score);
        // Stores the larger of the saved high score and this round's score; the old value was
        // captured above for the analytics event.
        Hawk.put("highScore", h < score ? score : h);
        View myView = getLayoutInflater().inflate(R.layout.timesup_dialog, null);

        RelativeLayout gamePanelBoard = myView.findViewById(R.id.dialog_panel_board);
        ImageView monsterIcon = myView.findViewById(R.id.monster_icon);
        TextView maintext = myView.findViewById(R.id.maintext);
        LottieAnimationView animationView = myView.findViewById(R.id.animationView);
        Button firstButton = myView.findViewById(R.id.firstButton);
        Button secondButton = myView.findViewById(R.id.secondButton);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double heightPixels = metrics.heightPixels;
        double widthPixels = metrics.widthPixels;

        Log.e("TimesUpDialog", "runTimesUpDialog:" + animationView.getLayoutParams().height + "  TH:" + heightPixels + "  TW:" + widthPixels + "  BH:" + gamePanelBoard.getLayoutParams().height + "  BW:" + gamePanelBoard.getLayoutParams().width);
        Log.e("TimesUpDialog", "runTimesUpDialog:    MH:" + monsterIcon.getLayoutParams().height + "  MW:" + monsterIcon.getLayoutParams().width);
        // The monster image follows the age level, with the adult image for any other value.
        int resID = getResources().getIdentifier("mainactivity_adult_img", "drawable", getPackageName());
        switch (ageDifficulty) {
            case "1":
                resID = getResources().getIdentifier("mainactivity_child_img", "drawable", getPackageName());
                break;
            case "2":
                resID = getResources().getIdentifier("mainactivity_teen_img", "drawable", getPackageName());
                break;
            case "3":
                resID = getResources().getIdentifier("mainactivity_adult_img", "drawable", getPackageName());
                break;
        }
        Picasso.get().load(resID).into(monsterIcon);
        switch (type) {
            case "payCoin":

                animationView.setAnimation(R.raw.coin);
                animationView.playAnimation();
                // Logs whether the player had enough coins to continue when the pay-coin dialog
                // opened.
                if (coin < coinToContinue)
                    FirebaseAnalyticsHelper.AnalyticContinueDialog(UID, scoreText, String.valueOf(coin),"NO");
                else
                    FirebaseAnalyticsHelper.AnalyticContinueDialog(UID, scoreText, String.valueOf(coin),"YES");
                break;
            case "gameOver":

                animationView.setAnimation(R.raw.timesupedited);
                animationView.playAnimation();
                FirebaseAnalyticsHelper.AnalyticGameOver(UID, currentQuestionLevel, scoreText, highScore);
                break;
        }
        maintext.setText(FaNum.convert(title));
        firstButton.setText(FaNum.convert(positiveButtonName));
        secondButton.setText(FaNum.convert(NegativeButtonName));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (languageString.equals("_en")) {
                maintext.setTextAppearance(R.style.title_dialog_en);
                firstButton.setTextAppearance(R.style.button_dialog_en);
                secondButton.setTextAppearance(R.style.button_dialog_en);

            } else {
                maintext.setTextAppearance(R.style.title_dialog_fa);
                firstButton.setTextAppearance(R.style.button_dialog_fa);
                secondButton.setTextAppearance(R.style.button_dialog_fa);
            }

        }
        if (coin < coinToContinue) {
            firstButton.setClickable(false);
        } else {
            firstButton.setClickable(true);
        }

        // Not cancelable, so back presses and outside taps leave it open; only its two buttons
        // close it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setView(myView).create();
        // A transparent window background lets the layout's own panel shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "gameOver" opens the pay-coin dialog, whose texts depend on whether the balance
                // covers coinToContinue, and then closes itself; isRunDialog stays true meanwhile.
                switch (type) {
                    case "gameOver":
                        String continueText = (coin < coinToContinue) ? getResources().getString(R.string.whatch_continue_button) : getResources().getString(R.string.pay_coin_continue_button);
                        String cancelText = getResources().getString(R.string.pay_coin_cancel_button);
                        String continueTitle = (coin < coinToContinue) ? getResources().getString(R.string.pay_coin_title_not_enough) : getResources().getString(R.string.pay_coin_title_enough);
                        continueTitle += coinToContinue;

                        runTimesUpDialog(continueTitle, continueText, cancelText, "payCoin");

                        dialog.dismiss();
                        break;

                    case "payCoin":

                        // The balance is checked again here; without enough coins only a toast
                        // appears and the dialog stays open.
                        if (coin < coinToContinue)
                            Toast.makeText(CalculateActivity.this, "Not Ready! next Version", Toast.LENGTH_LONG).show();
                        else {
                            coin = coin - coinToContinue;
                            Hawk.put("Coin", coin);
                            scoreCoin.setText(FaNum.convert(String.valueOf(coin) + "       ?:" + String.valueOf(currentQuestionNumber) + " / " + String.valueOf(questionCount)));
                            dialog.dismiss();
                            // Clearing the flag lets a later time-out or step completion open its
                            // dialog again. The same question gets its full countdown once more.
                            isRunDialog = false;
                            Timer.start();
                        }

                        break;
                }
            }
        });

        // Leaves the round: endless mode returns to the home screen and step mode to the step
        // list.
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isEndless())
                    GoToHomeScreen();
                else GoToStepActivity();
            }
        });
    }

    /**
     * Shows the step-complete dialog with three star animations. `level` is the stored star
     * character, "1" to "3", and stars the player did not earn stop at frame 5. The first button
     * starts this screen again for the following step, and the second returns to the step list.
     */
    private void runCompleteDialog(String title, String positiveButtonName, String NegativeButtonName, final String level, final int stepLevel) {
        isRunDialog = true;
        View myView = getLayoutInflater().inflate(R.layout.complete_dialog, null);

        ImageView monsterIcon = myView.findViewById(R.id.monster_icon);
        TextView maintext = myView.findViewById(R.id.maintext);
        LottieAnimationView star1 = myView.findViewById(R.id.star1), star2 = myView.findViewById(R.id.star2), star3 = myView.findViewById(R.id.star3);
        Button firstButton = myView.findViewById(R.id.firstButton);
        Button secondButton = myView.findViewById(R.id.secondButton);


        int resID = getResources().getIdentifier("mainactivity_adult_img", "drawable", getPackageName());
        switch (ageDifficulty) {
            case "1":
                resID = getResources().getIdentifier("mainactivity_child_img", "drawable", getPackageName());
                break;
            case "2":
                resID = getResources().getIdentifier("mainactivity_teen_img", "drawable", getPackageName());
                break;
            case "3":
                resID = getResources().getIdentifier("mainactivity_adult_img", "drawable", getPackageName());
                break;
        }
        Picasso.get().load(resID).into(monsterIcon);
        star1.setAnimation(R.raw.star2);
        star2.setAnimation(R.raw.star2);
        star3.setAnimation(R.raw.star2);

        // Example: level "2" lets star1 and star2 play fully and stops star3 at frame 5; level "3"
        // plays all three.
        switch (level) {
            case "1":
                star2.setMaxFrame(5);
                star3.setMaxFrame(5);
                break;
            case "2":
                star3.setMaxFrame(5);
                break;
        }


        star1.playAnimation();
        star2.playAnimation();
        star3.playAnimation();

        maintext.setText(FaNum.convert(title));
        firstButton.setText(FaNum.convert(positiveButtonName));
        secondButton.setText(FaNum.convert(NegativeButtonName));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (languageString.equals("_en")) {
                maintext.setTextAppearance(R.style.title_dialog_en);
                firstButton.setTextAppearance(R.style.button_dialog_en);
                secondButton.setTextAppearance(R.style.button_dialog_en);

            } else {
                maintext.setTextAppearance(R.style.title_dialog_fa);
                firstButton.setTextAppearance(R.style.button_dialog_fa);
                secondButton.setTextAppearance(R.style.button_dialog_fa);
            }

        }
        if (coin < coinToContinue) {
            firstButton.setClickable(false);
        } else {
            firstButton.setClickable(true);
        }

        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setView(myView).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CalculateActivity.this, CalculateActivity.class);
                // Next step number, for example step 3 opens "4"; finishing step 13 opens step
                // "14", the endless mode.
                intent.putExtra("stepLevel", String.valueOf(stepLevel + 1));
                startActivity(intent);
                finish();

            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GoToStepActivity();
            }
        });
    }

    /**
     * A one-button message dialog built on the times-up layout that also saves the high score.
     * With checkBlueStar it plays the sad animation, and its button only closes it. Otherwise it
     * plays the loading animation with both buttons hidden.
     */
    private void runRewardAd(String title, String buttonName, final boolean checkBlueStar) {
        if (Hawk.get("isFirstTime", true))
            Hawk.put("isFirstTime", false);
        int h = Hawk.get("highScore", 0);
        Hawk.put("highScore", h < score ? score : h);
        View myView = getLayoutInflater().inflate(R.layout.timesup_dialog, null);

        ImageView monsterIcon = myView.findViewById(R.id.monster_icon);
        TextView maintext = myView.findViewById(R.id.maintext);
        LottieAnimationView animationView = myView.findViewById(R.id.animationView);
        Button firstButton = myView.findViewById(R.id.firstButton);
        Button secondButton = myView.findViewById(R.id.secondButton);
        // The second button is hidden, so only one action is offered.
        secondButton.setVisibility(View.GONE);
        int resID = getResources().getIdentifier("mainactivity_adult_img", "drawable", getPackageName());
        switch (ageDifficulty) {
            case "1":
                resID = getResources().getIdentifier("mainactivity_child_img", "drawable", getPackageName());
                break;
            case "2":
                resID = getResources().getIdentifier("mainactivity_teen_img", "drawable", getPackageName());
                break;
            case "3":
                resID = getResources().getIdentifier("mainactivity_adult_img", "drawable", getPackageName());
                break;
        }
        Picasso.get().load(resID).into(monsterIcon);
        if (checkBlueStar) {
            animationView.setAnimation(R.raw.sad);
            animationView.playAnimation();
        } else {
            animationView.setAnimation(R.raw.loading);
            animationView.playAnimation();
        }


        maintext.setText(FaNum.convert(title));
        firstButton.setText(FaNum.convert(buttonName));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (languageString.equals("_en")) {
                maintext.setTextAppearance(R.style.title_dialog_en);
                firstButton.setTextAppearance(R.style.button_dialog_en);
                secondButton.setTextAppearance(R.style.button_dialog_en);

            } else {
                maintext.setTextAppearance(R.style.title_dialog_fa);
                firstButton.setTextAppearance(R.style.button_dialog_fa);
                secondButton.setTextAppearance(R.style.button_dialog_fa);
            }

        }


        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setView(myView).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();
        if (!checkBlueStar) {
            firstButton.setVisibility(View.GONE);
            secondButton.setVisibility(View.GONE);
        }
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Loops the end-time sound on the shared player: each completion releases the player and calls
     * this method again. Unlike playNormalSound it does not check the "isMuteFx" setting.
     */
    private void playEndTimeSound() {
        if (mpBackgroundSound == null) {
            mpBackgroundSound = MediaPlayer.create(this, endTimeSound);
        }
        if (mpBackgroundSound.isPlaying()) {
            mpBackgroundSound.stop();
            mpBackgroundSound.release();
            mpBackgroundSound = MediaPlayer.create(this, endTimeSound);

        }

        mpBackgroundSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mpBackgroundSound.reset();
                mpBackgroundSound.release();
                mpBackgroundSound = null;
                playEndTimeSound();
            }

        });
        mpBackgroundSound.start();
    }

    /**
     * Stops the shared player when it is playing; exceptions, such as when no player exists while
     * muted, are swallowed.
     */
    private void StopNormalSound() {
        try {
            if (mpBackgroundSound.isPlaying()) {
                mpBackgroundSound.stop();
                mpBackgroundSound.release();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts the looping tick unless "isMuteFx" is set. An existing player that is playing is
     * swapped for a fresh one, so the sound starts over. Each completion releases the player and
     * calls this method again, which keeps the loop going until onPause or another sound takes the
     * shared player.
     */
    private void playNormalSound() {
        if (!Hawk.get("isMuteFx", false)) {

            if (mpBackgroundSound == null) {
                mpBackgroundSound = MediaPlayer.create(this, normalSound);
                mpBackgroundSound.setVolume(0.75f, 0.75f);
            }
            if (mpBackgroundSound.isPlaying()) {
                mpBackgroundSound.stop();
                mpBackgroundSound.release();
                mpBackgroundSound = MediaPlayer.create(this, normalSound);
                mpBackgroundSound.setVolume(0.75f, 0.75f);
            }
            mpBackgroundSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mpBackgroundSound.reset();
                    mpBackgroundSound.release();
                    mpBackgroundSound = null;
                    playNormalSound();
                }

            });
            mpBackgroundSound.start();
        }

    }

    /**
     * Plays the game-over sound on the shared player unless muted. A playing tick is replaced by
     * the new sound, and the completion listener only releases it, ending the tick loop.
     */
    private void playTimesUpSound() {
        if (!Hawk.get("isMuteFx", false)) {
            try {
                if (mpBackgroundSound == null) {
                    mpBackgroundSound = MediaPlayer.create(this, timesUpSound);
                }
            } catch (Exception e) {
                Log.e("ErrorTag", "Expetion 1");
            }
            try {
                if (mpBackgroundSound.isPlaying()) {
                    mpBackgroundSound.stop();
                    mpBackgroundSound.release();
                    mpBackgroundSound = MediaPlayer.create(this, timesUpSound);
                }
            } catch (Exception e) {
                Log.e("ErrorTag", "Expetion 1");
            }


            mpBackgroundSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mpBackgroundSound.reset();
                    mpBackgroundSound.release();
                    mpBackgroundSound = null;
                }

            });
            try {
                mpBackgroundSound.start();
            } catch (Exception e) {
            }

        }
    }

    /**
     * A short tone per keypad digit, unless muted; the tone type is the digit plus 86, so each key
     * sounds different.
     */
    private void PlayButtonBeep(int digit) {
        if (!Hawk.get("isMuteFx", false)) {
            // A new ToneGenerator on the music stream at volume 90 of 100 for each press.
            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 90);
            toneG.startTone(digit + 86, 250);
            // Releases the generator once the 250 ms tone has finished, so each press frees its
            // own instance.
            new Handler().postDelayed(toneG::release, 250);
        }

    }

    /**
     * Plays the correct-answer chime unless muted, on its own player so it can overlap the
     * ticking. A chime still playing is restarted from the beginning, and each completion releases
     * the player and clears the field.
     */
    private void playCorrectAnswer() {
        if (!Hawk.get("isMuteFx", false)) {
            try {
                if (mpCorrectAnswer == null) {
                    mpCorrectAnswer = MediaPlayer.create(this, correctAnswerSound);
                }
            } catch (Exception e) {
                Log.e("ErrorTag", "Expetion 1");
            }
            try {
                if (mpCorrectAnswer.isPlaying()) {
                    mpCorrectAnswer.stop();
                    mpCorrectAnswer.release();
                    mpCorrectAnswer = MediaPlayer.create(this, correctAnswerSound);
                }
            } catch (Exception e) {
                Log.e("ErrorTag", "Expetion 1");
            }


            mpCorrectAnswer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mpCorrectAnswer.reset();
                    mpCorrectAnswer.release();
                    mpCorrectAnswer = null;
                }

            });
            mpCorrectAnswer.start();


        }

    }

    /**
     * Returns to the home screen and finishes this screen so back does not return to the round.
     */
    private void GoToHomeScreen() {

        startActivity(new Intent(this, HomeScreen.class));
        finish();
    }

    /**
     * Returns to the step list and finishes this screen.
     */
    private void GoToStepActivity() {

        startActivity(new Intent(this, StepsActivity.class));
        finish();
    }

    /**
     * True when the whole string parses as an int: "12" and "-3" pass, while "12.5", "twelve" and
     * values past the int range fail.
     */
    private boolean isNumber(String x) {
        boolean isNumber = false;
        try {
            Integer.parseInt(x);

            isNumber = true;
        } catch (NumberFormatException e) {
        }
        return isNumber;
    }

    /**
     * Reads the whole raw steps resource one byte at a time into memory and decodes it with the
     * platform's default charset. After an IOException it returns whatever was read before the
     * failure.
     */
    private String readStepTxt() {
        InputStream inputStream = getResources().openRawResource(R.raw.steps);
        System.out.println(inputStream);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();


        int i;
        try {
            i = inputStream.read();
            while (i != -1) {

                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {

            e.printStackTrace();
        }


        return byteArrayOutputStream.toString();
    }

    /**
     * Reads the raw speedtime resource the same way as readStepTxt, for ReadTimeSpeed.
     */
    private String readTimeTxt() {
        InputStream inputStream = getResources().openRawResource(R.raw.speedtime);
        System.out.println(inputStream);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();


        int i;
        try {
            i = inputStream.read();
            while (i != -1) {

                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {

            e.printStackTrace();
        }


        return byteArrayOutputStream.toString();
    }
}
