/*
 * Shows the player's fuel total and lifetime fuel consumption, and lets them earn 50 fuel per
 * watched rewarded video, up to three videos per calendar day. onCreate binds the views and starts
 * a consent update. Once consent handling allows ads, initAndLoadAdTry posts initAndLoadAd to the
 * main thread. That method fills the date view and the three daily indicators, resets the daily
 * count when the stored last-ad time is not today, and starts the ad SDK and the first load. The
 * shared Data object holds fuel, consumption, the daily count and the last-ad time, while the date
 * view's text serves as "today" in the daily checks. The remaining buttons open store and support
 * pages.
 */
package org.talberio.kineticvisualacuity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Locale;

public class FuelActivity extends AppCompatActivity {

    /**
     * Assigned in initAndLoadAdWithGDPR before the update request, and read again inside the
     * consent callbacks and in loadForm.
     */
    ConsentInformation consentInformation;
    /**
     * The application-wide Data instance, so fuel and counts written here are seen wherever that
     * instance is read; it is null if MyApplication failed to open the database.
     */
    private Data data;
    private TextView textViewFuel;
    /**
     * Non-null only from a successful load until that ad is dismissed; showRewardedAd shows
     * nothing while it is null.
     */
    private RewardedAd rewardedAd;
    /**
     * Built in initAndLoadAd and attached to each ad as it loads; it stays null when initAndLoadAd
     * returns early because the day's limit is already reached.
     */
    private FullScreenContentCallback fullScreenContentCallback;
    private ProgressBar progressBarLoading;
    private TextView textViewRewardAd;
    /**
     * Stays null until initAndLoadAd runs after consent handling, which is why showRewardedAd
     * checks it first.
     */
    private TextView textViewToday; // 年/月/日
    /**
     * One view per daily ad slot; slot i counts as used while i < adsPerDay.
     */
    private final TextView[] textViewsIndicator = new TextView[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel);

        setStatusBar();

        data = ((MyApplication)getApplication()).data;

        // region Top
        textViewFuel = findViewById(R.id.fuel_textViewFuel);
        textViewFuel.setText(String.valueOf(data.getFuel()));

        TextView textView = findViewById(R.id.fuel_textViewFuelConsumption);
        textView.setText(String.valueOf(data.getFuelConsumption()));

        textViewRewardAd = findViewById(R.id.fuel_textViewRewardAd);
        textViewRewardAd.setOnClickListener(view -> showRewardedAd());

        progressBarLoading = findViewById(R.id.fuel_progressBarLoading);
        // adNotReady also shows the progress bar, so the next line hides it again; the button
        // keeps its grey not-ready background until an ad loads.
        adNotReady();
        progressBarLoading.setVisibility(View.INVISIBLE);
        // endregion Top

        ImageButton imageButton = findViewById(R.id.fuel_imageButtonKVAGooglePlay);
        imageButton.setOnClickListener(view -> toGooglePlayKVA());

        TextView kvaHttpUrl = findViewById(R.id.fuel_textViewKVAHttp);
        kvaHttpUrl.setOnClickListener(view -> toSupportPageKVA());

        imageButton = findViewById(R.id.fuel_imageButtonNBackGooglePlay);
        imageButton.setOnClickListener(view -> toGooglePlayNBack1());

        TextView nbackHttpUrl = findViewById(R.id.fuel_textViewNBackHttp);
        nbackHttpUrl.setOnClickListener(view -> toSupportPageNBack());

        // Return (finish()は強制returnじゃない)
        imageButton = findViewById(R.id.fuel_imageButton_done);
        imageButton.setOnClickListener(view -> finish());

