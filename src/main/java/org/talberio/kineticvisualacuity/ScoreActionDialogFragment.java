/*
 * Shows a titled menu for one saved score, with a memo action, a delete action and a cancel
 * button, and passes the choice to the hosting ScoreActivity. newInstance packs the list position,
 * score text and formatted date into the arguments Bundle, which the framework keeps when it
 * recreates the fragment. onCreateDialog reads them back to build the title and to pass the
 * position to editScoreMemo or deleteScore.
 */
package org.talberio.kineticvisualacuity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

/**
 * ダイアログのフラグメント（必須：外部からコンストラクターを呼んではいけない）
 */
public class ScoreActionDialogFragment extends DialogFragment {

    /**
     * 画面回転時のListViewの位置を保存（編集或いは削除対応）
     *
     * @param position ListViewの位置
     * @param score    正答率
     * @param dateEnd  修正日時（フォーマット済み）
     * @return ScoreActionDialogFragment
     */
    public static ScoreActionDialogFragment newInstance(int position, String score, String dateEnd) {
        // Built with the no-argument constructor plus setArguments, because a recreated fragment
        // is rebuilt through that constructor and gets only its arguments back.
        ScoreActionDialogFragment frag = new ScoreActionDialogFragment();
        // ３つに自作の情報を格納し、呼び出し元へ返す
        Bundle bundle = new Bundle();
        bundle.putInt("position", position); // ListViewの位置
        bundle.putString("score", score); // 正答率
        bundle.putString("dateEnd", dateEnd); // 修正日時（フォーマット済み）
        frag.setArguments(bundle);
        return frag;
    }


    /**
     * The host must be a ScoreActivity, since both click handlers cast getActivity to it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 行動
        String[] actions = {
                getResources().getString(R.string.memo),
                getResources().getString(R.string.delete),
        };
        Bundle args = getArguments();
        int position = -1;
        if (args != null) {
            position = args.getInt("position");
        }
        final int postFinal = position;
        // ダイアログを作成してリターン
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title reads "[score](date)", with "-" for a missing key, e.g. "[85](-)" when no date
        // was stored.
        builder.setTitle("[" + Objects.requireNonNull(args).getString("score", "-") + "]("
                + Objects.requireNonNull(args).getString("dateEnd", "-") + ")");
        // which is the item's index in actions: 0 for memo, 1 for delete.
        builder.setItems(actions, (dialog, which) -> {
            ScoreActivity scoreActivity = (ScoreActivity) getActivity();
            if (which == 0) {
                // メモ編集へ
                Objects.requireNonNull(scoreActivity).editScoreMemo(postFinal);
            } else if (which == 1) {
                // 削除
                Objects.requireNonNull(scoreActivity).deleteScore(postFinal);
            } else {
                Objects.requireNonNull(scoreActivity).cancelScoreActionDialogFragment();
            }
        });
        builder.setNegativeButton(getResources().getString(android.R.string.cancel),
                (dialog, which) -> Objects.requireNonNull((ScoreActivity) getActivity()).cancelScoreActionDialogFragment());
        Dialog dialog = builder.create();
        // Alpha 200 of 255 gives a partly see-through white background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0xff, 0xff, 0xff)));
        return dialog;
    }

}
