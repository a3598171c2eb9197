/*
 * Hosts the game screen: on creation it reads a premium flag from shared preferences and either
 * loads a banner ad or hides the ad view. Toolbar click handlers look up the GameSurfaceView that
 * serves as the view of fragment1. They either act on it directly (undo, fit to screen) or open a
 * drop-down PopupWindow whose entries switch the drawing tool or pen mode, or run check, reset and
 * show-errors. All popups share the field pw, which onPause and onBackPressed dismiss. The premium
 * flag is copied into the Game before hint and settings actions run.
 */
package ru.mirovo.canva;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GameField extends Activity {
	
	/**
	 * Reassigned by each of the three popup builders every time one opens; null until the first
	 * popup is shown, which is why onPause and onBackPressed test it first.
	 */
	private PopupWindow pw;
	/**
	 * Boxed and set only in onCreate, so onCreate must run before askMe or the settings handlers
	 * unbox it.
	 */
	private Boolean bIsFullVersion;


	public GameField () {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_field);
		SharedPreferences sPref = getSharedPreferences("ru.mirovo.canva.PREFERENES_MAIN_PREFS",MODE_PRIVATE);
		// The key is absent until premium is recorded elsewhere, so getBoolean falls back to false
		// and the ad branch runs.
		bIsFullVersion = sPref.getBoolean("ru.mirovo.canva.Premium", false);
		if (!bIsFullVersion){
	        AdView adView = (AdView)this.findViewById(R.id.adView);
	        // Non-premium: the request marks the emulator and one registered device as test
	        // devices, then loads into the layout's AdView.
	        AdRequest adRequest = new AdRequest.Builder()
	        	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	        	.addTestDevice("3C49C128D0689F4508B0707E426349C0")
	        	.build();
	        adView.loadAd(adRequest);
		} else {
	        // Premium: GONE rather than INVISIBLE, so the banner also gives up its layout space.
	        AdView adView = (AdView)this.findViewById(R.id.adView);
	        adView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		// Closes any open popup so it does not outlive the paused activity window.
		if (pw != null) pw.dismiss();
	}

	/**
	 * Decides whether ask-me mode may start and tells the player why. Premium always returns true
	 * after an info dialog. Otherwise the limit is 3 hints: with game.hints = 1 the message is
	 * formatted with 3-1 = 2 remaining and true is returned; with hints = 2 the singular string is
	 * used for 1 remaining; at 3 or more the no-hints dialog appears and false is returned.
	 * Dialogs are shown without waiting, so the result is returned before OK is pressed. The hints
	 * count is only read here.
	 */
	public Boolean askMe(final GameSurfaceView view){
		Boolean bOK;
		// Syncs the premium flag into the Game on every call.
		view.getGame().SetbIsFullVersion(bIsFullVersion);
		if (bIsFullVersion){
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(getString(R.string.dialog_message_HelpMess_Premium))
	        	.setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.app_name);
	        builder.setPositiveButton(android.R.string.ok, null);
	        		
	        AlertDialog dialog = builder.create();
	        dialog.show();
	        bOK =  true;
		} else {
			if (view.getGame().hints < 3){
				final Game game = view.getGame();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String mess = getResources().getString(R.string.dialog_message_HelpMess);
				// Exactly one hint left needs the singular wording; other counts use the plural
				// string.
				if (3-game.hints == 1) mess = getResources().getString(R.string.dialog_message_HelpMess1);
		        builder.setMessage(String.format(mess, 3-game.hints))
		        	.setIcon(android.R.drawable.ic_dialog_info)
	                .setTitle(R.string.app_name);
		        builder.setPositiveButton(android.R.string.ok, null);
		        		
		        AlertDialog dialog = builder.create();
		        dialog.show();
				bOK = true;
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage(R.string.dialog_message_HelpMessNoHints)
		        	.setIcon(android.R.drawable.ic_dialog_info)
	                .setTitle(R.string.app_name);
		        builder.setPositiveButton(android.R.string.ok, null);
		        		
		        AlertDialog dialog = builder.create();
		        dialog.show();
				bOK = false;
			}
		}
		return bOK;
	}

	/**
	 * Opens the tool popup under the pressed button. Brush and pencil both clear ask-me mode and
	 * differ only in lock mode (true for brush, false for pencil). Ask-me enters its mode with
	 * lock off, but only if askMe returns true; the popup is dismissed either way. Each accepted
	 * choice reskins the toolbar button with that tool's drawable, so the button shows the active
	 * tool.
	 */
	public void button5onClick(View view){
		
		final GameFieldFragment fragment = (GameFieldFragment)getFragmentManager().
                findFragmentById(R.id.fragment1);
		// Relies on GameFieldFragment.onCreateView returning a GameSurfaceView as its root view;
		// any other root would fail this cast.
		final GameSurfaceView gameSurfaceView = (GameSurfaceView)(fragment.getView());
		LayoutInflater inflater = 
				(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View popupView = inflater.inflate(R.layout.popupwindow_brush, (ViewGroup) findViewById(R.id.LinearLayout_popup_brush));

	    pw = new PopupWindow(popupView, 
	                         LayoutParams.WRAP_CONTENT, 
	                         LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
	    // A background drawable (here a blank 1x1 bitmap) is what lets an outside touch or the
	    // back key dismiss a PopupWindow on older Android versions.
	    Drawable d = new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Config.ARGB_8888));
		pw.setBackgroundDrawable(d);
		// Anchored below the clicked toolbar view, which the listeners later reskin.
		pw.showAsDropDown(view);

	    Button button_brush = (Button)popupView.findViewById(R.id.button_brush);

	    button_brush.setOnClickListener(new OnClickListener() {
	    	
            @Override
            public void onClick(View v) {
            	gameSurfaceView.setLockMode(true);
            	gameSurfaceView.setAskMeMode(false);
            	view.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_brush));
            	Toast.makeText(GameField.this, R.string.action_brush, Toast.LENGTH_LONG).show();
            	pw.dismiss();
            }
        });

	    Button button_pencil = (Button)popupView.findViewById(R.id.button_pencil);

	    button_pencil.setOnClickListener(new OnClickListener() {
	    	
            @Override
            public void onClick(View v) {
            	gameSurfaceView.setLockMode(false);
            	gameSurfaceView.setAskMeMode(false);
            	view.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pencil));
            	Toast.makeText(GameField.this, R.string.action_pen, Toast.LENGTH_LONG).show();
            	pw.dismiss();
            }
        });

	    Button button_askme = (Button)popupView.findViewById(R.id.button_askme);

	    button_askme.setOnClickListener(new OnClickListener() {
	    	
            @Override
            public void onClick(View v) {
                if (askMe(gameSurfaceView)){
	            	gameSurfaceView.setAskMeMode(true);
	            	gameSurfaceView.setLockMode(false);
	            	view.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_askme));            	
                }
            	pw.dismiss();
            }
        });
	}

	/**
	 * Pen-mode popup: the auto, fill, empty and clear entries map to pen modes 0, 1, 2 and 3 on
	 * the surface view and mirror the choice on the toolbar button. These integers are what
	 * setPenMode receives, so they must match the values it handles.
	 */
	public void button4onClick(View view){
		
		final GameFieldFragment fragment = (GameFieldFragment)getFragmentManager().
                findFragmentById(R.id.fragment1);
		final GameSurfaceView gameSurfaceView = (GameSurfaceView)(fragment.getView());
		LayoutInflater inflater = 
				(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View popupView = inflater.inflate(R.layout.popupwindow_pen_mode, (ViewGroup) findViewById(R.id.LinearLayout_pen_mode));

	    pw = new PopupWindow(popupView, 
	                         LayoutParams.WRAP_CONTENT, 
	                         LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
	    Drawable d = new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Config.ARGB_8888));
		pw.setBackgroundDrawable(d);
		pw.showAsDropDown(view);

	    Button button_pen_mode_auto = (Button)popupView.findViewById(R.id.button_pen_mode_auto);

	    button_pen_mode_auto.setOnClickListener(new OnClickListener() {
	    	
            @Override
            public void onClick(View v) {
            	gameSurfaceView.setPenMode(0);
            	view.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pen_mode_auto));
            	pw.dismiss();
            }
        });

	    Button button_pen_mode_fill = (Button)popupView.findViewById(R.id.button_pen_mode_fill);

	    button_pen_mode_fill.setOnClickListener(new OnClickListener() {
	    	
            @Override
            public void onClick(View v) {
            	gameSurfaceView.setPenMode(1);
            	view.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pen_mode_fill));
            	pw.dismiss();
            }
        });

	    Button button_pen_mode_empty = (Button)popupView.findViewById(R.id.button_pen_mode_empty);

	    button_pen_mode_empty.setOnClickListener(new OnClickListener() {
	    	
            @Override
            public void onClick(View v) {
            	gameSurfaceView.setPenMode(2);
            	view.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pen_mode_empty));
            	pw.dismiss();
            }
        });
	    
	    Button button_pen_mode_clear = (Button)popupView.findViewById(R.id.button_pen_mode_clear);

	    button_pen_mode_clear.setOnClickListener(new OnClickListener() {
	    	
            @Override
            public void onClick(View v) {
            	gameSurfaceView.setPenMode(3);
            	view.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pen_mode_clear));
            	pw.dismiss();
            }
        });
	}
	
	/**
	 * Undo needs no popup and goes straight to the Game.
	 */
	public void button3onClick(View view){
		final GameFieldFragment fragment = (GameFieldFragment)getFragmentManager().
                findFragmentById(R.id.fragment1);
		final GameSurfaceView gameSurfaceView = (GameSurfaceView)(fragment.getView());
		gameSurfaceView.getGame().undoAction();
	}
	
	public void button2onClick(View view){
		final GameFieldFragment fragment = (GameFieldFragment)getFragmentManager().
                findFragmentById(R.id.fragment1);
		final GameSurfaceView gameSurfaceView = (GameSurfaceView)(fragment.getView());
		gameSurfaceView.FitAndMoveToScreenCenter();
	}
	
	/**
	 * Settings popup with check, reset and show-errors entries; the premium flag is copied into
	 * the Game before any of them can be chosen.
	 */
	public void button1onClick(View view){
		
		LayoutInflater inflater = 
				(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View popupView = inflater.inflate(R.layout.popupwindow_settings, (ViewGroup) findViewById(R.id.LinearLayout_popup_settings));

	    pw = new PopupWindow(popupView, 
	                         LayoutParams.WRAP_CONTENT, 
	                         LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
	    Drawable d = new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Config.ARGB_8888));
		pw.setBackgroundDrawable(d);
		pw.showAsDropDown(view);
		final GameFieldFragment fragment = (GameFieldFragment)getFragmentManager().
                findFragmentById(R.id.fragment1);
		final GameSurfaceView gameSurfaceView = (GameSurfaceView)(fragment.getView());
		Game game = gameSurfaceView.getGame();
		game.SetbIsFullVersion(bIsFullVersion);

        TextView tv_check = (TextView)popupView.findViewById(R.id.TextView_check);
        tv_check.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(GameField.this);
				// On success the board is saved under game.gameID, which is both the preferences
				// file name and the key, and the completion flag is set. On failure the flag is
				// removed with a synchronous commit, so a failed check clears any earlier
				// completion mark.
				if (gameSurfaceView.getGame().checkAction()){
			        builder.setMessage(R.string.dialog_message_Compleate)
		        		.setIcon(android.R.drawable.ic_dialog_info)
		                .setTitle(R.string.app_name);

				    // save state
				    SharedPreferences.Editor prefs = 
				    		getSharedPreferences(gameSurfaceView.getGame().gameID, Context.MODE_PRIVATE).edit();
				    // Both values go through one editor, so the single apply below writes them
				    // together.
				    prefs.putString(gameSurfaceView.getGame().gameID, gameSurfaceView.getGame().toString()); 
				    prefs.putBoolean("ru.mirovo.canva.GameCompleate",true).apply();
				} else {
					builder.setMessage(R.string.dialog_message_notCompleate)
			        	.setIcon(android.R.drawable.ic_dialog_info)
		                .setTitle(R.string.app_name);
					getSharedPreferences(gameSurfaceView.getGame().gameID, Context.MODE_PRIVATE).
						edit().remove("ru.mirovo.canva.GameCompleate").commit(); 
				}
		        builder.setPositiveButton(android.R.string.ok, null);
		        		
		        AlertDialog dialog = builder.create();
		        dialog.show();
		        pw.dismiss();
		    }
		});
        
        TextView tv_reset = (TextView)popupView.findViewById(R.id.textView_reset);
        tv_reset.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View view) {
			    ResetDialogFragment newFragment = new ResetDialogFragment();
			    // The dialog reaches the surface view through this field, so it must be set before
			    // show.
			    newFragment.view = gameSurfaceView;
			    newFragment.show(getFragmentManager(), "reset game");
			    pw.dismiss();
		    }
		});
        TextView tv_showerrors = (TextView)popupView.findViewById(R.id.textView_showerrors);
        tv_showerrors.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	// Dismissed first so the popup closes on every path, including the non-premium
		    	// early return.
		    	pw.dismiss();
		    	if (!bIsFullVersion) {
		    		alert(R.string.dialog_message_show_errors_nopremium);
		    		return;
		    	}
		    	// Only a true result shows the no-errors message; when markErrors returns false no
		    	// dialog appears here.
		    	if (gameSurfaceView.getGame().markErrors()){
		    		alert(R.string.dialog_message_show_errors_noerros);
		    	}
		    }
		});
	}
	@Override
	public void onBackPressed() {
	    // Back closes an open popup first; only with none showing does the default handling finish
	    // the activity.
	    if (pw != null && pw.isShowing()) {
	    	pw.dismiss();
	    } else {
	        super.onBackPressed();
	    }
	}

    /**
     * Shows a one-button info dialog titled with the help string; used by the show-errors entry.
     */
    public void alert(int message)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setIcon(android.R.drawable.ic_dialog_info);
        bld.setNeutralButton("OK", null);
        bld.setTitle(R.string.action_help);
        bld.create().show();
    }  	
	
}
