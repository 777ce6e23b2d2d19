/*
 * Shows the 15 game steps as a three-column grid. Each cell shows a planet image overlaid with a
 * lock or star image, built from a 15-character progress string kept in Hawk under stepState.
 * onCreate fills the list and adapter first, then HandleUI works out the cell size. ListAdaptor
 * reads stepItemSize when it creates each cell, and that happens at the grid's layout, after
 * onCreate returns. Back leaves this screen for HomeScreen.
 */
package com.belbetor.numberlearninggame.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;
import com.belbetor.numberlearninggame.Adaptor.ListAdaptor;
import com.belbetor.numberlearninggame.R;
import com.belbetor.numberlearninggame.StepItemClass;

import java.util.ArrayList;
import java.util.List;

public class StepsActivity extends AppCompatActivity {
    /** Side of a step cell in px; HandleUI works it out before the grid's first layout. */
    public int stepItemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_steps);
       InitializeParameter();

        SetRecyclerView();
       HandleUI();

    }
    @Override
    public void onBackPressed() {
        // super finishes this activity, and HomeScreen is then started explicitly.
        super.onBackPressed();
        Intent intent = new Intent(StepsActivity.this,HomeScreen.class);
        startActivity(intent);
        finish();
    }

    private void InitializeParameter() {

    }

    private void HandleUI() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The cell side is the smaller of a 6.8th of the screen height and a 3.5th of its width.
        // For example, 1080 x 1920 px gives 282 and 308, so the side is 282.
        int height =  (int) (displayMetrics.heightPixels / 6.8);
        int width = (int) (displayMetrics.widthPixels / 3.5) ;

        // ListAdaptor gives this size to each cell it creates.
        if (height<width){
            stepItemSize=height;
        }else {
            stepItemSize=width;
        }



    }

    private void SetRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.step_recycler);
        List<StepItemClass> list = new ArrayList<StepItemClass>();
        final ListAdaptor adapter = new ListAdaptor(this, list);
        final RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        list.clear();
        int foregroundImageId;
        // With nothing stored, step 0 is open and the other 14 are locked. The string needs at
        // least 15 digit characters, or substring or valueOf throws.
        String state = Hawk.get("stepState", "044444444444444");
        Log.e("TAG_star", "\t get s:" + Hawk.get("stepState"));
        // Each character of the state: 0 = open, 4 = locked, otherwise the star count
        for (int i = 0; i <15  ; i++) {
            int backgroundImageId;
            boolean lock ;
            foregroundImageId=0;
            lock=true;
            int stepValue = Integer.valueOf(state.substring(i,i+1));
        // Backgrounds are looked up by name, planet0 to planet14; getIdentifier returns 0 if no
        // such drawable exists.
        backgroundImageId = getResources().getIdentifier("planet"+i, "drawable", getPackageName());
            if (stepValue==0){
                lock=false;
                foregroundImageId=0;
            }else  if (stepValue==4){
                foregroundImageId=getResources().getIdentifier("lock", "drawable", getPackageName());
            }else {
                // Digits other than 0 and 4 map to a star drawable and leave the step open; for
                // example '2' gives star2.
                foregroundImageId=getResources().getIdentifier("star"+stepValue, "drawable", getPackageName());
                lock=false;
            }
            list.add(new StepItemClass(i,backgroundImageId,foregroundImageId,lock));


        }


        // The adapter holds this same list object, already filled above, so it sees every item
        // when it is attached.
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);


        final RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // Item add and remove animations each run for 1000 ms.
        animator.setAddDuration(1000);
        animator.setRemoveDuration(1000);
        recyclerView.setItemAnimator(animator);


    }

}
