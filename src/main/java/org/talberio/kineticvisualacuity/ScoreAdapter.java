/*
 * Feeds the score ListView from a list of score IDs instead of row objects. Each bind queries Data
 * for that ID through getItemValues and fills a recycled row through ViewHolder. Taps, long
 * presses and the edit button report the row position to the ScoreRelatedMethods listener. The
 * caller owns the ID list: deleteItem and updateItems change it, but the caller must call
 * notifyDataSetChanged.
 */
package org.talberio.kineticvisualacuity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ScoreAdapter extends BaseAdapter {
    private final Data data;
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final int layoutID;

    /**
     * Receives row positions, not score IDs.
     */
    private final ScoreRelatedMethods listener;
    
    /**
     * Public so the host can map a position to an ID. It is replaced by updateItems and shortened
     * by deleteItem.
     */
    public ArrayList<Long> scoreIDs;

    ScoreAdapter(Context context, int layoutID, Data data, ArrayList<Long> ids, ScoreRelatedMethods sR) {
        this.listener = sR;
        this.data = data;
        this.context = context;
        this.layoutInflater= LayoutInflater.from(context);
        this.layoutID = layoutID;
        this.scoreIDs = ids;
    }
    
    @Override
    public int getCount() {
        return this.scoreIDs.size();
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        // Returns the position, not the score ID; callers read the ID from scoreIDs.
        return position;
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        View view = convertView;
        ViewHolder holder;
        ScoreAdapter.ItemValues itemValues;
        
        // A position past the end of the list gets no view.
        if (position >= this.scoreIDs.size()){
            return null;
        }
        
        // A new row is inflated only when there is no view to recycle. Its holder is stored in the
        // tag, so later binds skip the findViewById lookups.
        if (view == null) {
            view = layoutInflater.inflate(this.layoutID, null);
            holder = new ViewHolder();
            holder.textViewScore = view.findViewById(R.id.is_textview_score);
            holder.textViewDetail = view.findViewById(R.id.is_textview_detail);
            holder.textViewDate = view.findViewById(R.id.is_textview_date);
            holder.textViewMemo = view.findViewById(R.id.is_textview_memo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        // Each bind runs a fresh database query, so the row always shows current values.
        itemValues = getItemValues(this.scoreIDs.get(position));
        holder.textViewScore.setText(itemValues.sScore);
        holder.textViewDetail.setText(itemValues.sDetail);
        holder.textViewDate.setText(itemValues.sDateEnd);
        holder.textViewMemo.setText(itemValues.sMemo);
        
        // An empty or null memo is shrunk to zero text size and hidden, so the row collapses. Any
        // other memo is shown at 14sp.
        if ( itemValues.sMemo == null || itemValues.sMemo.length() == 0) {
            holder.textViewMemo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 0);
            holder.textViewMemo.setVisibility(View.GONE);
            holder.textViewMemo.setVisibility(View.INVISIBLE);
        } else {
            holder.textViewMemo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.textViewMemo.setVisibility(View.GONE);
            holder.textViewMemo.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind, because a recycled view may have served another
        // position.
        view.setOnClickListener(v -> {
            listener.selectScore(position);
        });

        view.setOnLongClickListener(v -> {
            listener.selectScore(position);
            listener.createScoreActionDialogFragment(position);
            // Returning false leaves the long press unconsumed.
            return false;
        });

        // The edit button triggers the same actions as a long press.
        ImageButton buttonToEdit = view.findViewById(R.id.is_button_to_edit);
        buttonToEdit.setOnClickListener(v -> {
            listener.selectScore(position);
            listener.createScoreActionDialogFragment(position);
        });
        
        return view;
    }
    
    public void deleteItem(final int position) {
        // Out-of-range positions are ignored. remove(int) removes by index, not by a matching Long
        // value.
        if ( position >= 0 && position < this.scoreIDs.size()) {
            this.scoreIDs.remove(position);
        }
    }

    public void updateItems(ArrayList<Long> ids) {
        // Swaps only the reference, so the caller must call notifyDataSetChanged.
        this.scoreIDs = ids;
    }
    
    static class ViewHolder {
        TextView textViewScore;
        TextView textViewDetail;
        TextView textViewDate;
        TextView textViewMemo;
    }

    static class ItemValues {
        String sScore;
        String sDetail;
        String sDateEnd;
        String sMemo;
    }
    
    /**
     * Builds one row's display strings from the cursor. If several rows match, the last one wins.
     * If none match, every field stays null. A null dateEnd becomes "", the long score becomes its
     * decimal string, and the detail text comes from Data's points string for the ID.
     */
    public ScoreAdapter.ItemValues getItemValues(final long scoreID) {
        ScoreAdapter.ItemValues itemValues = new ScoreAdapter.ItemValues();
        
        String sDateEnd;
        String sMemo;
        
        Cursor c = data.fetchScore(scoreID);
        if (c.moveToFirst()) {
            do {
                sMemo = c.getString(c.getColumnIndex("memo"));
                sDateEnd = c.getString(c.getColumnIndex("dateEnd"));
                if (sDateEnd==null) {
                    sDateEnd = "";
                }
                itemValues.sScore = String.valueOf(c.getLong(c.getColumnIndex("score")));
                
                itemValues.sDetail = data.getStringPointsWithScoreID(scoreID);
                itemValues.sDateEnd = sDateEnd;
                itemValues.sMemo = sMemo;

            } while (c.moveToNext());
        }
        // The cursor is closed even when no row was found.
        c.close();
        
        return itemValues;
    }
}
