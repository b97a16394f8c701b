/*
 * Turns a list of GameResult objects into list rows, one row per entry, showing its bet time and
 * winning number. Rows are inflated once and then recycled; an ItemHolder stored in each row's tag
 * keeps its two TextViews so later binds skip the view lookups.
 */
package com.galtedor.results;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class GameResultAdapter extends ArrayAdapter {
    private Context context;
    private List<GameResult> gameResultList;
    private GameResult gameResult;

    public GameResultAdapter(Context context, int res_id, List objects) {
        super(context, res_id, objects);
        this.context=context;
        this.gameResultList=objects;
    }

    @Override
    public int getCount() {
        return this.gameResultList.size();
    }

    @Override
    public GameResult getItem(int i) {
        return this.gameResultList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // GameResult does not override hashCode, so the id comes from Object's identity hash of
        // the entry at that position.
        return this.gameResultList.get(i).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only used when a new row is inflated; a recycled row swaps it for the holder saved in
        // its tag.
        ItemHolder itemHolder = new ItemHolder();
        if(view==null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_layout, null);
            itemHolder.betTime=view.findViewById(R.id.gameTime);
            itemHolder.winNumber=view.findViewById(R.id.gameNumber);
            view.setTag(itemHolder);
        }
        else{
            // Recycled rows were tagged when first inflated, so the cast always finds an
            // ItemHolder here.
            itemHolder=(ItemHolder) view.getTag();
        }

        // Kept in a field, but each call overwrites it before use.
        gameResult=gameResultList.get(i);
        itemHolder.betTime.setText(gameResult.getBetTime());
        itemHolder.winNumber.setText(gameResult.getWinNumber());
        return view;
    }
    class ItemHolder{
        private TextView betTime, winNumber;
    }
}
