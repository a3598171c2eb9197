/*
 * A background thread that repeatedly locks the SurfaceHolder's canvas and paints one Game. Each
 * frame it draws cell fills by type and value, legend numbers, a highlight along the touched
 * cell's row and column, and grid lines where every fifth line of the puzzle area is bold. Cell
 * size, pan offsets, zoom and touch state arrive through setters and are read again on every
 * frame. setRunning must be called with true before start, and calling it with false ends the
 * loop.
 */
package ru.mirovo.canva;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class GameDrawThread extends Thread {
    private SurfaceHolder surfaceHolder;
    private Game game;

    private Rect r;
    private Paint paint;
    private Paint paintTxt;

    /**
     * Volatile so that setRunning(false) from another thread is seen by the loop and by draw.
     */
    private volatile boolean runFlag = false;

    private int fontSize;

    private int StrokeWidth_bold = 3;
    private int StrokeWidth_norm = 2;
    private float scaleFactor = 1.0f;
    private int cellSize=0;

    private float offsetX=0;
    private float offsetY=0;

    /**
     * Touch position as cell indices, compared directly with the column i and row j in draw.
     */
    private int touchX;
    private int touchY;
    private Boolean touchdown = false;

    public GameDrawThread(SurfaceHolder surfaceHolder, Game game){
        this.surfaceHolder = surfaceHolder;
        this.game = game;
        this.paintTxt = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paintTxt.setStyle(Paint.Style.FILL);
        this.paintTxt.setColor(Color.BLACK);

        this.r = new Rect();
        this.paint = new Paint();
    }
    public void setRunning(boolean run) {
        runFlag = run;
    }
    public void setCellSize(int c){
        cellSize = c;
        // For example, cellSize 30 gives fontSize 20.
        fontSize = cellSize*2/3;
    }
    public void setOffsetX(float offset){
        offsetX = offset;
    }
    public void setOffsetY(float offset){
        offsetY = offset;
    }
    public void setScaleFactor(float scaleFactor){
        this.scaleFactor = scaleFactor;
    }
    public void setTouchXY(int x, int y){
        touchX = x;
        touchY = y;
    }
    public void setTouchDown(Boolean state){touchdown = state; }

    @Override
    public void run() {
        Canvas canvas;
        while (runFlag) {
            canvas = null;
            try {
                canvas = surfaceHolder.lockCanvas(null);
                // If no canvas is available, the loop skips this pass and tries again on the next
                // one.
                if (canvas == null) continue;
                synchronized (surfaceHolder) {
                    draw(canvas,game);
                }
            } finally {
                // The canvas is posted in finally, so it is released even if draw throws.
                if (canvas != null)
                    surfaceHolder.unlockCanvasAndPost(canvas);
            }

        }
    }
    public void draw(Canvas canvas, Game game){
        if (!runFlag)return;
        if (game == null)return;
        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRect(0,0,canvas.getWidth(),canvas.getHeight(),paint);

        // Translating before scaling means the offsets are in screen pixels, while cell
        // coordinates are multiplied by scaleFactor.
        canvas.translate(-offsetX,-offsetY);
        canvas.scale(scaleFactor,scaleFactor);


        for(int i=0;i<game.sizeX;i++)
            for(int j=0;j<game.sizeY;j++) {
                r.left = cellSize * i;
                r.top = cellSize * j;
                r.right = cellSize * i + cellSize;
                r.bottom = cellSize * j + cellSize;

                if (game.gameArray[i][j].type == Atom.CellType_legend) {
                    paint.setColor(Color.rgb(189, 195, 199));
                    if (touchdown)
                        if ((touchX == i || touchY == j) && touchX < game.sizeX && touchX >= 0 && touchY < game.sizeY && touchY >=0) {
                            if (game.gameArray[touchX][touchY].type == Atom.CellType_Game)
                                paint.setColor(Color.rgb(243, 156, 18)); //SELECTED_COLOR
                        }
                }
                Boolean bDrawDot = false;
                if (game.gameArray[i][j].type == Atom.CellType_Game) {
                    if (game.gameArray[i][j].value == Atom.CellValue_Unknown)paint.setColor(Color.WHITE);
                    //FIXME цвета из значений + множественные константы
                    if (game.gameArray[i][j].value == Atom.CellValue_Full)paint.setColor(Color.rgb(52,73,94)); //FULL_COLOR
                    if (game.gameArray[i][j].value == Atom.CellValue_Empty)paint.setColor(Color.rgb(127,140,141)); //EMPTY_COLOR
                    // A game cell gets a dot when it shares a column or row with a touched legend
                    // cell.
                    if (touchdown)
                        if ((touchX == i || touchY == j) && touchX < game.sizeX && touchX >= 0 && touchY < game.sizeY && touchY >=0)
                            if (game.gameArray[touchX][touchY].type == Atom.CellType_legend) {
                                bDrawDot = true;
                            }
                    // The error color is set last, so it overrides the value color.
                    if (game.gameArray[i][j].bIsIncorrect)paint.setColor(Color.rgb(192,57,43));

                }
                canvas.drawRect(r, paint);

                if (bDrawDot){
                    paint.setColor(Color.rgb(243, 156, 18));
                    // The radius is a sixth of the cell, using integer division; cellSize 30 gives
                    // 5.
                    canvas.drawCircle(r.exactCenterX(), r.exactCenterY(),(r.right - r.left)/6,paint);
                    bDrawDot = false;


                }

                if (game.gameArray[i][j].type == Atom.CellType_legend && !game.gameArray[i][j].text.isEmpty()) {
                    paintTxt.setTextSize(fontSize);
                    // A two-character number starts further left. With cellSize 30 and fontSize
                    // 20, centerX 15 gives x=3 for two characters and x=10 for one, both on
                    // baseline y=23 within the cell.
                    if (game.gameArray[i][j].text.length() == 2) {
                        canvas.drawText(game.gameArray[i][j].text, r.centerX() - fontSize / 2 - 2, r.centerY() + fontSize / 2 - 2, paintTxt);
                    } else {
                        canvas.drawText(game.gameArray[i][j].text, r.centerX() - fontSize / 2 + fontSize / 4, r.centerY() + fontSize / 2 - 2, paintTxt);
                    }
                    //перечеркиваем занятые клетки в прилегающем поле
                    if (game.gameArray[i][j].value == Atom.CellValue_Full) {
                        paintTxt.setStrokeWidth(2);
                        canvas.drawLine(r.left, r.top, r.right, r.bottom, paintTxt);
                        canvas.drawLine(r.right, r.top, r.left, r.bottom, paintTxt);
                    }
                }

            }
        //rect grid coloring
        if (this.cellSize>30)StrokeWidth_bold = 4;
        paint.setColor(Color.BLACK);
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        paint.setStrokeWidth(StrokeWidth_norm);
        int i;
        for(i = 0; i != game.sizeX-game.descSizeX;i++)
            canvas.drawLine(cellSize * i, 0, cellSize * i, game.sizeY * cellSize, paint);
        for(i = 0; i != game.sizeY-game.descSizeY;i++)
            canvas.drawLine(0, cellSize * i, game.sizeX * cellSize, cellSize * i, paint);


        int c=0;
        for(i = game.sizeX-game.descSizeX; i != game.sizeX;i++,c++) {
            if (c % 5 == 0)paint.setStrokeWidth(StrokeWidth_bold); else paint.setStrokeWidth(StrokeWidth_norm);
            canvas.drawLine(cellSize * i, 0, cellSize * i, game.sizeY * cellSize, paint);
        }
        paint.setStrokeWidth(StrokeWidth_bold);
        // i now equals sizeX, so this bold line closes the right edge.
        canvas.drawLine(cellSize * i, 0, cellSize * i, game.sizeY * cellSize, paint);
        c=0;
        for(i = game.sizeY-game.descSizeY; i != game.sizeY ;i++,c++) {
            if (c % 5 == 0)paint.setStrokeWidth(StrokeWidth_bold); else paint.setStrokeWidth(StrokeWidth_norm);
            canvas.drawLine(0, cellSize * i, game.sizeX * cellSize, cellSize * i, paint);
        }
        paint.setStrokeWidth(StrokeWidth_bold);
        canvas.drawLine(0, cellSize * i, game.sizeX * cellSize, cellSize * i, paint);


        //теперь - рисуем временный экран в левом верхнем углу для обрезки
        paint.setStrokeWidth(StrokeWidth_bold);
        // Bold outer borders along the top and left edges.
        canvas.drawLine(0, 0, 0, game.sizeY*cellSize, paint);
        canvas.drawLine(0, 0, game.sizeX*cellSize, 0, paint);

        paint.setColor(Color.WHITE);
        // Paints the top-left corner where legend columns and legend rows meet white, covering any
        // lines already drawn there. With cellSize 30 and five legend columns, it reaches x=149.
        canvas.drawRect(-2,-2,cellSize * (game.sizeX - game.descSizeX)-1,cellSize * (game.sizeY - game.descSizeY) - 1, paint);


    }

}
