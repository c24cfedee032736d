/*
 * Shows a flat list of games as cells, each a GameHolder with icon and name whose click hands the
 * game to CmGameSdk.startGame. setData replaces the whole list and redraws; GameInfoAdapter reuses
 * GameHolder with its own icon ratio, while this adapter always binds with ratio 1.
 */
package com.cmcm.cmgame.gamedata;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole game list as cells; a cell click starts the game.
 */
public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.GameHolder> {
    /**
     * A private copy: later changes to the list passed to setData don't show until setData is
     * called again.
     */
    private final List<GameInfo> games = new ArrayList<>();

    public void setData(List<GameInfo> list) {
        games.clear();
        // The argument must not be null, since addAll throws on null; an empty list clears the
        // grid.
        games.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public GameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GameHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cmgame_sdk_item_game, parent, false));
    }

    @Override
    public void onBindViewHolder(GameHolder holder, int position) {
        // Ratio 1 makes the icon's height equal to its layout width.
        holder.bind(games.get(position), 1f);
    }

    /** One game cell: icon and name. */
    static class GameHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView name;

        GameHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.game_icon);
            name = itemView.findViewById(R.id.game_name);
        }

        void bind(final GameInfo game, float ratio) {
            name.setText(game.getName());
            ViewGroup.LayoutParams lp = icon.getLayoutParams();
            // Height follows the layout-params width, for example width 180 with ratio 1.33 gives
            // (int) 239.4 = 239.
            lp.height = (int) (lp.width * ratio);
            icon.setLayoutParams(lp);
            ImageLoader.load(itemView.getContext(), game.getIconUrl(), icon);
            // The listener is replaced on every bind, so a recycled cell always starts the game it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CmGameSdk.INSTANCE.startGame(game);
                }
            });
        }
    }
}
