/*
 * Binds a list of MainResult objects to grid cards in a RecyclerView. Each card shows the game's
 * image, loaded through Glide, plus its name, number, draw times and id. The view holder looks up
 * the card's views once and attaches a click listener that opens HistoryActivity. That listener
 * reads the game id and name back from the card's own TextViews, so the id has to be bound into a
 * view for the history screen to receive it.
 */
package com.galtedor.results;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class MainResultAdapter extends RecyclerView.Adapter<MainResultAdapter.MainResultViewHolder>{
    private Context context;
    private List<MainResult> resultList;

    public MainResultAdapter(Context context, List<MainResult> resultList) {
        this.context=context;
        this.resultList=resultList;
    }

    @NonNull
    @Override
    public MainResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the card's layout params are not taken from the
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.grid_layout,null);

        return new MainResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainResultViewHolder holder, int position) {
        MainResult mainResult = resultList.get(position);
        // Glide loads the image asynchronously into the holder's ImageView, replacing any image
        // from an earlier bind of a recycled card.
        Glide.with(context).load(mainResult.getGameImage()).into(holder.gameImage);
        holder.gameName.setText(mainResult.getGameName());
        holder.gameNumber.setText(mainResult.getGameNumber());
        holder.gameTime.setText(mainResult.getGameTime());
        holder.gameNextTime.setText(mainResult.getGameNextTime());
        // The id is written into a TextView because the click listener reads it back from there
        // rather than from the list.
        holder.gameId.setText(mainResult.getGameId());
    }

    @Override
    public int getItemCount() {
        // The size is read on each call, so the list passed in is used directly rather than
        // copied.
        return resultList.size();
    }

    /**
     * The listener is set once per holder, yet reads the TextViews at click time, so a recycled
     * card always opens the game it currently shows.
     */
    class MainResultViewHolder extends RecyclerView.ViewHolder{
        TextView gameName, gameNumber, gameTime, gameNextTime, gameId;
        ImageView gameImage;
        CardView myResultCard;

        public MainResultViewHolder(View itemView) {
            super(itemView);
            gameName=itemView.findViewById(R.id.gameName);
            gameNumber=itemView.findViewById(R.id.gameNumber);
            gameTime=itemView.findViewById(R.id.gameTime);
            gameNextTime=itemView.findViewById(R.id.gameNextTime);
            gameImage=itemView.findViewById(R.id.gameImageView);
            myResultCard=itemView.findViewById(R.id.myResultCard);
            gameId=itemView.findViewById(R.id.gameId);

            // open the result history of this game
            myResultCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), HistoryActivity.class);
                    // getText returns the displayed text, so the extras hold the bound id and
                    // name; HistoryActivity reads them under the same two keys.
                    intent.putExtra("game_id",gameId.getText());
                    intent.putExtra("game_name",gameName.getText());
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
