/*
 * Tests Game on the bundled heart. Each test builds a fresh Game, drives it through setValue,
 * undoAction, markErrors, checkAction and the state string, then checks getValue, history, the
 * gameArray flags and hints. Context, the puzzle and the cell values are inherited through
 * AppCase.
 */
package ru.mirovo.canva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of a puzzle, on the bundled heart: clue columns x 0-1 (x 0 of row y 2 holds no number),
 * clue row y 0, game cells x 2-6 and y 1-5, the top game row .X.X.
 */
public class GameTest extends AppCase {
    Game g;

    @Before
    public void load() {
        // The database comes from getInstance, so it is shared: a second Game built on it in the
        // last test sees the hints spent here.
        g = new Game(context, HEART, GameDataBase.getInstance(context));
    }

    @Test
    public void setValueOnGameCluesAndEmptyClues() {
        g.setValue(3, 1, EMPTY);
        // Setting a cell to the value it already holds adds no second history entry.
        g.setValue(3, 1, EMPTY);
        assertEquals(EMPTY, g.getValue(3, 1));
        assertEquals(1, g.history.size());
        g.setValue(1, 2, FULL);
        assertEquals(FULL, g.getValue(1, 2));
        // EMPTY on a clue cell clears it back to UNKNOWN instead of marking it.
        g.setValue(1, 2, EMPTY);
        assertEquals(UNKNOWN, g.getValue(1, 2));
        // None of these take a value, so history stays at 3: x 0 of row y 2 holds no number, (0,0)
        // is where clue column and clue row meet, and x 7 is past the game columns.
        g.setValue(0, 2, FULL);
        g.setValue(0, 0, FULL);
        g.setValue(7, 1, FULL);
        assertEquals(UNKNOWN, g.getValue(0, 2));
        assertEquals(UNKNOWN, g.getValue(0, 0));
        assertEquals(3, g.history.size());
    }

    @Test
    public void undoGoesBackOneChangeAtATime() {
        g.undoAction();
        g.setValue(3, 1, FULL);
        g.setValue(4, 1, EMPTY);
        g.setValue(3, 1, EMPTY);
        g.undoAction();
        assertEquals(FULL, g.getValue(3, 1));
        g.undoAction();
        g.undoAction();
        // 7 columns (x 0-6) times 6 rows (y 0-5) give 42 zeros once all three changes are undone.
        assertEquals("0".repeat(42), g.toString());
    }

    @Test
    public void checkNeedsEveryFilledCellAndMarkErrorsFlagsOnlyWrongMarks() {
        // Top row .X.X. fills x 3 and x 5, so FULL at x 2 and EMPTY at x 3 are wrong, EMPTY at x 4
        // is right, and the untouched x 5 is not flagged.
        assertTrue(g.markErrors());
        g.setValue(2, 1, FULL);
        g.setValue(3, 1, EMPTY);
        g.setValue(4, 1, EMPTY);
        assertFalse(g.markErrors());
        assertTrue(g.gameArray[2][1].bIsIncorrect);
        assertTrue(g.gameArray[3][1].bIsIncorrect);
        assertFalse(g.gameArray[4][1].bIsIncorrect);
        assertFalse(g.gameArray[5][1].bIsIncorrect);
        // A wrong mark gives 0, a right one 1, and a clue cell -1.
        assertEquals(0, g.checkCellAction(2, 1));
        assertEquals(1, g.checkCellAction(4, 1));
        assertEquals(-1, g.checkCellAction(0, 1));
        g.setValue(2, 1, UNKNOWN);
        assertFalse(g.gameArray[2][1].bIsIncorrect);
        assertFalse(g.checkAction());
        solve(g);
        assertTrue(g.checkAction());
        assertFalse(g.hasChanged());
    }

    @Test
    public void stateStringRoundTripsAndTellsAChange() {
        g.loadStateFromString(g.toString());
        assertFalse(g.hasChanged());
        g.setValue(3, 1, FULL);
        g.setValue(2, 1, EMPTY);
        assertTrue(g.hasChanged());
        String state = g.toString();
        // The string runs column by column, six rows each: x 2 is the third block, x 3 the fourth,
        // and at y 1 EMPTY shows as 1 and FULL as 2.
        assertEquals("000000" + "000000" + "010000" + "020000", state.substring(0, 24));
        Game other = new Game(context, HEART, g.getDatabase());
        other.loadStateFromString(state);
        assertEquals(FULL, other.getValue(3, 1));
        assertFalse(other.hasChanged());
    }

    @Test
    public void hintsUsedAfterAResetAreKept() {
        g.decHintsCount();
        g.resetGame();
        assertEquals(0, g.hints);
        g.decHintsCount();
        assertEquals(1, new Game(context, HEART, g.getDatabase()).hints);
    }
}
