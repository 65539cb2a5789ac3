/*
 * Extends the main game screen with a fuel gate: each start costs fuel equal to the current level,
 * and a dialog refuses the start when fuel is short. A panel between games shows the fuel count
 * and opens FuelActivity. It is hidden when a game starts and shown again when an answer ends one,
 * and onResume refreshes the count after returning from that screen. It also sets the game-over
 * text's margins and points the support link at this app's page.
 */
package org.talberio.kineticvisualacuity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class LiteMainActivity extends MainActivity {
    private ViewGroup viewGroupForLite;
    private TextView textViewFuel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lite version
        viewGroupForLite = findViewById(R.id.layout_for_lite);
        // Shown at creation so the fuel panel is visible before the first game starts.
        viewGroupForLite.setVisibility(View.VISIBLE);

        ImageView imageView = findViewById(R.id.f_imageViewFuel);
        imageView.setOnClickListener(view ->
                startActivity(new Intent(LiteMainActivity.this, FuelActivity.class)));

        textViewFuel = findViewById(R.id.fuel_textViewFuel);
        textViewFuel.setText(String.valueOf(data.getFuel()));

        // "GAMEOVER！"の margin (左右 4dp, 下 70dp) を設定
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts dp to pixels with the screen density; at density 2.0 this gives 8 px and 140
        // px, and the int cast truncates fractions.
        int MARGIN_PADDING_4_DP = (int)(metrics.density * 4);
        int MARGIN_PADDING_70_DP = (int)(metrics.density * 70);
        TextView textView = findViewById(R.id.a_textViewGameover);
        // The cast requires the game-over text's parent layout to supply margin-capable layout
        // params.
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams)textView.getLayoutParams();
        layoutParams.setMargins(MARGIN_PADDING_4_DP, 0, MARGIN_PADDING_4_DP, MARGIN_PADDING_70_DP);
        textView.setLayoutParams(layoutParams);
    }

    @Override
    protected void start() {
        int level = data.getLevel();
        long fuel = data.getFuel();
        // Example: level 5 with fuel 3 shows the dialog and nothing starts; with fuel 5, fuel
        // drops to 0 and consumption grows by 5 before the game starts.
        if (level > fuel) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LiteMainActivity.this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.NotEnoughFuel));
            alertDialogBuilder.setPositiveButton("OK", null);
            alertDialogBuilder.show();
        }
        else {
            fuel -= level;
            data.setFuel(fuel);
            textViewFuel.setText(String.valueOf(fuel));
            data.setFuelConsumption(data.getFuelConsumption() + level);
            // The panel is hidden before super.start() runs, and endAnswer shows it again.
            viewGroupForLite.setVisibility(View.INVISIBLE);
            super.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the label, because fuel may have been added on the fuel screen.
        textViewFuel.setText(String.valueOf(data.getFuel()));
    }

    @Override
    protected void endAnswer(String answer) {
        super.endAnswer(answer);
        viewGroupForLite.setVisibility(View.VISIBLE);
    }

    @Override
    protected void toSupportPage() {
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

    @Override
    protected void checkScreen() {
        // Only delegates to MainActivity's check.
        super.checkScreen();
    }

}
