/*
 * Lets the user edit the memo of one stored score. The score id and current memo arrive as intent
 * extras, the memo is shown in an EditText, and the apply button writes it through the
 * application-wide Data object before closing; the back button closes without saving. Touches not
 * consumed by any child view hide the soft keyboard.
 */
package org.talberio.kineticvisualacuity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

public class EditScoreActivity extends AppCompatActivity {
    private Long id;
    private String memo;
    private Data data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens, even though the memo field is present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_edit_score);

        Intent intent = getIntent();
        // Falls back to 0 if the caller passed no id.
        id = intent.getLongExtra("id", 0);
        memo = intent.getStringExtra("memo");
        data = ((MyApplication) getApplication()).data;

        TextView idTextView = findViewById(R.id.es_textview_id);
        idTextView.setText(getResources().getString(R.string.id) + ":" + id);

        EditText memoEditText = findViewById(R.id.es_edittext_memo);
        memoEditText.setText(memo);

        ImageButton backButton = findViewById(R.id.es_button_back);
        backButton.setOnClickListener(view -> {
            finish();
        });

        Button applyButton = findViewById(R.id.es_button_apply);
        applyButton.setOnClickListener(view -> {
            apply();
            finish();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so the touch is still reported as unhandled after the keyboard is
        // dismissed.
        hideKeyboard();
        return false;
    }

    /**
     * Hide Soft Keybord
     */
    public void hideKeyboard() {
        ConstraintLayout layout = findViewById(R.id.es_layout_top);//back view in xml
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(layout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Moving focus to the root layout takes it away from the memo field.
        layout.requestFocus();
    }

    public void apply() {
        EditText memoEditText = findViewById(R.id.es_edittext_memo);
        memo = memoEditText.getText().toString();
        // The memo is read from the field only at this point, so edits not followed by apply are
        // discarded.
        data.updateScoreMemo(id, memo);
    }
}
