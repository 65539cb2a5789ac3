/*
 * Shows the stored scores in a list backed by ScoreAdapter, with this activity as the adapter's
 * ScoreRelatedMethods listener, so row events come back here as list positions. Each action first
 * maps the position to a score ID through the adapter's scoreIDs list. Deletion asks for
 * confirmation, then removes the score from Data and from that list. Memo edits go to
 * EditScoreActivity, and onResume reloads the list afterwards. A file picked under
 * REQUEST_CODE_CREATE_FILE receives Data's CSV export.
 */
package org.talberio.kineticvisualacuity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ScoreActivity extends AppCompatActivity implements ScoreRelatedMethods{

    /**
     * onActivityResult acts only on results carrying this request code; any other code is ignored.
     */
    private static final int REQUEST_CODE_CREATE_FILE = 1000;

    /**
     * Shared store taken from MyApplication, so this screen and its adapter read the same data.
     */
    private Data data;
    private ScoreAdapter scoreAdapter;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        setStatusBar();
        data = ((MyApplication)getApplication()).data;

        ArrayList<Long> sIDs = data.getScoreIDs();
        ListView listView = findViewById(R.id.sc_listView);
        // The adapter keeps sIDs as its rows, so the positions passed back later index into this
        // list.
        scoreAdapter = new ScoreAdapter(this, R.layout.list_items_score, data, sIDs, this);
        listView.setAdapter(scoreAdapter);
        
        Button buttonCSV = findViewById(R.id.sc_button_csv);
        buttonCSV.setVisibility(View.GONE);
        
        ImageButton buttonMail = findViewById(R.id.sc_imageButton_mail);
        buttonMail.setVisibility(View.GONE);

        ImageButton buttonDone = findViewById(R.id.sc_imageButton_done);
        // Only the Done button stays active here, because the CSV and mail buttons are hidden just
        // above.
        buttonDone.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the rows again, so a memo edited in EditScoreActivity shows on return.
        scoreAdapter.updateItems(data.getScoreIDs());
        // Needed because updateItems only swaps the list reference and does not redraw the rows.
        scoreAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Writes only when the request succeeded and the result carries a target URI, so a
        // cancelled picker does nothing.
        if (requestCode == REQUEST_CODE_CREATE_FILE && resultCode == RESULT_OK) {
            if (resultData != null && resultData.getData() != null) {
                Uri uri = resultData.getData();
                    // The CSV is built when the file is chosen, and getBytes encodes it with the
                    // platform default charset.
                    String sBody = data.getCSV();
                    // Try-with-resources closes the stream even if write throws. A null stream
                    // writes nothing and shows no message.
                    try (OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
                        if (outputStream != null) {
                            outputStream.write(sBody.getBytes());
                        }
                    } catch (Exception e) {
                        // Any failure while opening or writing ends up here and shows
                        // csv_save_failed.
                        e.printStackTrace();
                        for (int i = 0; i < 2; i++) {
                            Toast.makeText(this, getResources().getString(R.string.csv_save_failed), Toast.LENGTH_LONG).show();
                        }
                    }
            }
        }
    }

    private void setStatusBar() {
        Window window = getWindow();
        // setStatusBarColor has an effect only while the window draws its own system bar
        // backgrounds, so this flag must come first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#666666"));
    }

    /**
     * Row taps do nothing on this screen. The adapter still calls this before it opens the action
     * dialog.
     */
    @Override
    public void selectScore(int position) {
    }
    
    @Override
    public void createScoreActionDialogFragment(int position) {
        long id;
        String sScore;
        String sDateEnd;

        // Reads the row's values back from the database by ID, then passes them to the dialog for
        // display.
        id = scoreAdapter.scoreIDs.get(position);
        ScoreAdapter.ItemValues itemValues = scoreAdapter.getItemValues(id);
        sScore= itemValues.sScore;
        sDateEnd = itemValues.sDateEnd;
        FragmentManager fm = getSupportFragmentManager();
        // The dialog gets the position, not the ID, and the handlers below turn it back into an ID
        // from scoreIDs.
        ScoreActionDialogFragment scoreActionDialogFragment = ScoreActionDialogFragment.newInstance(position,sScore, sDateEnd);
        scoreActionDialogFragment.show(fm, "scoreActions");
    }

    /**
     * Nothing to undo, because opening the dialog changed no state.
     */
    public void cancelScoreActionDialogFragment() {
    }

    public void deleteScore(int position) {
        long id = scoreAdapter.scoreIDs.get(position);
        ScoreAdapter.ItemValues itemValues = scoreAdapter.getItemValues(id);
        String sScore = itemValues.sScore;
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // With a delete string of "Delete", score 12 and end date D, the title reads "Delete
        // [12](D) ?". Locale.US keeps the format independent of the device locale.
        String sTitle = String.format(Locale.US, "%s [%s](%s) ?",
                getResources().getString(R.string.delete), sScore, itemValues.sDateEnd);

        alertDialogBuilder.setTitle(sTitle);
        
        // The score is removed only from this button; the cancel button just dismisses the dialog.
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.delete), (dialog, which) -> deleteScore_exe(position));

        alertDialogBuilder.setNegativeButton(getResources().getString(android.R.string.cancel), (dialog, which) -> {});

        alertDialogBuilder.show();
    }
    
    public void deleteScore_exe(final int position) {
        // The ID is read before the list entry is removed, because the removal shifts every later
        // position down by one.
        long id = scoreAdapter.scoreIDs.get(position);
        data.deleteScore(id);
        scoreAdapter.deleteItem(position);
        scoreAdapter.notifyDataSetChanged();
    }

    /**
     * The memo is sent as the editor's starting text. The edited value shows up through the reload
     * in onResume.
     */
    public void editScoreMemo(final int position) {
        long id;
        String memo;
        
        id = scoreAdapter.scoreIDs.get(position);
        ScoreAdapter.ItemValues itemValues = scoreAdapter.getItemValues(id);
        memo = itemValues.sMemo;
        
        Intent intent = new Intent(ScoreActivity.this, EditScoreActivity.class);
        intent.putExtra("id", scoreAdapter.scoreIDs.get(position));
        intent.putExtra("memo", memo);
        startActivity(intent);
    }
}
