/*
 * Checks how GameDataBase prepares theGame.sqlite in the files directory from the bundled asset,
 * according to the version stored in a file left behind: version 13 is kept, version 12 is
 * replaced, and version 11 has its progress moved to preferences before the asset replaces it. A
 * last test checks transactions.
 */
package ru.mirovo.canva;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class GameDataBaseTest extends AppCase {
    File file() {
        return new File(context.getFilesDir(), "theGame.sqlite");
    }

    // A file left by an earlier install: the asset at the given version, with changes of its own.
    void earlierFile(int version, String... sql) throws Exception {
        // Copies the asset, applies the given SQL and stamps the version, as an older install
        // would have left the file.
        try (InputStream in = context.getAssets().open("theGame.sqlite")) {
            Files.copy(in, file().toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String s : sql) db.execSQL(s);
        db.setVersion(version);
        db.close();
    }

    /**
     * Column 1 of the first list row; the asset gives "Heart".
     */
    String firstName() {
        Cursor c = GameDataBase.getInstance(context).getGameList();
        c.moveToFirst();
        String name = c.getString(1);
        c.close();
        return name;
    }

    @Test
    public void theAssetIsCopiedOnFirstStartAndKeptAtVersion13() throws Exception {
        assertEquals("Heart", firstName());
        assertEquals(13, GameDataBase.getInstance(context).getDb().getVersion());
        // The helper is a singleton; closing it lets the next getInstance open the planted file.
        GameDataBase.getInstance(context).close("");
        earlierFile(13, "update gameList set name_en='Mine' where _id=1");
        assertEquals("Mine", firstName());
    }

    @Test
    public void aVersion12FileIsReplaced() throws Exception {
        earlierFile(12, "update gameList set name_en='Mine' where _id=1");
        assertEquals("Heart", firstName());
    }

    @Test
    public void anOlderFileMovesItsProgressToPreferencesAndTakesTheAsset() throws Exception {
        // Adds a history table that records cell (4, 2) of heart5, and sets that atom to 2.
        earlierFile(11, "create table history (gameID text, x integer, y integer)",
                "insert into history values ('heart5', 4, 2)",
                "update atoms set Value=2 where gameID='heart5' and x=4 and y=2");
        GameDataBase db = GameDataBase.getInstance(context);
        assertEquals(13, db.getDb().getVersion());
        Game saved = new Game(context, HEART, db);
        // 42 zeros, the whole 7x6 board blank: the new database holds no progress.
        assertEquals("0".repeat(42), saved.toString());
        saved.loadStateFromString(context.getSharedPreferences("heart5", 0).getString("heart5", ""));
        // The old mark comes back at (3, 1) through the preferences string, and it is the only
        // one.
        assertEquals(2, saved.getValue(3, 1));
        assertEquals("0".repeat(41), saved.toString().replaceFirst("2", ""));
    }

    @Test
    public void bulkWritesLandOnlyWhenMarkedSuccessful() {
        GameDataBase db = GameDataBase.getInstance(context);
        db.beginTransaction();
        db.getDb().execSQL("update hints set hCount=5");
        db.getDb().execSQL("insert into hints(gameID, hCount) values ('heart5', 2)");
        // Only the first transaction is marked successful, so the 7 is rolled back and heart5
        // reads 2.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.beginTransaction();
        db.getDb().execSQL("update hints set hCount=7 where gameID='heart5'");
        db.endTransaction();
        assertEquals(2, db.getHintsCount("heart5"));
        // A write outside a transaction lands at once.
        db.setHintsCount("heart5", 3);
        assertEquals(3, db.getHintsCount("heart5"));
    }
}
