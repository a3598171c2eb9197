package ru.mirovo.canva;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Launcher: the puzzles of the database. A tap opens one in GameField.
 */
public class GameList extends ListActivity {
    private NewListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new NewListAdapter(this, GameDataBase.getInstance(this).getGameList());
        setListAdapter(adapter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a game: its icon follows the progress saved there.
        adapter.swapCursor(GameDataBase.getInstance(this).getGameList());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(this, GameField.class).putExtra("gameID", id));
    }
}