        // Called last, after every view the consent path and ad loading touch has been bound.
        initAndLoadAdWithGDPR();
    }

    @SuppressWarnings({"unused", "UnnecessaryReturnStatement"})
    private void changeForTest() {
        data.setDateLastAdMillis(data.getDateLastAdMillis() - 1000 * 60 * 60 * 24);
        data.setAdsPerDay(2);
        Log.d("debug2", "changed!  adsPerDay:" + data.getAdsPerDay() + " DateLastAd:" +
                DateFormat.format("yyyy-MM-dd", data.getDateLastAdMillis()));

        textViewToday.setText(DateFormat.format("yyyy/MM/dd", data.getDateLastAdMillis()));

        int adsPerDay = data.getAdsPerDay();
        for (int i = 0; i < 3; i++) {
            if (i < adsPerDay) {
                textViewsIndicator[i].setTextColor(Color.parseColor("#333333"));
            }
            else {
                textViewsIndicator[i].setTextColor(Color.parseColor("#0055FF"));
            }
        }
    }

    /**
     * Posting to the main looper runs initAndLoadAd later on the UI thread; the try covers only
     * the post call, not exceptions thrown inside initAndLoadAd.
     */
    private void initAndLoadAdTry() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            handler.post(this::initAndLoadAd);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadForm() {

        // The callback runs whether the form was shown, skipped or failed, and ads load only if
        // the consent held afterwards permits requests.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, loadAndShowError -> {
            if (loadAndShowError != null) {
                // Consent gathering failed.
                Log.w("#### 0 GDPR Error",
                        String.format("%s: %s",
                                loadAndShowError.getErrorCode(),
                                loadAndShowError.getMessage()));
            }

            if (consentInformation.canRequestAds()) {
                initAndLoadAdTry();
            }

        });
    }

    /**
     * Outcomes by status: with a form available, REQUIRED shows the form, NOT_REQUIRED or OBTAINED
     * loads ads, UNKNOWN only shows a toast. Without a form, REQUIRED matches no branch, so
     * nothing loads.
     */
    private void initAndLoadAdWithGDPR() {
        // Set tag for under age of consent. false means users are not under age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    if (consentInformation.isConsentFormAvailable()) {

                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            loadForm();
                        }
                        else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED ||
                                consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            initAndLoadAdTry();
                        }
                        else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                            Toast.makeText(this, "UNKNOWN " + consentInformation.getConsentStatus(), Toast.LENGTH_SHORT).show();
                        }

                    }
                    else {

                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED ||
                                consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            initAndLoadAdTry();
                        }
                        else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                            Toast.makeText(this, "UNKNOWN " + consentInformation.getConsentStatus(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w("#### 1 GDPR error",
                            String.format("%s: %s",
                                    requestConsentError.getErrorCode(),
                                    requestConsentError.getMessage()));
                    // A failed update loads ads only if the consent already held allows it.
                    if (consentInformation.canRequestAds()) {
                        initAndLoadAdTry();
                    }
                });
    }

    /**
     * Order matters: the date view must hold today's date before calcAdsPerDay reads it. With
     * three ads already counted today, the method returns before showing the spinner, starting the
     * SDK or creating the dismissal callback.
     */
    private void initAndLoadAd() {

        textViewToday = findViewById(R.id.fuel_textViewToday);
        textViewToday.setText(DateFormat.format("yyyy/MM/dd", System.currentTimeMillis()));

        textViewsIndicator[0] = findViewById(R.id.fuel_textViewIndicator1);
        textViewsIndicator[1] = findViewById(R.id.fuel_textViewIndicator2);
        textViewsIndicator[2] = findViewById(R.id.fuel_textViewIndicator3);

        calcAdsPerDay();

        if (!canLoadAds()) return;

        progressBarLoading.setVisibility(View.VISIBLE);

        // The first ad load starts only from the SDK's initialization callback.
        MobileAds.initialize(this, initializationStatus -> loadRewardAd());


        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Don't forget to set the ad reference to null so you
                // don't show the ad a second time.
                rewardedAd = null;
                // After a dismissal the button greys out; a new ad loads only while the day's
                // count is under three, otherwise the spinner is hidden and the button stays grey.
                adNotReady();
                progressBarLoading.setVisibility(View.INVISIBLE);
                if (canLoadAds()) loadRewardAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FuelActivity.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.FailedToLoadAd));
                // Pressing OK starts a fresh load, which greys the button again until it succeeds.
                alertDialogBuilder.setPositiveButton("OK", (dialogInterface, i) -> loadRewardAd());
                alertDialogBuilder.show();
            }
        };

    }

    private void setStatusBar() {
        Window window = getWindow();
        // The status bar colour only takes effect while the window draws the system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#666666"));
    }

    @SuppressWarnings("ConstantConditions")
    private void loadRewardAd() {

        // Greys the button and shows the spinner for as long as the load is pending.
        adNotReady();

        AdRequest adRequest = new AdRequest.Builder().build();
        String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        RewardedAd.load(this, adUnitId, adRequest,
                new RewardedAdLoadCallback() {

                    @Override
                    public void onAdLoaded(RewardedAd ad) {

                            rewardedAd = ad;
                            // Attaching the shared callback lets a dismissal clear this reference
                            // and start the next load.
                            rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);

                            adReady();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);

                        // No retry here: the button stays grey and the spinner stays visible, as
                        // adNotReady left them, until another load succeeds.
                        Toast.makeText(FuelActivity.this, getResources().getString(R.string.FailedToLoadAd), Toast.LENGTH_LONG).show();
                    }
                });

    }

    @SuppressWarnings("ConstantConditions")
    private void showRewardedAd() {

        // The date view is only set once consent handling has finished
        if (textViewToday == null) {
            // Returns without action if consent handling has not yet finished.
            return;
        }

        String todayText = DateFormat.format("yyyy/MM/dd", System.currentTimeMillis()).toString();
        // If midnight has passed since the date view was filled, the screen closes instead of
        // showing an ad; the daily count is only reset when the screen is built again.
        if (!todayText.equals(textViewToday.getText().toString())) {
            finish();
            return;
        }

        if (rewardedAd != null) {
            rewardedAd.show(FuelActivity.this, rewardItem -> {

                // Runs when the reward is earned: fuel rises by 50 (for example 120 becomes 170),
                // the label updates, then the daily count is bumped.
                data.setFuel(data.getFuel() + 50L);

                textViewFuel.setText(String.valueOf(data.getFuel()));

                increaseAdsPerDay();
            });
        }

    }

    /**
     * The ready state: the reward button background drawable is set and the spinner hidden.
     */
    private void adReady() {
        textViewRewardAd.setBackground(
                ContextCompat.getDrawable(this, R.drawable.bg_button_reward_ad)
        );
        progressBarLoading.setVisibility(View.INVISIBLE);
    }

    private void adNotReady() {
        // The not-ready state: a grey button with the spinner visible.
        textViewRewardAd.setBackgroundColor(Color.parseColor("#dddddd"));
        progressBarLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the count to 0 when no ad has ever been stamped, or when the stamped day differs from
     * the date view, and then colours the indicators. For example, a count of 2 stamped today
     * leaves slots 0 and 1 dark and slot 2 blue.
     */
    private void calcAdsPerDay() {
        String todayText = textViewToday.getText().toString();

        long dateLastAdMillis = data.getDateLastAdMillis();
        // A stored time of 0 means no ad has been watched yet.
        if (dateLastAdMillis == 0) {
            // 初回
            data.setAdsPerDay(0);
        }
        else {
            // Comparing formatted day strings rather than millisecond differences makes the reset
            // follow local calendar days.
            String dateLastAdMillisText = DateFormat.format("yyyy/MM/dd", dateLastAdMillis).toString();
            if (!dateLastAdMillisText.equals(todayText)){
                // 前回動画を見た日が今日ではなかったら
                data.setAdsPerDay(0);
            }
        }

        int adsPerDay = data.getAdsPerDay();

        for (int i = 0; i < 3; i++) {
            if (i < adsPerDay) {
                textViewsIndicator[i].setTextColor(Color.parseColor("#333333"));
            }
            else {
                textViewsIndicator[i].setTextColor(Color.parseColor("#0055FF"));
            }
        }
    }

    /**
     * Adds one to the count and stamps the current time; if the date has rolled over, it moves the
     * date view to today and sets the count to 1 instead, for this first ad of the new day.
     */
    private void increaseAdsPerDay() {
        long dateLastAdMillis = System.currentTimeMillis();
        String todayText = DateFormat.format("yyyy/MM/dd", dateLastAdMillis).toString();

        if (!todayText.equals(textViewToday.getText().toString())) {
            // 前回動画を見た日が今日ではなかったら (今日初めて見た場合)
            textViewToday.setText(todayText);
            data.setAdsPerDay(1);
        }
        else {
            data.setAdsPerDay(data.getAdsPerDay() + 1);
        }
        data.setDateLastAdMillis(dateLastAdMillis);

        // Refreshes the indicators; the count set above is kept because the stamp is now today.
        calcAdsPerDay();
    }

    private boolean canLoadAds() {
        // True for counts 0, 1 and 2, and false once three ads have been counted today.
        return 3 - data.getAdsPerDay() > 0;
    }

    private void toGooglePlayKVA() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.talberio.kineticvisualacuity"));
        startActivity(intent);
    }

    @SuppressWarnings("ConstantConditions")
    protected void toSupportPageKVA() {
        // The page is picked by the device language code alone: "ja" gets the Japanese page and
        // anything else gets the default page.
        if (Locale.getDefault().getLanguage().equals("ja")) {
            final Uri uri = Uri.parse("https://android.support-site.example/kineticvisualacuity-j/");
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            final Uri uri = Uri.parse("https://android.support-site.example/kineticvisualacuity/");
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void toGooglePlayNBack1() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.talberio.nback.lite"));
        startActivity(intent);
    }

    private void toGooglePlayNBack10() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.talberio.nback"));
        startActivity(intent);
    }

    @SuppressWarnings("ConstantConditions")
    protected void toSupportPageNBack() {
        if (Locale.getDefault().getLanguage().equals("ja")) {
            final Uri uri = Uri.parse("https://android.support-site.example/nback-j/");
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            final Uri uri = Uri.parse("https://android.support-site.example/nback/");
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Maps the four consent status constants to their names, with "???" for any other value.
     */
    private String getStringConsentStatus(int consentStatus) {
        String string;
        switch (consentStatus) {
            case ConsentInformation.ConsentStatus.UNKNOWN:
                string = "UNKNOWN";
                break;
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                string = "NOT_REQUIRED";
                break;
            case ConsentInformation.ConsentStatus.REQUIRED:
                string = "REQUIRED";
                break;
            case ConsentInformation.ConsentStatus.OBTAINED:
                string = "OBTAINED";
                break;
            default:
                string = "???";
                break;
        }
        return string;
    }

}
