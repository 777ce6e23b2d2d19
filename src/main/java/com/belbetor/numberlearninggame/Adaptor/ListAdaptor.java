/*
 * Binds the step list from StepsActivity to square grid cells. Each cell shows the planet
 * background, an optional star or lock overlay, and a darker copy of the planet when the step is
 * locked. Tapping a locked cell only plays an error tone. Tapping an open cell plays a select
 * tone, passes the step index to CalculateActivity and finishes the hosting activity.
 * PlayButtonBeep plays the tones and picks the volume from a mute flag in Hawk.
 */
package com.belbetor.numberlearninggame.Adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Picasso;
import com.belbetor.numberlearninggame.Activity.CalculateActivity;
import com.belbetor.numberlearninggame.Activity.StepsActivity;
import com.belbetor.numberlearninggame.R;
import com.belbetor.numberlearninggame.StepItemClass;

import java.util.List;

public class ListAdaptor extends RecyclerView.Adapter<ListAdaptor.ListViewHoler>  {

    /**
     * Must be the StepsActivity instance: onCreateViewHolder casts it to read stepItemSize, and
     * the click handler finishes it as an Activity.
     */
    private Context context;
    private List<StepItemClass> list;
    public ListAdaptor(Context context, List<StepItemClass> list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public ListViewHoler onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.step_item_layout, parent,false);
        ViewGroup.LayoutParams params = view.findViewById(R.id.step_item).getLayoutParams();
        // Both sides get the same value, so each cell is square.
        params.height = params.width = ((StepsActivity) context).stepItemSize;
        return new ListViewHoler(view);
    }

    @Override
    public void onBindViewHolder(final ListViewHoler holder, int position) {
        final StepItemClass sic = list.get(position);
        final int id = sic.getId();
        int backgroundImageId = sic.getBackgroundImage();
        int foregroundImageId = sic.getForegroundImage();
        final boolean isLock = sic.isLock();
        ImageView backgroundImageView = holder.itemView.findViewById(R.id.background_place);
        ImageView foregroundImageView = holder.itemView.findViewById(R.id.foreground_place);
        ImageView darkLockImageView= holder.itemView.findViewById(R.id.darkerLock);
        Picasso.get().load(backgroundImageId).into(backgroundImageView);
        // StepsActivity uses a foreground id of 0 for an open step with no stars, so the overlay
        // is hidden. Visibility is set in both branches because holders are reused across
        // positions.
        if (foregroundImageId==0){
            foregroundImageView.setVisibility(View.INVISIBLE);
        }else {
            Picasso.get().load(foregroundImageId).into(foregroundImageView);
            foregroundImageView.setVisibility(View.VISIBLE);
        }
        // The darker layer loads the same planet image; only its visibility marks the step as
        // locked.
        Picasso.get().load(backgroundImageId).into(darkLockImageView);
        if (isLock){
            darkLockImageView.setVisibility(View.VISIBLE);
        }else {
            darkLockImageView.setVisibility(View.INVISIBLE);
        }

            holder.itemView.setClickable(true);
            // Set on every bind, replacing any earlier listener on the view, so id and isLock
            // belong to the item now shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLock){
                        try {
                            PlayButtonBeep(R.dimen.error_beep_sound);
                        }catch (Exception e){

                        }
                    }else {
                        PlayButtonBeep(R.dimen.stepSelect_beep_sound);


                        // Once the cell is no longer clickable, further taps on it do not reach
                        // this listener while the activity closes.
                        holder.itemView.setClickable(false);
                        Intent intent = new Intent(context,CalculateActivity.class);
                        // The extra is the 0-based step index as a string; for example, the third
                        // planet sends "2".
                        intent.putExtra("stepLevel",String.valueOf(id));
                        context.startActivity(intent);
                        Log.e("testBut", "onClick: "+holder.itemView.isClickable());

                        ((Activity)context).finish();

                    }

                }
            });



    }

    @Override
    public int getItemCount() {
        return list.size();
    }



    public class ListViewHoler extends RecyclerView.ViewHolder {

        public ListViewHoler(final View itemView) {
            super(itemView);
            // onBindViewHolder later sets its own listener on the same view, which replaces this
            // logging one.
            itemView.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("myapp","onClick：" + getPosition());
                }
            });
        }
    }
    private void PlayButtonBeep(int resourceId) {
        try {
            // resourceId is a dimen resource whose value is the tone type. When muted, the tone is
            // still played, only quieter and shorter: volume 10 for 100 ms instead of 90 for
            // 200 ms. Each generator is released when its tone ends.
            int toneType = (int) context.getResources().getDimension(resourceId);
            // Reads the isMuteFx key and treats a missing key as not muted.
            boolean isMute = Hawk.get("isMuteFx", false);
            if (isMute) {
                ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 10);
                toneG.startTone(toneType, 100);
                new Handler().postDelayed(toneG::release, 100);
            } else {

                ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 90);
                toneG.startTone(toneType, 200);
                new Handler().postDelayed(toneG::release, 200);
            }
        }catch (Exception e){

        }

    }



}
