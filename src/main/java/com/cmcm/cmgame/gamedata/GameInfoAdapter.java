/*
 * Shows one category as a list whose position 0 is a title row with the category name, followed by
 * the category's games as cells bound by GameListAdapter.GameHolder. The GameTabResult given to
 * setTabResult supplies both the name and the games, and refresh rebuilds it from CmGameSdk's
 * current game list for the same category. setRowCount caps how many game cells appear, and
 * setRatio sets the icon height the cells get when they are bound.
 */
package com.cmcm.cmgame.gamedata;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.R;

import java.util.List;

/**
 * The games of one category: a title row (type 1) and one cell per game (type 2); a cell click starts the game.
 */
public class GameInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_GAME = 2;
    /**
     * Cells per row: gameCount caps the games at rowCount * SPAN, so rowCount 2 shows at most 6
     * games.
     */
    private static final int SPAN = 3;

    private GameTabResult tabResult;
    private float ratio = 1f;
    /**
     * Any value below 1, including this default, means no cap, and every game of the category is
     * shown.
     */
    private int rowCount = -1;

    /**
     * Unlike the other setters this doesn't call notifyDataSetChanged, so the new ratio only
     * reaches cells on their next bind.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        notifyDataSetChanged();
    }

    public void setTabResult(GameTabResult result) {
        tabResult = result;
        notifyDataSetChanged();
    }

    /** The game list changed: find the category's games again. */
    public void refresh() {
        List<GameInfo> list = CmGameSdk.INSTANCE.getGameList();
        // With no result yet or no list from the SDK the old result is kept; otherwise the same
        // category's games are looked up again in the new list.
        if (tabResult != null && list != null) {
            tabResult = new GameTabResult().build(list, tabResult.getCategory());
        }
        notifyDataSetChanged();
    }

    private int gameCount() {
        if (tabResult == null) {
            return 0;
        }
        int n = tabResult.getGames().size();
        // For example 10 games with rowCount 2 gives min(10, 6) = 6 cells, while rowCount -1 gives
        // all 10.
        return rowCount > 0 ? Math.min(n, rowCount * SPAN) : n;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the title row, so positions 1 to gameCount map to game index position - 1
        // in onBindViewHolder.
        return tabResult == null ? 0 : 1 + gameCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TITLE : TYPE_GAME;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TITLE) {
            // An empty anonymous subclass because RecyclerView.ViewHolder is abstract; the title
            // needs nothing but its itemView.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.cmgame_sdk_item_game_title, parent, false)) {
            };
        }
        // Reuses GameListAdapter's holder so game cells look and click the same in both lists.
        return new GameListAdapter.GameHolder(inflater.inflate(R.layout.cmgame_sdk_item_game, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ((TextView) holder.itemView.findViewById(R.id.game_title)).setText(tabResult.getCategory().getCategoryName());
            return;
        }
        ((GameListAdapter.GameHolder) holder).bind(tabResult.getGames().get(position - 1), ratio);
    }
}
