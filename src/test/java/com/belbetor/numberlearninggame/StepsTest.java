/*
 * Checks the step map of StepsActivity under Robolectric: a 15-cell RecyclerView in a three-column
 * grid whose planet images, overlays and darkerLock shading follow the stepState string kept in
 * Hawk. Because images arrive asynchronously, the first test polls imagesIn until every cell has
 * them. It then compares each cell with what its digit predicts, and clicks a locked step and an
 * open step to check the tone, the started activity and whether the map finishes. The second test
 * checks the square cell size derived from the display, and that a bound holder shows its own
 * step.
 */
package com.belbetor.numberlearninggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.ToneGenerator;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetor.numberlearninggame.Activity.CalculateActivity;
import com.belbetor.numberlearninggame.Activity.StepsActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StepsTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    /** Whether Picasso has put every cell's planet and overlay in. */
    private static boolean imagesIn(RecyclerView grid) {
        // Only the first 15 positions are read, matching the item count asserted later; a position
        // with no laid-out holder makes the itemView access throw rather than return false.
        for (int step = 0; step < 15; step++) {
            View cell = grid.findViewHolderForAdapterPosition(step).itemView;
            ImageView foreground = cell.findViewById(R.id.foreground_place);
            // A hidden foreground needs no image, so an open step with no overlay still counts as
            // loaded.
            if (AppHost.image(cell.findViewById(R.id.background_place)) == null
                    || foreground.getVisibility() == View.VISIBLE && AppHost.image(foreground) == null) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void mapShowsEachStepStateAndOpensOnlyOpenSteps() throws Exception {
        // By the assertions below, digit 3 gives star3, 1 gives star1, 0 gives no overlay and 4
        // gives a lock, and every step after index 2 is shaded by darkerLock.
        Hawk.put("stepState", "310444444444444");
        StepsActivity map = Robolectric.setupActivity(StepsActivity.class);
        AppHost.idle();
        RecyclerView grid = map.findViewById(R.id.step_recycler);
        // Polls at most 100 times, calling AppHost.run(50) between checks, and stops as soon as
        // every cell has its images; the assertions below then report any image still missing.
        for (int i = 0; i < 100 && !imagesIn(grid); i++) {
            AppHost.run(50);
        }
        assertEquals(15, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        String[] overlays = {"star3", "star1", null, "lock"};
        for (int step = 0; step < 15; step++) {
            View cell = grid.findViewHolderForAdapterPosition(step).itemView;
            ImageView foreground = cell.findViewById(R.id.foreground_place);
            String overlay = step < 4 ? overlays[step] : "lock";
            assertEquals("planet" + step, AppHost.image(cell.findViewById(R.id.background_place)));
            assertEquals(overlay == null ? View.INVISIBLE : View.VISIBLE, foreground.getVisibility());
            if (overlay != null) {
                assertEquals(overlay, AppHost.image(foreground));
            }
            assertEquals(step > 2 ? View.VISIBLE : View.INVISIBLE,
                    cell.findViewById(R.id.darkerLock).getVisibility());
        }

        // Step 3 is locked, so the click must play the negative tone, start nothing and leave the
        // map open.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(ToneGenerator.TONE_PROP_NACK, AppHost.lastTone());
        assertNull(shadowOf(map).getNextStartedActivity());
        assertFalse(map.isFinishing());

        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(ToneGenerator.TONE_PROP_ACK, AppHost.lastTone());
        Intent game = shadowOf(map).getNextStartedActivity();
        assertEquals(CalculateActivity.class.getName(), game.getComponent().getClassName());
        // The step index travels as a String extra, so position 2 arrives as "2".
        assertEquals("2", game.getStringExtra("stepLevel"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void cellsTakeTheScreenSizeAndShowTheStepBoundToThem() throws Exception {
        StepsActivity map = Robolectric.setupActivity(StepsActivity.class);
        AppHost.idle();
        RecyclerView grid = map.findViewById(R.id.step_recycler);
        DisplayMetrics screen = map.getResources().getDisplayMetrics();
        // On a 480x800 screen, 800/6.8 is about 117.6 and 480/3.5 about 137.1, so the cell side is
        // 117 after truncation.
        int side = (int) Math.min(screen.heightPixels / 6.8, screen.widthPixels / 3.5);
        View cell = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.step_item);
        assertEquals(side, cell.getWidth());
        assertEquals(side, cell.getHeight());

        // a holder bound after a later one was created shows its own step: 0 is open
        RecyclerView.Adapter adapter = grid.getAdapter();
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(grid, 0);
        adapter.onCreateViewHolder(grid, 0);
        adapter.onBindViewHolder(first, 0);
        assertEquals(View.INVISIBLE, first.itemView.findViewById(R.id.darkerLock).getVisibility());
    }
}
