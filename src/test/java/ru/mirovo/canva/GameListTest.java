/*
 * Checks the puzzle list built from the bundled database: each row's name, size and status icon,
 * the intent a tap starts, and that after returning from GameField the icon follows the progress
 * saved there.
 */
package ru.mirovo.canva;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GameListTest extends AppCase {
    /**
     * A fresh row view built by the adapter, not one on screen.
     */
    static View row(GameList list, int position) {
        ListView lv = list.getListView();
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * The icon's resource id, or 0 while the icon is hidden.
     */
    static int icon(GameList list, int position) {
        ImageView image = (ImageView) row(list, position).findViewById(R.id.imageView1);
        return image.getVisibility() == View.VISIBLE ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void startListsTheBundledPuzzles() {
        GameList list = Robolectric.buildActivity(GameList.class).setup().get();
        assertEquals(2, list.getListView().getCount());
        View row = row(list, 1);
        assertEquals("House", ((TextView) row.findViewById(R.id.gamelistitemtextview2)).getText().toString());
        assertEquals("10x10", ((TextView) row.findViewById(R.id.gamelistitemtextview1)).getText().toString());
        // An untouched puzzle shows no icon.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imageView1).getVisibility());
    }

    @Test
    public void aTapOpensThePuzzleAndTheIconFollowsItsProgress() {
        ActivityController<GameList> list = Robolectric.buildActivity(GameList.class).setup();
        ListView lv = list.get().getListView();
        // Passes the adapter's row id, which onListItemClick sends on as gameID.
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(GameField.class.getName(), intent.getComponent().getClassName());
        assertEquals(HEART, intent.getLongExtra("gameID", -1));

        // Stopping the list means the later restart runs onRestart, which reloads the cursor.
        list.pause().stop();
        ActivityController<GameField> game = Robolectric.buildActivity(GameField.class, intent).setup();
        assertEquals("Heart", game.get().getTitle().toString());
        tap(board(game.get()), 3, 1);
        game.pause().stop().destroy();
        list.restart().start().resume();
        // A marked but unchecked board gives the edited icon.
        assertEquals(R.drawable.edited, icon(list.get(), 0));

        list.pause().stop();
        game = Robolectric.buildActivity(GameField.class, intent).setup();
        Game g = board(game.get()).getGame();
        solve(g);
        click(game.get(), R.id.button1);
        clickInPopup(R.id.TextView_check);
        game.pause().stop().destroy();
        list.restart().start().resume();
        // A board that passed the check gives the check icon; the other row still has none.
        assertEquals(R.drawable.check, icon(list.get(), 0));
        assertEquals(0, icon(list.get(), 1));
    }
}
