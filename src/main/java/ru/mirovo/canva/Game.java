/*
 * Holds one puzzle: a grid of Atom cells loaded through GameDataBase, the player's marks, an undo
 * stack and a hint counter. The constructor has GetGameById fill the sizes and gameID, then fills
 * the grid from the atoms cursor and reads the hint count. setValue stores each cell's previous
 * value in history so that undoAction can restore it. checkAction, markErrors and checkCellAction
 * compare each cell's value with its answer. toString and loadStateFromString turn all cell values
 * into a digit string, and lastState keeps the snapshot that hasChanged compares against.
 */
package ru.mirovo.canva;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class Game {
    /**
     * Undo stack with the newest entry last; each map has the keys x, y and oldValue, where x and
     * y are the cell's own x and y fields, not its array indices.
     */
    ArrayList<HashMap<String, Integer>> history;    //история
    int hints;
    public Atom [][] gameArray;
    int sizeX;
    int sizeY;
    int descSizeX;
    int descSizeY;
    String gameID;
    String name_ru;
    String name_en;
    private GameDataBase database;
    /**
     * Digit-string snapshot from toString, set by resetGame, by a successful checkAction and by
     * loadStateFromString.
     */
    private String lastState;
    private Boolean bIsFullVersion;     //есть ли платная версия?
    public Game(Context myContext, Long ID, GameDataBase db){
        database = db;
        // This must run before the array is allocated and the atoms are queried, because it is
        // what sets sizeX, sizeY and gameID on this object.
        database.GetGameById(ID,this);
        gameArray = new Atom[sizeX][sizeY];

        Cursor atomlist = db.getAtomList(gameID);
        // Rows are read in cursor order, filling every j of column i before moving to i+1, so a
        // cell's array position comes from the row order and not from its x and y columns; the
        // cursor must supply at least sizeX*sizeY rows.
        atomlist.moveToFirst();
        for(int i=0;i<sizeX;i++){
            for(int j=0;j<sizeY;j++) {
                gameArray[i][j] = new Atom();
                gameArray[i][j].text = atomlist.getString(atomlist.getColumnIndex("text"));
                gameArray[i][j].type = atomlist.getInt(atomlist.getColumnIndex("_type"));
                gameArray[i][j].answer = atomlist.getInt(atomlist.getColumnIndex("Answer"));
                gameArray[i][j].x = atomlist.getInt(atomlist.getColumnIndex("x"));
                gameArray[i][j].y = atomlist.getInt(atomlist.getColumnIndex("y"));
                gameArray[i][j].value = atomlist.getInt(atomlist.getColumnIndex("Value"));
                atomlist.moveToNext();
            }
        }
        atomlist.close();
        // If the hints table has no row for this game, getHintsCount inserts one with 0 and
        // returns 0.
        hints = db.getHintsCount(gameID);
        history = new ArrayList<HashMap<String, Integer>>();
    }

    /**
     * Drops the history and the grid. Most methods dereference both, so the object cannot be used
     * afterwards.
     */
    public void free(){
        history.clear();
        history = null;
        for(int i=0;i<sizeX;i++)
            for(int j=0;j<sizeY;j++)
                gameArray[i][j] = null;
        gameArray=null;
    }
    public GameDataBase getDatabase(){
        return database;
    }
    public void resetGame(){
        database.setResetGameHints(gameID);
        for(int i=0;i<sizeX;i++) {
            for (int j = 0; j < sizeY; j++) {
                gameArray[i][j].bIsIncorrect = false;
                gameArray[i][j].value = Atom.CellValue_Unknown;
            }
        }
        // Reads the count back, which inserts a new hints row at 0 so decHintsCount has one to update.
        hints = database.getHintsCount(gameID);
        history.clear();
        lastState = this.toString();
    }
    /**
     * Out-of-range indices and cells that are neither game cells nor legend cells with text are
     * ignored. Writing the value a cell already has clears its error flag but adds no history
     * entry.
     */
    public void setValue(int x, int y, int value){
        if (x >= sizeX || x < 0) return;
        if (y >= sizeY || y < 0) return;
        if (gameArray[x][y].type == Atom.CellType_Game){
            gameArray[x][y].bIsIncorrect = false;
            if (gameArray[x][y].value == value) return;
            addToHistory(gameArray[x][y].x, gameArray[x][y].y, gameArray[x][y].value);
            gameArray[x][y].value = value;
            return;
        }
        if (gameArray[x][y].type == Atom.CellType_legend && !gameArray[x][y].text.isEmpty()){
            gameArray[x][y].bIsIncorrect = false;
            // A legend number only switches between Unknown and Full (crossed out when drawn), so
            // Empty is stored as Unknown.
            if (value == Atom.CellValue_Empty)value = Atom.CellValue_Unknown;
            if (gameArray[x][y].value == value) return;
            addToHistory(gameArray[x][y].x, gameArray[x][y].y, gameArray[x][y].value);
            gameArray[x][y].value = value;
            return;
        }
    }
    public int getValue(int x, int y){
        int res = Atom.CellValue_Unknown;
        if (x >= sizeX || x < 0) return res;
        if (y >= sizeY || y < 0) return res;
        res = gameArray[x][y].value;
        return res;
    }
    public void addToHistory(int x, int y, int oldValue){
        HashMap<String, Integer> m = new HashMap<String, Integer>();
        m.put("x", x);
        m.put("y", y);
        m.put("oldValue", oldValue);
        history.add(m);
    }
    public void undoAction(){
        if (history.isEmpty())return;
        HashMap<String, Integer> m = history.get(history.size()-1);
        int cx = m.get("x"), cy = m.get("y"), oldValue = m.get("oldValue");
        // Subtracting 1 assumes the stored x and y fields are one more than the cell's array
        // indices; for example, an entry with x=3 and y=1 restores gameArray[2][0].
        gameArray[cx-1][cy-1].value = oldValue;
        history.remove(history.size() - 1);
    }
    /**
     * Returns -1 for out-of-range indices and for non-game cells, 1 when the cell matches its
     * answer and 0 when it does not.
     */
    public int checkCellAction(int x, int y){
        int res = -1;
        if (x >= sizeX || x < 0) return res;
        if (y >= sizeY || y < 0) return res;
        if (gameArray[x][y].type == Atom.CellType_Game){
            res = 1;
            // An answer of 1 needs Full. For example, answer 1 with value Empty gives 0, and
            // answer 0 with value Unknown gives 1.
            if (gameArray[x][y].answer == 1 && gameArray[x][y].value != Atom.CellValue_Full)res = 0;
            if (gameArray[x][y].answer == 0 && gameArray[x][y].value == Atom.CellValue_Full)res = 0;
        }
        return res;
    }
    public void decHintsCount(){
        // Raises the count and writes it back. setHintsCount only updates an existing row, which
        // the getHintsCount calls in the constructor and in resetGame create.
        hints++;
        database.setHintsCount(gameID,hints);
    }
    public boolean checkAction(){
        boolean res = true;
        for(int i=0;i<sizeX;i++) {
            for (int j = 0; j < sizeY; j++) {
                if (gameArray[i][j].type == Atom.CellType_Game) {
                    // An Unknown cell whose answer is 0 counts as correct, so a grid can be solved
                    // without marking empty cells.
                    if (gameArray[i][j].answer == 1 && gameArray[i][j].value != Atom.CellValue_Full) res = false;
                    if (gameArray[i][j].answer == 0 && gameArray[i][j].value == Atom.CellValue_Full) res = false;
                }
            }
        }
        if (res){
            // Taking the snapshot only on success makes hasChanged return false right after a
            // solved check.
            lastState = this.toString();
        }
        return res;
    }
    /**
     * Only Full cells whose answer is not 1 and Empty cells whose answer is not 0 are flagged;
     * Unknown cells never are. The flags stay until setValue clears that cell's flag or resetGame
     * clears them all.
     */
    public boolean markErrors(){
        boolean res = true;
        for(int i=0;i<sizeX;i++)
            for(int j=0;j<sizeY;j++)
                if (gameArray[i][j].type == Atom.CellType_Game){
                    if (gameArray[i][j].value == Atom.CellValue_Full && gameArray[i][j].answer != 1) {
                        gameArray[i][j].bIsIncorrect = true;
                        res = false;
                    }
                    if (gameArray[i][j].value == Atom.CellValue_Empty && gameArray[i][j].answer != 0) {
                        gameArray[i][j].bIsIncorrect = true;
                        res = false;
                    }
                }
        return res;
    }
    //преобразует состояние кроссворда в строку
    @Override
    public String toString(){
        // Writes one digit per cell, all j for i=0 first. For example, a 2x2 grid with [0][0]=0,
        // [0][1]=2, [1][0]=1 and [1][1]=0 gives "0210".
        String res = new String();
        for(int i=0;i<sizeX;i++)
            for(int j=0;j<sizeY;j++)
                res = res.concat(String.valueOf(gameArray[i][j].value));
        return res;
    }
    public void loadStateFromString(String state){
        lastState = state;
        // An empty state leaves the cells as they are but still becomes lastState, so hasChanged
        // then reports true for any non-empty grid.
        if(state.isEmpty())return;
        int c=0;
        for(int i=0;i<sizeX;i++)
            for(int j=0;j<sizeY;j++)
                gameArray[i][j].value = Integer.valueOf(String.valueOf(state.charAt(c++)));
    }
    public Boolean hasChanged(){
        String currentState = this.toString();
        return !currentState.equals(lastState);
    }
    public void SetbIsFullVersion(Boolean b){
        bIsFullVersion = b;
    }
    public Boolean getbIsFullVersion(){
        return bIsFullVersion;
    }
}
