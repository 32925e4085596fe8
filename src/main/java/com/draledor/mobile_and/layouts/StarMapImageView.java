/*
 * Image view for a star map that follows a finger: each down or move touch inside the view stores
 * the point, works out its quadrant and redraws. onDraw shades that quadrant with a translucent
 * paint and draws the dependent bitmap centred on the touch point, or on the view centre before
 * any touch. The offset ratio getters turn the stored point into values from -1 to 1 around the
 * centre for callers to read.
 */
package com.draledor.mobile_and.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.util.ImageLoader;

public class StarMapImageView extends ImageView {
    private final String logTag = getClass().getSimpleName();

    // Indicates the overlay quadrant 1-4, if there is a touch
    // 0 indicates there is no overlay
    private int quadrant = 0;

    /**
     * Shade colour from resources at alpha 80 of 255, so the map stays visible underneath.
     */
    private Paint shadePaint = null;
    private int touchX = 0;
    private int touchY = 0;
    private boolean touched = false;
    /**
     * May be null, in which case onDraw draws only the shade.
     */
    private Bitmap dependentBitmap;

    public StarMapImageView(Context context) {
        this(context, null);
    }

    public StarMapImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarMapImageView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);

        // Create the painter that draws a translucent rectangle over part of
        // the starmap.
        this.shadePaint = new Paint();
        this.shadePaint.setAntiAlias(true);
        this.shadePaint.setColor(context.getResources().getColor(R.color.mood_report_shade_color));
        this.shadePaint.setStyle(Paint.Style.FILL);
        this.shadePaint.setStrokeWidth(5);
        this.shadePaint.setAlpha(80);

        // load the dependent bitmap
        dependentBitmap = ImageLoader.loadProfileBitmap(context, null, 40);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // draw a shade rectangle over the touched quadrant
        int width = getWidth();
        int height = getHeight();
        // Quadrants go counter-clockwise from the top right: 1 top right, 2 top left, 3 bottom
        // left, 4 bottom right; 0 draws no shade.
        if (quadrant == 1)
            canvas.drawRect(width / 2, 0, width, height / 2, this.shadePaint);
        else if (quadrant == 2)
            canvas.drawRect(0, 0, width / 2, height / 2, this.shadePaint);
        else if (quadrant == 3)
            canvas.drawRect(0, height / 2, width / 2, height, this.shadePaint);
        else if (quadrant == 4)
            canvas.drawRect(width / 2, height / 2, width, height, this.shadePaint);
        if (dependentBitmap != null) {
            int dependentWidth = dependentBitmap.getWidth();
            int dependentHeight = dependentBitmap.getHeight();
            // Subtracting half the bitmap size puts its centre, not its top-left corner, on the
            // point.
            if (touched)
                canvas.drawBitmap(dependentBitmap, (touchX - dependentWidth / 2), (touchY - dependentHeight / 2), null);
            else
                canvas.drawBitmap(dependentBitmap, ((getWidth() / 2) - dependentWidth / 2), ((getHeight() / 2) - dependentHeight / 2), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Masking drops the pointer index bits so only the action code is compared.
        action = action & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int eventX = (int) event.getX();
            int eventY = (int) event.getY();

            // If the touch point is inside the actual star map, update the
            // overlay rectangle in place.
            if (eventX >= 0 && eventX <= this.getWidth() && eventY >= 0 && eventY <= this.getHeight()) {
                touchX = eventX;
                touchY = eventY;
                quadrant = getQuadrant(touchX, touchY);
                touched = true;
                // Stops the parent from taking over the gesture while the finger moves on the map.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The halves use integer division. With width 200 and height 100, (150, 20) has x at least 100
     * and y below 50, so quadrant 1; exactly (100, 50) gives 0 and no shade.
     */
    private int getQuadrant(int touchX, int touchY) {
        int quadrant;
        if (touchX == getWidth() / 2 && touchY == getHeight() / 2)
            quadrant = 0;
        else if (touchX >= getWidth() / 2) {
            if (touchY >= getHeight() / 2)
                quadrant = 4;
            else
                quadrant = 1;
        } else {
            if (touchY >= getHeight() / 2)
                quadrant = 3;
            else
                quadrant = 2;
        }
        return quadrant;
    }

    /**
     * Last accepted touch point in view pixels; it is 0 until the first touch, so check isTouched
     * first.
     */
    public int getTouchLocationX() {
        return touchX;
    }

    public int getTouchLocationY() {
        return touchY;
    }

    public Bitmap getDependentBitmap() {
        return dependentBitmap;
    }

    public void setDependentBitmap(Bitmap dependentBitmap) {
        this.dependentBitmap = dependentBitmap;
    }

    public boolean isTouched() {
        return touched;
    }

    /**
     * 1 at the top edge, 0 at the centre, -1 at the bottom. With height 100 and touchY 25: (100 -
     * 50) / 100 = 0.5. With height 0 the double division gives NaN or infinity, not an exception.
     */
    public double getYOffsetRatio() {
        return (double) (getHeight() - (touchY * 2)) / getHeight();
    }

    /**
     * -1 at the left edge, 1 at the right. With width 200 and touchX 150: (300 - 200) / 200 = 0.5.
     */
    public double getXOffsetRatio() {
        return (double) ((touchX * 2) - getWidth()) / getWidth();
    }
}
