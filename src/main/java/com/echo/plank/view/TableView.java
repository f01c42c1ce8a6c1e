/*
 * Draws a grid of row × column rectangles whose shading reflects a list of per-cell numbers, and
 * reports which cell a press lands in. onMeasure derives cellWidth and cellHeight from the
 * available size minus the margins, and both onDraw and onTouchEvent rely on those sizes. A new
 * row or column count therefore reaches the cell sizes only after the next measure pass. Cells are
 * numbered row by row, index = row × column + column index, for drawing and for clicks alike.
 */
package com.echo.plank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.echo.plank.R;

import java.util.ArrayList;

public class TableView extends View
{
    private static final int DEFAULT_ROW = 5;
    private static final int DEFAULT_COLUMN = 6;

    private int column = DEFAULT_COLUMN;
    private int row = DEFAULT_ROW;

    private static int background_color;

    private static int foreground_color;

    private Rect rect;

    private Paint bgPaint;//背景重绘

    private Paint fgPaint;//前景重绘

    private ArrayList<Long> dataList; // 每个cell对应的数据

    //单元格的宽度，高度
    private int cellWidth;

    private int cellHeight;

    private int alpha = 0;

    private static final int CELL_SLIDE_MARGIN = 10;
    private static final int CELL_TOP_MARGIN = 8;

    public TableView(Context context)
    {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        background_color = context.getResources().getColor(R.color.table_cell_background);
        foreground_color = context.getResources().getColor(R.color.table_cell_foreground);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(background_color);

        fgPaint = new Paint(bgPaint);
        fgPaint.setColor(foreground_color);

        rect = new Rect();

        listener = null;
    }

    public interface OnCellClickListener
    {
        public void onCellClick(int position);
    }

    private OnCellClickListener listener;

    public void setOnCellClickListener(OnCellClickListener l)
    {
        listener = l;
    }

    public void setColumnCount(int columns)
    {
        column = columns;
    }

    public void setRowCount(int rows)
    {
        row = rows;
    }

    /**
     * The list is indexed by cell number, so it must hold at least column × row entries; null
     * draws every cell in the background colour.
     */
    public void setDataList(ArrayList<Long> list)
    {
        dataList = list;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int total = column * row;//要画的所有cell的总和

        for (int i = 0; i < total; i++)//遍历二维巢状数组,用一维表示法
        {
            int m = i % column;//i在第几列

            int n = i / column;//i在在第几排

            // Each cell is offset by its own size plus one margin per preceding gap: with
            // cellWidth 100 and margin 10, column 2 starts at 2·100 + 10·3 = 230 and ends at 330.
            rect.set(m * cellWidth + CELL_SLIDE_MARGIN * (m + 1), //i对应cell的左边x位置
                    n * cellHeight + CELL_TOP_MARGIN * (n + 1), //i对应cell的上边y位置
                    m * cellWidth + CELL_SLIDE_MARGIN * (m + 1) + cellWidth, //i对应cell的右边x位置
                    n * cellHeight + CELL_TOP_MARGIN * (n + 1) + cellHeight);//i对应cell的下边y位置

            if(dataList == null){ // 使用默认背景
                canvas.drawRect(rect, bgPaint);
            }else{

                if(dataList.get(i) > 0){
                    // Any positive value is drawn at alpha 200 or more, rising by one per 1000
                    // units and capped at 255: 30000 gives 230, 60000 gives 255.
                    alpha = (int) (dataList.get(i)/1000 + 200);
                    alpha = alpha > 255 ? 255 : alpha;
                    fgPaint.setAlpha(alpha);

                    canvas.drawRect(rect, fgPaint);
                }else{
                    canvas.drawRect(rect, bgPaint);
                }

            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //计算cell的width，cellheight

        cellWidth = (widthSize - CELL_SLIDE_MARGIN * (column + 1)) / column;

        // Integer division rounds down: width 700 with 6 columns gives (700 − 70) / 6 = 105, and
        // height 500 with 5 rows gives (500 − 48) / 5 = 90.
        cellHeight = (heightSize - CELL_TOP_MARGIN * (row + 1)) / row;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();

            if (x > CELL_SLIDE_MARGIN && //点击的x位置在表格左边界的右侧
                    //点击的x位置在表格右边界的左侧
                    x < CELL_SLIDE_MARGIN * column + cellWidth * column &&
                    //点击的y位置在表格上边界的下方
                    y > CELL_SLIDE_MARGIN &&
                    //点击的y位置在表格下边界的上方
                    y < CELL_TOP_MARGIN * row + cellHeight * row)
            {
                // Dividing by the cell pitch maps a point to its column: x 250 with pitch 110
                // gives column 2, which with 6 columns and row 1 reports cell 8.
                int m = x / (cellWidth + CELL_SLIDE_MARGIN);//计算用户点击的cell在第几列

                int n = y / (cellHeight + CELL_TOP_MARGIN);//计算用户点击的cell在第几排

                if (listener != null)
                {
                    listener.onCellClick(n * column + m);
                    // The press is consumed only when a listener received it; otherwise false is
                    // returned and the view does not take the gesture.
                    return true;
                }
            }

            //点击没有被处理,直接返回false
        }

        return false;
    }
}
