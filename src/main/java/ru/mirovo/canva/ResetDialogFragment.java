package ru.mirovo.canva;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks before the board shown in view is cleared. OK resets the game and drops its saved progress,
 * so onResume does not load the old board back.
 */
public class ResetDialogFragment extends DialogFragment {
    GameSurfaceView view;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_message_reset)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.app_name);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Game game = view.getGame();
                game.resetGame();
                getActivity().getSharedPreferences(game.gameID, Context.MODE_PRIVATE).edit()
                        .remove(game.gameID).remove("ru.mirovo.canva.GameCompleate").commit();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
