/*
 * Tests the fuel screen reached from the main screen's fuel icon: the fuel total and its
 * consumption, today's date, three daily indicators that turn from LEFT to USED, the rewarded-ad
 * button that adds fuel, and the store and site links. openFuel starts FuelActivity from the
 * intent the main screen fired and idles so an ad can load, and adLoaded reads readiness from the
 * progress bar and the button background. The daily count lives in Data as adsPerDay and the time
 * of the last ad, which tests set directly to fake an earlier day.
 */
package org.talberio.kineticvisualacuity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The fuel screen: rewarded ads through the stand-ins, the daily three, and the links.
 */
public class FuelTest extends AppTest {
    /**
     * Indicator i counts as used when i is below the number of ads watched today.
     */
    private static final int[] INDICATORS = {R.id.fuel_textViewIndicator1,
            R.id.fuel_textViewIndicator2, R.id.fuel_textViewIndicator3};
    /**
     * Parsed once to ints so they compare directly with getCurrentTextColor().
     */
    private static final int USED = Color.parseColor("#333333");
    private static final int LEFT = Color.parseColor("#0055FF");

    /** Opens the fuel screen through the main screen's fuel icon and lets its ad load. */
    static FuelActivity openFuel(Activity main) {
        click(main.findViewById(R.id.f_imageViewFuel));
        // Robolectric records started intents instead of launching them, so the recorded intent is
        // passed on by hand and its extras reach FuelActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        FuelActivity fuel = Robolectric.buildActivity(FuelActivity.class, intent).setup().get();
        idle();
        return fuel;
    }

    static boolean adLoaded(FuelActivity fuel) {
        View reward = fuel.findViewById(R.id.fuel_textViewRewardAd);
        // Both signs must hold at once: the progress bar hidden and the button's background
        // switched to the reward drawable.
        return fuel.findViewById(R.id.fuel_progressBarLoading).getVisibility() == View.INVISIBLE
                && drawableId(reward.getBackground()) == R.drawable.bg_button_reward_ad;
    }

    static void assertIndicators(FuelActivity fuel, int used) {
        for (int i = 0; i < 3; i++) {
            int color = ((TextView) fuel.findViewById(INDICATORS[i])).getCurrentTextColor();
            // With used = 2, indicators 0 and 1 must be USED and indicator 2 LEFT.
            assertEquals(i < used ? USED : LEFT, color);
        }
    }

    @Test
    public void eachWatchedAdAddsFiftyFuelUpToThreeADay() {
        ActivityController<LiteMainActivity> main = Robolectric.buildActivity(LiteMainActivity.class).setup();
        FuelActivity fuel = openFuel(main.get());
        // The main screen is paused and stopped as when the fuel screen covers it, so
        // restart().resume() below brings it back and it must show the new total.
        main.pause().stop();

        // Fresh data starts with 100 fuel and zero consumption.
        assertEquals("100", text(fuel, R.id.fuel_textViewFuel));
        assertEquals("0", text(fuel, R.id.fuel_textViewFuelConsumption));
        assertEquals(DateFormat.format("yyyy/MM/dd", System.currentTimeMillis()).toString(),
                text(fuel, R.id.fuel_textViewToday));
        assertIndicators(fuel, 0);
        // Each ad adds 50: after ads 1, 2 and 3 the fuel reads 150, 200 and 250 and the day's
        // count 1, 2 and 3.
        for (int ad = 1; ad <= 3; ad++) {
            assertTrue(adLoaded(fuel));
            click(fuel.findViewById(R.id.fuel_textViewRewardAd));
            assertEquals(String.valueOf(100 + 50 * ad), text(fuel, R.id.fuel_textViewFuel));
            assertEquals(ad, data().getAdsPerDay());
            assertIndicators(fuel, ad);
        }
        // After the third ad no new ad loads, and pressing the button then leaves the fuel at 250.
        assertFalse(adLoaded(fuel));
        click(fuel.findViewById(R.id.fuel_textViewRewardAd));
        assertEquals(250, data().getFuel());

        click(fuel.findViewById(R.id.fuel_imageButton_done));
        main.restart().resume();
        assertEquals("250", text(main.get(), R.id.fuel_textViewFuel));
    }

    @Test
    public void noAdLoadsAfterTodaysThreeAndAnEarlierDaysCountStartsAgain() {
        data().setAdsPerDay(3);
        // Three ads stamped now: today's quota is used up before the screen opens.
        data().setDateLastAdMillis(System.currentTimeMillis());
        LiteMainActivity main = launch();
        FuelActivity fuel = openFuel(main);
        assertFalse(adLoaded(fuel));
        assertIndicators(fuel, 3);

        // Moving the last ad two days back makes the stored count belong to an earlier day;
        // opening the screen again resets it to 0, loads an ad and a watched ad raises fuel from
        // 100 to 150.
        data().setDateLastAdMillis(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        fuel = openFuel(main);
        assertEquals(0, data().getAdsPerDay());
        assertIndicators(fuel, 0);
        assertTrue(adLoaded(fuel));
        click(fuel.findViewById(R.id.fuel_textViewRewardAd));
        assertEquals(150, data().getFuel());
    }

    static List<String> openedLinks() {
        List<String> links = new ArrayList<>();
        LiteMainActivity main = launch();
        click(main.findViewById(R.id.buttonHowToUse));
        // The How to use page comes first in the list, then the four fuel-screen links in the
        // order of ids.
        links.add(shadowOf(main).getNextStartedActivity().getDataString());
        FuelActivity fuel = openFuel(main);
        int[] ids = {R.id.fuel_imageButtonKVAGooglePlay, R.id.fuel_textViewKVAHttp,
                R.id.fuel_imageButtonNBackGooglePlay, R.id.fuel_textViewNBackHttp};
        for (int id : ids) {
            click(fuel.findViewById(id));
            Intent intent = shadowOf(fuel).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            links.add(intent.getDataString());
        }
        return links;
    }

    @Test
    public void linksOpenTheirAddressesTheJapaneseOnesUnderAJapaneseLocale() {
        String site = "https://android.support-site.example/";
        String store = "https://play.google.com/store/apps/details?id=org.talberio.";
        assertEquals(Arrays.asList(site + "kineticvisualacuity/", store + "kineticvisualacuity",
                site + "kineticvisualacuity/", store + "nback.lite", site + "nback/"), openedLinks());
        Locale before = Locale.getDefault();
        // Locale.setDefault changes the JVM default for the rest of the process, so finally
        // restores it even when an assertion fails; under Locale.JAPAN the site links gain a -j
        // path while the store links stay the same.
        Locale.setDefault(Locale.JAPAN);
        try {
            assertEquals(Arrays.asList(site + "kineticvisualacuity-j/", store + "kineticvisualacuity",
                    site + "kineticvisualacuity-j/", store + "nback.lite", site + "nback-j/"), openedLinks());
        } finally {
            Locale.setDefault(before);
        }
    }
}
