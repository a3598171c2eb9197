/*
 * Owns the Game for the screen: onCreate builds it from the "gameID" intent extra and the shared
 * GameDataBase and sets the activity title by locale, and onCreateView wraps it in a new
 * GameSurfaceView that GameField later reaches via getView. The board persists in a private
 * preferences file named by game.gameID: onResume reloads it, and onPause writes it back only when
 * it has changed, also clearing the completion flag. onDestroy frees the game.
 */
package ru.mirovo.canva;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public class GameFieldFragment extends Fragment {

	private Game game;
	private GameDataBase database;
    final String LOG_TAG = toString();

	public GameFieldFragment(){
	}
	
	public Game getGame(){
		return game;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
        	database = GameDataBase.getInstance(getActivity());
    		// Falls back to -1 when the extras carry no "gameID".
    		Long id = extras.getLong("gameID",-1);
    		game = new Game(getActivity(), id,database);
        	// getDisplayLanguage names the language in the default locale itself, so this matches
        	// only when the device language is Russian; every other language gets name_en.
        	if (Locale.getDefault().getDisplayLanguage().equals("русский")) getActivity().setTitle(game.name_ru);
			else getActivity().setTitle(game.name_en);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		GameSurfaceView gameSurfaceView = new GameSurfaceView(getActivity());
		gameSurfaceView.setGame(game);
		return gameSurfaceView;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained fragment keeps its instance across configuration changes, so onCreate and
        // onDestroy, which build and free the game, are not re-run then.
        setRetainInstance(true);
    }

	@Override
	public void onResume(){
		super.onResume();
		SharedPreferences sPref = getActivity().getSharedPreferences(game.gameID, Context.MODE_PRIVATE);
		// An empty string is passed when nothing has been saved yet for this game.
		game.loadStateFromString(sPref.getString(game.gameID, ""));
		
	}

	@Override
	public void onPause(){
		super.onPause();
		if (game.hasChanged()){
		    SharedPreferences.Editor prefs = 
		    		getActivity().getSharedPreferences(game.gameID, Context.MODE_PRIVATE).edit();
		    prefs.putString(game.gameID, game.toString());
		    prefs.apply();
		    // Any saved change drops the completion mark that the check action in GameField may
		    // have set.
		    getActivity().getSharedPreferences(game.gameID, Context.MODE_PRIVATE).edit().remove("ru.mirovo.canva.GameCompleate").commit();
		}
	}	

	@Override
	public void onDestroy(){
		game.free();
		game = null;
		super.onDestroy();
	}
}
