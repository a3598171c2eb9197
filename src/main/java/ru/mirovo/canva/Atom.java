package ru.mirovo.canva;

/**
 * One grid cell. type holds a CellType constant; value holds a CellValue constant (0 to 2).
 */
public class Atom {
    static int CellValue_Unknown = 0;       //значение ячейки
    static int CellValue_Empty = 1;         //значение ячейки
    static int CellValue_Full = 2;          //значение ячейки
    static int CellType_legend = 3;
    static int CellType_Game = 4;
    int type;                               //тип ячейки
    int x;                                  //координата клетки
    int y;
    int answer;
    String text;                            //текст
    int value = CellValue_Unknown;
    Boolean bIsIncorrect = false;
}
