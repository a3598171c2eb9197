/*
 * Base for the Robolectric tests, with native graphics so that a drawn frame holds real pixels.
 * Helpers open GameField by intent, press toolbar buttons, popup items and dialog buttons, and
 * feed the board synthetic touches. Every click is followed by idle, so work posted to the main
 * looper has run before a test asserts.
 */
package ru.mirovo.canva;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the tests do as a user would: open a puzzle, press the toolbar and its popups, touch cells.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppCase {
    /**
     * Row id of the bundled heart puzzle, passed as the gameID extra.
     */
    static final long HEART = 1;
    /**
     * Cell values as getValue reports them in these tests.
     */
    static final int UNKNOWN = 0, EMPTY = 1, FULL = 2;

    Context context = RuntimeEnvironment.getApplication();

    // The helper is a process-wide singleton; each test starts with a new one on its own files.
    @After
    public void closeDatabase() {
        GameDataBase.getInstance(context).close("");
    }

    /**
     * Tests call this before opening the screen that should see premium.
     */
    void setPremium() {
        context.getSharedPreferences("ru.mirovo.canva.PREFERENES_MAIN_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("ru.mirovo.canva.Premium", true).commit();
    }

    /**
     * setup runs create, start and resume and makes the window visible, so the board has its size
     * and fitted layout when this returns.
     */
    ActivityController<GameField> open(long id) {
        return Robolectric.buildActivity(GameField.class,
                new Intent(context, GameField.class).putExtra("gameID", id)).setup();
    }

    static GameSurfaceView board(GameField activity) {
        return (GameSurfaceView) activity.findViewById(R.id.fragment1);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(GameField activity, int button) {
        activity.findViewById(button).performClick();
        idle();
    }

    /**
     * The latest popup shown, which may already be dismissed.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void clickInPopup(int button) {
        popup().getContentView().findViewById(button).performClick();
        idle();
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void pressDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /**
     * Sets FULL only where the answer is 1; every other cell keeps its value, so a wrong mark made
     * earlier stays.
     */
    static void solve(Game g) {
        for (int i = 0; i < g.sizeX; i++)
            for (int j = 0; j < g.sizeY; j++)
                if (g.gameArray[i][j].answer == 1) g.setValue(i, j, FULL);
    }

    // Where cell (i, j) stands when the whole board fits the view and is centred; f is the point
    // inside the cell, 0.5 its centre.
    static float[] at(GameSurfaceView view, int i, int j, float fx, float fy) {
        Game g = view.getGame();
        // Mirrors FitAndMoveToScreenCenter, where cellSize cancels out: in an 840x600 view a 7x6
        // board gets 100-pixel cells and margins of 70 and 0, so the centre of cell (2, 1) is
        // (320, 150). This holds only until the board is zoomed or dragged.
        float cell = Math.min(view.getWidth() / (float) g.sizeX, view.getHeight() / (float) g.sizeY);
        return new float[]{(view.getWidth() - cell * g.sizeX) / 2 + (i + fx) * cell,
                (view.getHeight() - cell * g.sizeY) / 2 + (j + fy) * cell};
    }

    static void touch(View view, int action, float[] p) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, p[0], p[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(GameSurfaceView view, int i, int j) {
        // A down and an up at one point never pass the slop, so the board takes them as a tap.
        float[] p = at(view, i, j, 0.5f, 0.5f);
        touch(view, MotionEvent.ACTION_DOWN, p);
        touch(view, MotionEvent.ACTION_UP, p);
    }

    // The view's own draw thread paints one frame on a Bitmap, as the system's surface would show it.
    static Bitmap drawFrame(GameSurfaceView view) throws InterruptedException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        CountDownLatch posted = new CountDownLatch(1);
        // Only lockCanvas and unlockCanvasAndPost matter here: the first hands out a canvas on the
        // bitmap, the second opens the latch.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas")) return new Canvas(bitmap);
                    if (method.getName().equals("unlockCanvasAndPost")) posted.countDown();
                    return null;
                });
        view.surfaceCreated(holder);
        // The thread must post a frame within ten seconds or the test fails.
        assertTrue(posted.await(10, TimeUnit.SECONDS));
        // Stops and joins the thread before the bitmap is returned, so the bitmap holds the last
        // frame posted.
        view.surfaceDestroyed(holder);
        return bitmap;
    }
}
