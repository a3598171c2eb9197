/*
 * Drives the game screen on the heart puzzle the way a user would, and checks the results in the
 * Game, in a drawn frame, in dialogs and toasts, and in saved preferences. Toolbar buttons open
 * popups whose items are then pressed. The board gets synthetic taps and drags at the fitted cell
 * positions from at, and lifecycle steps test saving and restoring. Wherever premium matters,
 * setPremium is followed by a fresh open.
 */
package ru.mirovo.canva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The game screen, on the bundled 5x5 heart (7x6 with its clue strips: clue columns x 0-1, clue row
 * y 0, game cells x 2-6 and y 1-5, the top game row .X.X.).
 */
public class GameFieldTest extends AppCase {

    /**
     * Reads one pixel near the cell's top-left corner, 20% across and 15% down.
     */
    static int pixel(Bitmap b, GameSurfaceView v, int i, int j) {
        float[] p = at(v, i, j, 0.2f, 0.15f);
        return b.getPixel((int) p[0], (int) p[1]);
    }

    /**
     * Counts pixels with red below 100 in the inner 80% square of a cell, as a measure of dark ink
     * such as digits and strokes.
     */
    static int darkPixels(Bitmap b, GameSurfaceView v, int i, int j) {
        float[] from = at(v, i, j, 0.1f, 0.1f), to = at(v, i, j, 0.9f, 0.9f);
        int n = 0;
        for (int x = (int) from[0]; x < to[0]; x++)
            for (int y = (int) from[1]; y < to[1]; y++)
                if (Color.red(b.getPixel(x, y)) < 100) n++;
        return n;
    }

    @Test
    public void boardIsDrawnWithValuesErrorsCrossedCluesAndTheTouchedLines() throws Exception {
        GameSurfaceView v = board(open(HEART).get());
        Game g = v.getGame();
        // (2, 1) has no block in the top row .X.X., so this mark is wrong; the mark on (3, 1)
        // below is right.
        g.setValue(2, 1, FULL);
        g.setValue(3, 1, FULL);
        g.setValue(2, 4, EMPTY);
        // Marks a clue cell, which the frame should show crossed out.
        g.setValue(1, 2, FULL);
        g.markErrors();
        // A down with no up, so row 4 and column 4 stay the touched lines.
        touch(v, MotionEvent.ACTION_DOWN, at(v, 4, 4, 0.5f, 0.5f));
        Bitmap b = drawFrame(v);

        // In order, the cases are: the wrong full cell, a right full cell, an empty cell, an
        // untouched game cell, the clue cells on the touched row and on the touched column, and a
        // clue cell on neither.
        assertEquals(Color.rgb(192, 57, 43), pixel(b, v, 2, 1));
        assertEquals(Color.rgb(52, 73, 94), pixel(b, v, 3, 1));
        assertEquals(Color.rgb(127, 140, 141), pixel(b, v, 2, 4));
        assertEquals(Color.WHITE, pixel(b, v, 6, 1));
        assertEquals(Color.rgb(243, 156, 18), pixel(b, v, 0, 4));
        assertEquals(Color.rgb(243, 156, 18), pixel(b, v, 4, 0));
        assertEquals(Color.rgb(189, 195, 199), pixel(b, v, 0, 3));
        // Both clues read 5; the one marked is crossed out.
        assertTrue(darkPixels(b, v, 1, 2) > darkPixels(b, v, 1, 3) + 20);
    }

