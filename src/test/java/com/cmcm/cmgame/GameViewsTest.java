/*
 * Checks the host screen's game views against the list served by StubServer: one tab per category,
 * a first category page with a title row and its games, a grid of every game, and a tapped cell
 * starting its game. A second test adds a game on the server, refreshes GameDataSource and waits
 * for the first category page to grow by one. Views are found by walking the decor view, not by
 * id.
 */
package com.cmcm.cmgame;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cmcm.cmgame.gamedata.GameCategory;
import com.cmcm.cmgame.gamedata.GameDataSource;
import com.cmcm.cmgame.view.tablayout.CmSlidingTabLayout;
import com.lorvaria.stub.GameApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class GameViewsTest extends GameTestSupport {
    /**
     * Depth-first walk that collects every view of the type, the root included, in tree order; out
     * is both the accumulator and the result.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    /** The page of the first category tab. */
    private static GameInfoClassifyView firstTabPage(GameHostActivity host) {
        for (GameInfoClassifyView v : find(host.getWindow().getDecorView(), GameInfoClassifyView.class, new ArrayList<>())) {
            // The page tagged with the Integer 0 is the first tab's; calling equals on
            // Integer.valueOf(0) copes with views whose tag is null or of another type.
            if (Integer.valueOf(0).equals(v.getTag())) return v;
        }
        throw new AssertionError("no page for the first category");
    }

    @Test
    public void hostLayoutShowsTheCategoriesAndListAndACellStartsItsGame() throws Exception {
        waitForGameList();
        GameHostActivity host = Robolectric.buildActivity(GameHostActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        List<GameCategory> categories = CmGameSdk.INSTANCE.getCategories();
        CmSlidingTabLayout tabs = find(host.getWindow().getDecorView(), CmSlidingTabLayout.class, new ArrayList<>()).get(0);
        assertEquals(categories.size(), tabs.getTabCount());
        assertEquals("Casual", tabs.getTabAt(0).getText().toString());
        assertEquals("Puzzle", tabs.getTabAt(1).getText().toString());
        // title row + the games of the category
        assertEquals(1 + categories.get(0).getGameIds().size(), firstTabPage(host).getAdapter().getItemCount());
        assertEquals(GameApi.gameCount(), host.gameInfoView.getAdapter().getItemCount());

        // findViewHolderForAdapterPosition gives null for a cell not laid out, hence the
        // assertNotNull; the grid has no title row, so position 1 is getGameList().get(1).
        RecyclerView.ViewHolder cell = host.gameInfoView.findViewHolderForAdapterPosition(1);
        assertNotNull(cell);
        cell.itemView.performClick();
        startedGamePage(CmGameSdk.INSTANCE.getGameList().get(1).getGameId());
    }

    @Test
    public void aListUpdateFromTheStandInReachesTheCategoryViews() throws Exception {
        waitForGameList();
        GameHostActivity host = Robolectric.buildActivity(GameHostActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Counted before the server changes, so the wait below compares against it.
        int before = firstTabPage(host).getAdapter().getItemCount();

        GameApi.addGame("neon_drift_" + before, "Neon Drift", "1", "Casual");
        GameDataSource.refresh();
        // refresh answers asynchronously, so the test polls for before + 1: a title row and three
        // games, 4 rows, must become 5.
        waitFor("the new game in the first category", () -> firstTabPage(host).getAdapter().getItemCount() == before + 1);
        // The whole game list has grown to the server's count as well, not only the category page.
        assertEquals(GameApi.gameCount(), CmGameSdk.INSTANCE.getGameList().size());
    }
}
