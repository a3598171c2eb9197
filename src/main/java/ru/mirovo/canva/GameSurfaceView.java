/*
 * Turns touches on the puzzle board into cell changes on the Game, board drags and pinch zoom,
 * while GameDrawThread does the drawing. The view owns the zoom (scaleFactor), the pan (offsetX,
 * offsetY) and the touched cell, and every touch and every fit ends in updateDrawThread, which
 * copies them to the thread. The thread exists only between surfaceCreated and surfaceDestroyed;
 * anything set while it is absent stays in the fields and is pushed when a new one starts. setGame
 * must come before the first layout and before the surface appears, since both read the game.
 */
package ru.mirovo.canva;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.Toast;

/**
 * The board: a surface drawn by GameDrawThread. Touches mark cells through the Game, drag the board
 * (pencil) or paint along the drag (brush); two fingers zoom.
 */
public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private Game game;
    private GameDrawThread drawThread;
    private ScaleGestureDetector scaleDetector;
    /**
     * Pixels a pencil finger must travel before the board moves; a shorter press still counts as a
     * tap on release.
     */
    private int touchSlop;

    /**
     * Cell side at scale 1, shared with the draw thread; on screen a cell is cellSize *
     * scaleFactor pixels wide.
     */
    private int cellSize = 60;
    private float scaleFactor = 1.0f;
    /**
     * Screen pixels of the scaled board lying left of (or above) the view; a negative offset
     * leaves a margin before the board.
     */
    private float offsetX = 0;
    private float offsetY = 0;

    private boolean lockMode = false;       //кисть: протягивание закрашивает клетки
    private boolean askMeMode = false;
    private int penMode = 0;                //0 авто, 1 закрасить, 2 пустая, 3 стереть

    /**
     * Cell of the previous event, so the brush writes only when the finger enters a new cell.
     */
    private int touchX;
    private int touchY;
    private boolean touchDown = false;
    /**
     * Chosen once at ACTION_DOWN and reused for the whole stroke, so in auto mode every swept cell
     * gets the first cell's new value instead of cycling its own.
     */
    private int lockValue;
    private float downX, downY, lastX, lastY;
    /**
     * Set once the slop is passed and kept until the next ACTION_DOWN, so a moved gesture never
     * ends in a tap.
     */
    private boolean moved;
    private boolean zoomed;

    public GameSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The board point under the fingers stays under them.
                float f = detector.getScaleFactor();
                scaleFactor *= f;
                // With focus 100, offset 0 and f = 2, the board point at 100 moves to 200, so the
                // offset becomes 100 and the point still shows at 100.
                offsetX = (detector.getFocusX() + offsetX) * f - detector.getFocusX();
                offsetY = (detector.getFocusY() + offsetY) * f - detector.getFocusY();
                return true;
            }
        });
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public Game getGame() {
        return game;
    }

    public void setLockMode(boolean lockMode) {
        this.lockMode = lockMode;
    }

    public void setAskMeMode(boolean askMeMode) {
        this.askMeMode = askMeMode;
    }

    public void setPenMode(int penMode) {
        this.penMode = penMode;
    }

    /**
     * Scales the whole board to fit the view and centres it.
     */
    public void FitAndMoveToScreenCenter() {
        float w = cellSize * game.sizeX, h = cellSize * game.sizeY;
        // The smaller ratio makes both sides fit: a 7x6 board (420x360 at scale 1) in an 840x600
        // view gets min(2, 1.667) = 1.667.
        scaleFactor = Math.min(getWidth() / w, getHeight() / h);
        // In that example the board is 700 wide, so offsetX = (700 - 840) / 2 = -70 leaves a
        // 70-pixel margin on each side; offsetY is 0.
        offsetX = (w * scaleFactor - getWidth()) / 2;
        offsetY = (h * scaleFactor - getHeight()) / 2;
        updateDrawThread();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits only on the first layout; later size changes keep the user's zoom and pan.
        if (oldw == 0 && oldh == 0) FitAndMoveToScreenCenter();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Java thread can be started only once, so each new surface gets a new thread.
        drawThread = new GameDrawThread(holder, game);
        drawThread.setCellSize(cellSize);
        updateDrawThread();
        drawThread.setRunning(true);
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        drawThread.setRunning(false);
        try {
            // Waits until the thread has stopped drawing, since the holder's surface is going
            // away; an interrupt is flagged again rather than lost.
            drawThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        drawThread = null;
    }

    private void updateDrawThread() {
        if (drawThread == null) return;
        drawThread.setScaleFactor(scaleFactor);
        drawThread.setOffsetX(offsetX);
        drawThread.setOffsetY(offsetY);
        drawThread.setTouchXY(touchX, touchY);
        drawThread.setTouchDown(touchDown);
    }

    // The thread translates by minus the offset, then scales, so a point maps back this way.
    private int toCell(float point, float offset) {
        // floor, unlike an int cast, gives -1 left of the board: point 10 with offset -70,
        // 60-pixel cells and scale 2 gives -60 / 120 = -0.5, so -1, where truncation would give
        // cell 0.
        return (int) Math.floor((point + offset) / (cellSize * scaleFactor));
    }

    // Auto cycles Unknown, Full, Empty, Unknown; the other modes give one value.
    private int nextValue(int x, int y) {
        if (penMode == 1) return Atom.CellValue_Full;
        if (penMode == 2) return Atom.CellValue_Empty;
        if (penMode == 3) return Atom.CellValue_Unknown;
        int value = game.getValue(x, y);
        if (value == Atom.CellValue_Unknown) return Atom.CellValue_Full;
        if (value == Atom.CellValue_Full) return Atom.CellValue_Empty;
        return Atom.CellValue_Unknown;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so onScale has already moved the pan and zoom
        // before this event is read.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // After a zoom nothing is marked or moved until every finger is up.
        if (event.getPointerCount() > 1) zoomed = true;
        int x = toCell(event.getX(), offsetX), y = toCell(event.getY(), offsetY);
        if (action == MotionEvent.ACTION_DOWN) {
            zoomed = moved = false;
            downX = lastX = event.getX();
            downY = lastY = event.getY();
            if (lockMode) {
                lockValue = nextValue(x, y);
                game.setValue(x, y, lockValue);
            }
        } else if (action == MotionEvent.ACTION_MOVE && !zoomed) {
            if (lockMode) {
                if (x != touchX || y != touchY) game.setValue(x, y, lockValue);
            } else if (moved || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                moved = true;
                // Subtracting the finger's step moves the board with the finger: a 120-pixel drag
                // to the right lowers offsetX by 120.
                offsetX -= event.getX() - lastX;
                offsetY -= event.getY() - lastY;
            }
            lastX = event.getX();
            lastY = event.getY();
        } else if (action == MotionEvent.ACTION_UP && !lockMode && !moved && !zoomed) {
            tap(x, y);
        }
        touchX = x;
        touchY = y;
        touchDown = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        updateDrawThread();
        return true;
    }

    private void tap(int x, int y) {
        if (!askMeMode) {
            game.setValue(x, y, nextValue(x, y));
            return;
        }
        // Only a game cell uses a hint; ask-me then ends, so the next question passes askMe again.
        int res = game.checkCellAction(x, y);
        // -1, off the game cells, uses no hint and keeps ask-me on; 1 means right and anything
        // else wrong, and the cell's value is left unchanged.
        if (res == -1) return;
        game.decHintsCount();
        Toast.makeText(getContext(), res == 1 ? R.string.toast_cell_right : R.string.toast_cell_wrong,
                Toast.LENGTH_LONG).show();
        askMeMode = false;
    }
}