    @Test
    public void penModesGiveTheirValues() {
        GameField a = open(HEART).get();
        GameSurfaceView v = board(a);
        Game g = v.getGame();
        // Auto mode cycles Unknown, Full, Empty and back to Unknown.
        tap(v, 3, 1);
        assertEquals(FULL, g.getValue(3, 1));
        tap(v, 3, 1);
        assertEquals(EMPTY, g.getValue(3, 1));
        tap(v, 3, 1);
        assertEquals(UNKNOWN, g.getValue(3, 1));
        // Each row holds the popup item, the toolbar drawable it shows, and the value every tap
        // then gives.
        int[][] modes = {{R.id.button_pen_mode_fill, R.drawable.button_pen_mode_fill, FULL},
                {R.id.button_pen_mode_empty, R.drawable.button_pen_mode_empty, EMPTY},
                {R.id.button_pen_mode_clear, R.drawable.button_pen_mode_clear, UNKNOWN}};
        for (int[] mode : modes) {
            click(a, R.id.button4);
            clickInPopup(mode[0]);
            tap(v, 3, 1);
            // Two taps, so a cycling mode would end on a different value.
            tap(v, 3, 1);
            assertEquals(mode[2], g.getValue(3, 1));
            assertEquals(mode[1], shadowOf(a.findViewById(R.id.button4).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void brushPaintsTheDragAndPencilMovesTheBoard() {
        GameField a = open(HEART).get();
        GameSurfaceView v = board(a);
        Game g = v.getGame();
        click(a, R.id.button5);
        clickInPopup(R.id.button_brush);
        assertEquals(a.getString(R.string.action_brush), ShadowToast.getTextOfLatestToast());
        // The first cell goes from Unknown to Full, and the drag carries that value along row 2.
        touch(v, MotionEvent.ACTION_DOWN, at(v, 2, 2, 0.5f, 0.5f));
        for (int x = 3; x <= 6; x++) touch(v, MotionEvent.ACTION_MOVE, at(v, x, 2, 0.5f, 0.5f));
        touch(v, MotionEvent.ACTION_UP, at(v, 6, 2, 0.5f, 0.5f));
        assertEquals("22222", "" + g.getValue(2, 2) + g.getValue(3, 2) + g.getValue(4, 2) + g.getValue(5, 2) + g.getValue(6, 2));

        click(a, R.id.button5);
        clickInPopup(R.id.button_pencil);
        assertEquals(a.getString(R.string.action_pen), ShadowToast.getTextOfLatestToast());
        // A two-cell pencil drag passes the slop, so the release marks nothing.
        touch(v, MotionEvent.ACTION_DOWN, at(v, 3, 3, 0.5f, 0.5f));
        touch(v, MotionEvent.ACTION_MOVE, at(v, 5, 3, 0.5f, 0.5f));
        touch(v, MotionEvent.ACTION_UP, at(v, 5, 3, 0.5f, 0.5f));
        assertEquals("000", "" + g.getValue(3, 3) + g.getValue(4, 3) + g.getValue(5, 3));
        // The board moved two cells right, so cell 3 now stands where 5 stood.
        tap(v, 5, 3);
        assertEquals(FULL, g.getValue(3, 3));
        assertEquals(UNKNOWN, g.getValue(5, 3));
    }

    @Test
    public void askMeChecksOneCellAndUsesAHint() {
        GameField a = open(HEART).get();
        GameSurfaceView v = board(a);
        Game g = v.getGame();
        click(a, R.id.button5);
        clickInPopup(R.id.button_askme);
        assertEquals(a.getString(R.string.dialog_message_HelpMess, 3), dialogMessage());
        // A clue cell uses no hint and keeps ask-me on.
        tap(v, 0, 0);
        assertEquals(0, g.hints);
        // An unknown cell whose answer is a block is reported wrong; the hint count and the stored
        // count rise to 1, and the cell stays unknown.
        tap(v, 3, 1);
        assertEquals(a.getString(R.string.toast_cell_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(1, g.hints);
        assertEquals(1, g.getDatabase().getHintsCount(g.gameID));
        assertEquals(UNKNOWN, g.getValue(3, 1));
        // Ask-me has ended: the next tap marks the cell.
        tap(v, 3, 1);
        assertEquals(FULL, g.getValue(3, 1));
        click(a, R.id.button5);
        clickInPopup(R.id.button_askme);
        // Now Full, the cell matches its answer.
        tap(v, 3, 1);
        assertEquals(a.getString(R.string.toast_cell_right), ShadowToast.getTextOfLatestToast());
        assertEquals(2, g.hints);
    }

    @Test
    public void askMeAllowsThreeHintsToFreeUsersAndAnyToPremium() {
        GameField a = open(HEART).get();
        GameSurfaceView v = board(a);
        // Two of three hints used: ask-me is allowed, and the message shows one left.
        v.getGame().hints = 2;
        assertTrue(a.askMe(v));
        assertEquals(a.getString(R.string.dialog_message_HelpMess1, 1), dialogMessage());
        v.getGame().hints = 3;
        // All three used: ask-me is refused.
        assertFalse(a.askMe(v));
        assertEquals(a.getString(R.string.dialog_message_HelpMessNoHints), dialogMessage());
        // Refused: the tool stays the pencil, so a tap marks the cell.
        click(a, R.id.button5);
        clickInPopup(R.id.button_askme);
        tap(v, 3, 1);
        assertEquals(FULL, v.getGame().getValue(3, 1));
        assertEquals(3, v.getGame().hints);

        setPremium();
        a = open(HEART).get();
        v = board(a);
        v.getGame().hints = 3;
        assertTrue(a.askMe(v));
        assertEquals(a.getString(R.string.dialog_message_HelpMess_Premium), dialogMessage());
    }

    @Test
    public void undoTakesTheLastChangeBack() {
        GameField a = open(HEART).get();
        GameSurfaceView v = board(a);
        tap(v, 3, 1);
        tap(v, 3, 1);
        // Undo steps back from Empty to Full, then from Full to Unknown.
        click(a, R.id.button3);
        assertEquals(FULL, v.getGame().getValue(3, 1));
        click(a, R.id.button3);
        assertEquals(UNKNOWN, v.getGame().getValue(3, 1));
    }

    /**
     * Two fingers side by side at cx minus and plus half; where a pointer goes down or up, its
     * index is packed into the action.
     */
    static MotionEvent twoFingers(int action, float cx, float cy, float half) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int k = 0; k < 2; k++) {
            props[k].id = k;
            props[k].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[k].x = cx + (k == 0 ? -half : half);
            coords[k].y = cy;
            coords[k].pressure = coords[k].size = 1;
        }
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void twoFingersZoomAndFitShowsTheWholeBoardCentred() {
        GameField a = open(HEART).get();
        GameSurfaceView v = board(a);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        touch(v, MotionEvent.ACTION_DOWN, new float[]{cx - 60, cy});
        v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 60));
        // Spreading the fingers from 120 to 300 pixels apart zooms in about 2.5 times around the
        // centre.
        for (int half = 70; half <= 150; half += 10) v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, cx, cy, half));
        v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 150));
        touch(v, MotionEvent.ACTION_UP, new float[]{cx - 150, cy});
        Game g = v.getGame();
        // No cell changed, because once a second finger joined, the release was not a tap.
        assertEquals("0".repeat(42), g.toString());
        // The zoomed board no longer matches the fitted positions from at, so this tap misses cell
        // (6, 5).
        tap(v, 6, 5);
        assertEquals(UNKNOWN, g.getValue(6, 5));

