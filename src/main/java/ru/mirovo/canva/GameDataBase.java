/*
 * Keeps one shared SQLite connection to a puzzle database that is copied from the app's assets
 * into the files directory, and wraps the queries that Game and the game list use. The constructor
 * checks the file's version and then keeps the file, recopies the asset, or runs migrationHistory.
 * migrationHistory rebuilds each game that has rows in the old history table, saves its state to
 * SharedPreferences, and then replaces the file with a fresh copy. The remaining methods read game
 * rows and atoms and keep one hints row per gameID.
 */
package ru.mirovo.canva;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GameDataBase extends SQLiteOpenHelper {
    /**
     * Shared instance for getInstance. close(String) sets it back to null, so the next getInstance
     * builds a new helper and runs the version check again.
     */
    private static GameDataBase mInstance = null;

    static String LOG_TAG="ru.mirovo.canva";
    static String DB_NAME = "theGame.sqlite";

    static int current_dbVersion = 13;
    static int minimum_dbVersion = 12;

    private SQLiteDatabase database;

    /**
     * Pattern for the LIKE filter in getGameList; "%" matches every difficulty.
     */
    String currentDiff="%";
    String DB_PATH="";
    Context mContext;

    public static synchronized GameDataBase getInstance(Context ctx) {
        if (mInstance == null) {
            // Built from the application context, so the singleton does not hold on to the
            // caller's context.
            mInstance = new GameDataBase(ctx.getApplicationContext());
        }
        return mInstance;
    }
    public GameDataBase(Context context){
        super(context, DB_NAME, null, current_dbVersion);
        // The database is opened by full path under the app's files directory, not by name through
        // the helper.
        DB_PATH=context.getFilesDir().getAbsolutePath()+"/";
        this.mContext = context;

        // checkDataBase returns 0 when the version equals current_dbVersion and 1 when it is below
        // minimum_dbVersion. It returns -1 when the file is missing, unreadable, or has any other
        // version. Example: version 13 gives 0 and keeps the file; 12 gives -1 and recopies the
        // asset; 11 gives 1, which migrates and then recopies.
        int dbExist = checkDataBase();
        if (dbExist == -1) {
            // The helper's getReadableDatabase is called before the bundled asset is copied over
            // DB_PATH + DB_NAME.
            getReadableDatabase();
            try {
                copyDataBase(DB_PATH + DB_NAME);
            } catch (IOException e) {
                Log.e(this.getClass().toString(), "Copying error");
                throw new Error("Error copying database!");
            }
        }
        if (dbExist == 1) {
            //TODO не лучшее решение (многократное открытие БД с миграцией), но пока работает
            migrationHistory();
        }
        // openDataBase only opens when database is null, so after a migration the connection
        // opened at its end is kept.
        this.openDataBase();
    }
    public void openDataBase() throws SQLException {
        //Open the database
        String myPath = DB_PATH + DB_NAME;
        if (database == null)
            database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

    }
    private int checkDataBase(){
        SQLiteDatabase checkDB = null;
        int res = -1;
        try {
            String myPath = DB_PATH + DB_NAME;
            // getVersion reads SQLite's user_version. If the open fails, res stays -1 and the
            // constructor copies the asset.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            if (current_dbVersion==checkDB.getVersion()) res = 0;
            if (checkDB.getVersion() < minimum_dbVersion) res = 1;

        }catch(SQLException e){
            Log.e(this.getClass().toString(), "Error while checking db");
        }
        //Android does not like resource leaks, everything should
        // be closed
        if(checkDB != null){
            checkDB.close();
        }
        return res;
    }

    /**
     * Copies in 1024-byte chunks until read returns no more bytes, overwriting any existing file
     * at that path.
     */
    private void copyDataBase(String outFileName) throws IOException{
        //Open your local db as the input stream
        InputStream myInput = mContext.getAssets().open(DB_NAME);

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // Transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.close();
        myInput.close();

    }

    /**
     * Both hooks do nothing: the file's contents come from copyDataBase, and versions are handled
     * by checkDataBase.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {  }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
    /**
     * The argument is not used. Besides closing the connection, this clears the singleton, so
     * callers must get a new instance afterwards.
     */
    public synchronized void close(String s) {
        database.close();
        database = null;
        mInstance = null;
    }
    public SQLiteDatabase getDb(){
        return database;
    }
    public void beginTransaction(){
        // Turns off synchronous writes and enlarges the page cache before the transaction starts.
        // endTransaction sets synchronous back to NORMAL but leaves cache_size as it is, so the
        // two calls must be paired.
        database.execSQL("PRAGMA synchronous=OFF");
        database.execSQL("PRAGMA cache_size=10000");
        database.beginTransaction();
    }
    public void setTransactionSuccessful(){
        database.setTransactionSuccessful();
    }
    public void endTransaction(){
        database.endTransaction();
        database.execSQL("PRAGMA synchronous=NORMAL");

    }
    public void migrationHistory(){
        String myPath = DB_PATH + DB_NAME;
        // Opens the connection directly because the constructor has not reached openDataBase yet,
        // and the Game built below runs its queries through this.database.
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

        Cursor c = database.rawQuery("select distinct gameID from history",null);
        if (c.moveToFirst()){
            do{
                Cursor gameRow = database.rawQuery("select _id from Games where gameID=?", new String[]{c.getString(0)});
                if(gameRow.moveToFirst()) {
                    // The Game constructor reads the old file's sizes, atoms and Value columns, so
                    // toString captures the saved marks.
                    Game game = new Game(mContext,gameRow.getLong(0),this);
                    //перемещаем в новую панель хранения
                    SharedPreferences.Editor prefs;
                    // The state is stored in a SharedPreferences file named after gameID, under
                    // the key gameID, as the digit string from Game.toString.
                    prefs = mContext.getSharedPreferences(game.gameID, Context.MODE_PRIVATE).edit();
                    prefs.putString(game.gameID,game.toString());
                    prefs.apply();

                    game.free();
                }
                gameRow.close();
            }while(c.moveToNext());
        }
        c.close();

        // close(String) nulls database, so openDataBase afterwards opens the freshly copied file.
        this.close("");
        // The same get-then-copy sequence as in the constructor replaces the old file with the
        // current asset.
        getReadableDatabase();
        try {
            copyDataBase(DB_PATH + DB_NAME);
        } catch (IOException e) {
            Log.e(this.getClass().toString(), "Copying error");
            throw new Error("Error copying database!");
        }
        this.openDataBase();
    }

    public Cursor getGameList(){
        Cursor c=database.rawQuery("select * from gameList where difficult like ?", new String[]{currentDiff});
        return c;
    }

    public Game GetGameById(Long ID, Game aGame){
        try {
            Cursor c = database.rawQuery("select * from Games where _id=?", new String[]{String.valueOf(ID)});
            c.moveToFirst();

            // If no row matches, the getInt call throws; the error is logged and the fields keep
            // their defaults, so sizeX and sizeY stay 0.
            aGame.sizeX = c.getInt(c.getColumnIndex("sizeX"));
            aGame.sizeY = c.getInt(c.getColumnIndex("sizeY"));
            aGame.descSizeX = c.getInt(c.getColumnIndex("descSizeX"));
            aGame.descSizeY = c.getInt(c.getColumnIndex("descSizeY"));
            aGame.gameID = c.getString(c.getColumnIndex("gameID"));
            aGame.name_en = c.getString(c.getColumnIndex("name_en"));
            aGame.name_ru = c.getString(c.getColumnIndex("name_ru"));
            c.close();
        }catch (Exception e){
            Log.e("myApp",e.toString());
        }
        return aGame;
    }

    public Cursor getAtomList(String gameID){
        Cursor c=database.rawQuery("select * from atoms where gameID=?", new String[]{String.valueOf(gameID)});
        return c;
    }

    public int getHintsCount(String gameID){
        int res = 0;
        Cursor c;
        // A missing row is inserted with hCount 0, so a later setHintsCount for this game has a
        // row to update.
        c=database.rawQuery("select hCount from hints where gameID=?", new String[]{String.valueOf(gameID)});
        if(c.moveToFirst())
            res = c.getInt(0);
        else
            database.execSQL("insert into hints(gameID, hCount) values (?, " + String.valueOf(0) + ");", new Object[]{String.valueOf(gameID)});
        c.close();
        return res;
    }
    public void setHintsCount(String gameID, int c){
        try {
            // An update with no matching row changes nothing.
            database.execSQL("update hints set hCount=" + String.valueOf(c) + " where gameID=?;", new Object[]{String.valueOf(gameID)});
        }catch (Exception e){
            Log.e("myApp",e.toString());
        }
    }
    public void setResetGameHints(String gameID){
        try {
            // Removes the row; the next getHintsCount inserts a fresh row at 0.
            database.execSQL("delete from hints where gameID=?", new Object[]{String.valueOf(gameID)});
        }catch (Exception e){
            Log.e("myApp",e.toString());
        }
    }
}
