/*
 * Checks the age selection screen under Robolectric. A tap on each age card should store that
 * age's level, a medium time difficulty and a coin count of 100, log an age event that carries the
 * user id from the intent, start the home screen and finish. The tests also check that the
 * descriptions show Persian digits under Farsi resources, and that FaNum.convert swaps ASCII
 * digits only when the default locale is Farsi or Arabic. The last test changes the JVM's default
 * locale, so it is saved and put back after each test.
 */
package com.belbetor.numberlearninggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belbetor.numberlearninggame.Activity.AgeSelectActivity;
import com.belbetor.numberlearninggame.Activity.HomeScreen;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AgeSelectTest {
    /**
     * Read when the test instance is built, before any test has changed it, so tearDown can
     * restore it for later tests in the same JVM.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        // Hawk must be initialised before the activity reads or writes any key.
        AppHost.start();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private AgeSelectActivity open() {
        // The logged event's user_id must echo this "userId" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgeSelectActivity.class)
                .putExtra("userId", "device-7");
        return Robolectric.buildActivity(AgeSelectActivity.class, intent).setup().get();
    }

    @Test
    public void eachCardStoresItsAgeAndOpensHome() {
        // Each row holds the card's id prefix, the Level string expected in Hawk, and the
        // age_range text expected in the event.
        String[][] cards = {{"child", "1", "Child"}, {"teen", "2", "Teen"}, {"adult", "3", "Adult"}};
        for (String[] card : cards) {
            // Seeding a count other than 100 lets the coin assertion show that the click sets the
            // count and does not just leave it as it was.
            Hawk.put("Coin", 7);
            AgeSelectActivity activity = open();
            // The card id is looked up by name, so "teen" resolves to the id of "teen_card".
            int id = activity.getResources().getIdentifier(card[0] + "_card", "id", activity.getPackageName());

            activity.findViewById(id).performClick();

            assertEquals(card[1], Hawk.get("Level"));
            assertEquals("MEDIUM", Hawk.get("timeDifficulty"));
            assertEquals(100, (int) Hawk.<Integer>get("Coin"));
            String event = AppHost.event("age_selected");
            assertTrue(event, event.contains("age_range=" + card[2]) && event.contains("user_id=device-7"));
            // getNextStartedActivity removes the intent it returns, so each loop pass reads only
            // what that pass's activity started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * The "fa" qualifier picks the Farsi resources and locale for this test alone.
     */
    @Test
    @Config(qualifiers = "fa")
    public void descriptionsShowPersianDigitsUnderFarsi() {
        TextView child = open().findViewById(R.id.child_description);

        assertTrue(child.getText().toString(), child.getText().toString().contains("۴"));
        // Not one ASCII digit may remain anywhere in the description.
        assertTrue(!child.getText().toString().matches(".*[0-9].*"));
    }

    @Test
    public void faNumConvertsDigitsOnlyForPersianScriptLanguages() {
        // Only the default locale changes here, with no activity, so the conversion rule is tested
        // directly: Farsi and Arabic get Persian digits, English keeps its digits.
        Locale.setDefault(new Locale("fa"));
        assertEquals("۱۲ / ۱۵", FaNum.convert("12 / 15"));
        Locale.setDefault(new Locale("ar"));
        assertEquals("۹۰", FaNum.convert("90"));
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("12 / 15", FaNum.convert("12 / 15"));
    }
}