        // Fitting again restores the layout at assumes, and taps reach both corners of the game
        // area.
        click(a, R.id.button2);
        tap(v, 6, 5);
        tap(v, 2, 1);
        assertEquals(FULL, g.getValue(6, 5));
        assertEquals(FULL, g.getValue(2, 1));
    }

    @Test
    public void checkSavesTheSolvedBoardAndAFailedCheckDropsTheMark() {
        GameField a = open(HEART).get();
        Game g = board(a).getGame();
        solve(g);
        click(a, R.id.button1);
        clickInPopup(R.id.TextView_check);
        // A solved board gets the completion dialog, and both its string and the completion flag
        // are saved in the heart5 file.
        assertEquals(a.getString(R.string.dialog_message_Compleate), dialogMessage());
        android.content.SharedPreferences prefs = a.getSharedPreferences("heart5", 0);
        assertTrue(prefs.getBoolean("ru.mirovo.canva.GameCompleate", false));
        assertEquals(g.toString(), prefs.getString("heart5", ""));

        // One wrong mark fails the check and removes the flag.
        g.setValue(2, 1, FULL);
        click(a, R.id.button1);
        clickInPopup(R.id.TextView_check);
        assertEquals(a.getString(R.string.dialog_message_notCompleate), dialogMessage());
        assertFalse(prefs.contains("ru.mirovo.canva.GameCompleate"));
    }

    @Test
    public void resetAsksThenClearsBoardHintsAndSavedProgress() {
        ActivityController<GameField> c = open(HEART);
        GameSurfaceView v = board(c.get());
        tap(v, 3, 1);
        v.getGame().decHintsCount();
        // A pause and resume cycle, after which the reset must keep the old board from coming
        // back.
        c.pause().resume();
        click(c.get(), R.id.button1);
        clickInPopup(R.id.textView_reset);
        assertEquals(c.get().getString(R.string.dialog_message_reset), dialogMessage());
        // Cancel keeps the mark.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(FULL, v.getGame().getValue(3, 1));

        click(c.get(), R.id.button1);
        clickInPopup(R.id.textView_reset);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0".repeat(42), v.getGame().toString());
        assertEquals(0, v.getGame().hints);
        // After destroy and a new open, the board, the hint count and the saved string all stay
        // cleared.
        c.pause().stop().destroy();
        Game reopened = board(open(HEART).get()).getGame();
        assertEquals("0".repeat(42), reopened.toString());
        assertEquals(0, reopened.hints);
        assertFalse(context.getSharedPreferences("heart5", 0).contains("heart5"));
    }

    @Test
    public void showErrorsMarksWrongCellsForPremiumOnly() {
        GameField a = open(HEART).get();
        board(a).getGame().setValue(2, 1, FULL);
        click(a, R.id.button1);
        clickInPopup(R.id.textView_showerrors);
        // Free users get only a message, and no cell is flagged.
        assertEquals(a.getString(R.string.dialog_message_show_errors_nopremium), dialogMessage());
        assertFalse(board(a).getGame().gameArray[2][1].bIsIncorrect);

        setPremium();
        a = open(HEART).get();
        Game g = board(a).getGame();
        click(a, R.id.button1);
        clickInPopup(R.id.textView_showerrors);
        // A premium check of a blank board finds no errors; then the wrong cell (2, 1) gets
        // flagged.
        assertEquals(a.getString(R.string.dialog_message_show_errors_noerros), dialogMessage());
        g.setValue(2, 1, FULL);
        click(a, R.id.button1);
        clickInPopup(R.id.textView_showerrors);
        assertTrue(g.gameArray[2][1].bIsIncorrect);
    }

    @Test
    public void aChangedBoardIsSavedOnLeavingAndRestoredOnReturn() {
        ActivityController<GameField> c = open(HEART);
        tap(board(c.get()), 3, 1);
        // Leaving through destroy saves the mark, and a new open restores it.
        c.pause().stop().destroy();
        assertEquals(FULL, board(open(HEART).get()).getGame().getValue(3, 1));
    }

    @Test
    public void freeStartLoadsTheBannerAndPremiumHidesIt() {
        TextView ad = (TextView) open(HEART).get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // A free start shows the banner with text; premium hides it.
        assertNotEquals("", ad.getText().toString());
        setPremium();
        assertEquals(View.GONE, open(HEART).get().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void backClosesThePopupFirstThenLeaves() {
        GameField a = open(HEART).get();
        click(a, R.id.button1);
        // The first back press only closes the popup.
        a.onBackPressed();
        assertFalse(popup().isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
