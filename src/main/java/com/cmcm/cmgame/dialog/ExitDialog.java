/*
 * Dialog shown on leaving a game and titled with its name. It lists each given id found in the
 * cached game list, with its icon and name, plus a leave button. Each choice first dismisses the
 * dialog, then calls the listener with the picked id, or calls onLeave.
 */
package com.cmcm.cmgame.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.ad.info.AdInfoCache;
import com.cmcm.cmgame.gamedata.GameInfo;
import com.cmcm.cmgame.image.ImageLoader;

import java.util.List;

/**
 * Asked when leaving a game: offers other games (a click starts that one) or leaving.
 */
public class ExitDialog extends Dialog {
    public interface Listener {
        void onLeave();

        void onGameSelected(String gameId);
    }

    private final Activity activity;
    private final int mode;
    /**
     * Must not be null, since it is iterated directly.
     */
    private final List<String> gameIds;
    private final String gameName;
    /**
     * Not null-checked; both kinds of click call it.
     */
    private final Listener listener;

    /** mode 2: the suggestions come from the promotion groups. */
    public ExitDialog(Activity activity, int mode, List<String> gameIds, String gameName, Listener listener) {
        super(activity);
        this.activity = activity;
        this.mode = mode;
        this.gameIds = gameIds;
        this.gameName = gameName;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmgame_sdk_dialog_exit);
        // In mode 2 a touch outside does not dismiss the dialog.
        setCanceledOnTouchOutside(mode != 2);
        ((TextView) findViewById(R.id.exit_title)).setText(activity.getString(R.string.cmgame_sdk_exit_title, gameName));
        ViewGroup container = findViewById(R.id.exit_game_list);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final String id : gameIds) {
            GameInfo game = AdInfoCache.getAdInfo(id);
            // Ids missing from the cache are skipped; if none match, only the leave button
            // remains.
            if (game == null) {
                continue;
            }
            // Inflated against the list to get its layout params, then added below.
            View cell = inflater.inflate(R.layout.cmgame_sdk_item_game, container, false);
            ((TextView) cell.findViewById(R.id.game_name)).setText(game.getName());
            ImageLoader.load(getContext(), game.getIconUrl(), (ImageView) cell.findViewById(R.id.game_icon));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the callback, so the listener may open another game or page
                    // without the dialog on top.
                    dismiss();
                    listener.onGameSelected(id);
                }
            });
            container.addView(cell);
        }
        findViewById(R.id.exit_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onLeave();
            }
        });
    }
}
