/*
 * Lets the user drag a card over a column of scale rows and picks the row nearest the card.
 * Touches in onTouch set cardY, and refresh() rebuilds each row's ScaleMetrics against cardY,
 * reorders scaleItems nearest-first, takes the nearest row's tag and background colour as the
 * selection, and raises rows in draw order. While dragging, or once a card is active, drawChild
 * moves the card and paints each row from its drawing cache zoomed by its metric scale. Rows are
 * looked up lazily in dispatchDraw, after onSizeChanged has set scaleHeight, and getSelectedScale
 * reports the selection once a colour has been set.
 */
package com.draledor.mobile_and.layouts.dailyTrackerLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.fragments.dailyTrackerFragment.ScaleSelection;
import com.draledor.mobile_and.results.LabeledValue;
import com.draledor.mobile_and.services.AssessmentManager;

import java.util.ArrayList;
import java.util.Collections;

public class TrackerLayout extends RelativeLayout implements View.OnTouchListener {
    private static final String TAG = TrackerLayout.class.getSimpleName();

    private TextView minLabel;
    private TextView maxLabel;
    private RelativeLayout card;
    private LinearLayout cardPointer;
    private RelativeLayout cardContainer;
    private TextView cardMessageView;
    private TextView cardTitleView;
    private ImageView cardIcon;
    private boolean dragging = false; //true when a drag is in progress on this layout
    private boolean cardActive = false; //will be true when dragging is in progress or a card position has been set
    private int cardY = 0; //Y position of the card within the layout pixels
    private int scaleCount = 8; //number of points on the layout (numbered 1 through 8)
    /**
     * Pixel height given to each row, set to the layout height divided by eight in onSizeChanged
     * and applied in loadScaleItems.
     */
    private double scaleHeight = 1;
    /**
     * Scale rows, reordered by updateScales so that index 0 is the row nearest cardY.
     */
    private ArrayList<ScaleItem> scaleItems;
    /**
     * Makes dispatchDraw centre the card once, on the first draw, when heights are known.
     */
    private boolean pendingCentering = true;
    /**
     * Touch Y where a press began inside the card; with cardStartY (the card's top at that moment)
     * it lets a move shift the card by the finger's offset instead of jumping the card's centre to
     * the finger.
     */
    private int downY = 0;
    private int cardStartY = 0;
    private boolean offsetDrag = false; //will be true when a drag-start event starts inside the card

    private Context context;
    private Bus eventBus;

    //Selection state
    private int selectedScaleId = -1;
    /**
     * A value of -1 in these fields means nothing is selected; getSelectedScale returns null while
     * selectedColor is -1.
     */
    private int selectedColor = -1;
    private int selectedPosition = -1;

    private Paint paint;

    public TrackerLayout(Context context) {
        super(context);
        this.scaleItems = new ArrayList<ScaleItem>();
        this.context = context;
    }

    public TrackerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scaleItems = new ArrayList<ScaleItem>();
        this.context = context;
    }

    public TrackerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scaleItems = new ArrayList<ScaleItem>();
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setWillNotDraw(true) skips this group's own onDraw; dispatchDraw and drawChild still run
        // for the children, which is where the rows and card are painted.
        setWillNotDraw(true);
        setOnTouchListener(this);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Bus used by moveCard to announce updates.
        eventBus = AssessmentManager.getEventBus();

        card = (RelativeLayout) findViewById(R.id.trackerCard);
        cardContainer = (RelativeLayout) findViewById(R.id.trackerCardContainer);
        cardPointer = (LinearLayout) findViewById(R.id.trackerCardPointer);
        maxLabel = (TextView) findViewById(R.id.anchor_max_label);
        minLabel = (TextView) findViewById(R.id.anchor_min_label);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Integer division, so an 803-pixel layout gives rows of 100 pixels; the fixed divisor
        // matches the eight rows in scaleCount.
        scaleHeight = h / 8; //cache the height of each child

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Rows are looked up here rather than in onFinishInflate so that scaleHeight from
        // onSizeChanged is already set when their heights are assigned.
        if (scaleItems.size() != scaleCount) {
            //need to load the scale items
            loadScaleItems();
        }

        // The flag is cleared first so the card is centred only on the first draw; later draws
        // leave its position to dragging, showCard or reset.
        if (pendingCentering) {
            pendingCentering = false;
            centerCard();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Only views held in scaleItems get zoomed drawing; the card, labels and other children
        // fall through to the normal path.
        boolean isScale = false;
        for (ScaleItem item : scaleItems) {
            if (item.view == child) {
                isScale = true;
                break;
            }
        }

        // Runs for each child drawn, so during a drag the card and pointer are repositioned from
        // cardY several times per frame.
        if (dragging) {
            moveCard(cardY, true);
        }

        // Zoomed rows are painted from a bitmap of the child: the cache is built on first use and
        // then scaled around the row's centre by its ScaleMetrics.
        if ((dragging || cardActive) && isScale) {
            //is a scale and things are being dragged
            Bitmap cached = child.getDrawingCache();
            if (cached == null) {
                child.setDrawingCacheEnabled(true);
                child.buildDrawingCache();
                cached = child.getDrawingCache();
            }

            // Matched by view id; relies on updateScales having filled each row's metrics before
            // the card became active.
            ScaleItem scale = null;
            for (ScaleItem item : scaleItems) {
                if (item.view.getId() == child.getId()) {
                    scale = item;
                    break;
                }
            }

            canvas.save();
            canvas.scale(scale.metrics.scale, scale.metrics.scale, scale.metrics.centerX, scale.metrics.centerY);
            canvas.drawBitmap(cached, scale.metrics.left, scale.metrics.top, paint);
            canvas.restore();

            // Returning false requests no extra invalidation; the zoomed bitmap replaces the
            // normal child draw.
            return false;
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }

    private void centerCard() {
        // Places the card's vertical centre on the layout's centre: a height of 800 and a card of
        // 100 put its top at 350.
        card.setY((getHeight() / 2) - (card.getHeight() / 2));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index bits so multi-touch variants compare equal to the base
        // actions.
        int action = (event.getAction() & MotionEvent.ACTION_MASK);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "action down " + isOutsideCard(event));

                // A press outside the card starts a drag only when it lands to the right of the
                // card's right edge; presses to its left or under it return false, so the layout
                // ignores the gesture.
                if (isOutsideCard(event)) {
                    if (event.getX() < (int) card.getX() + card.getWidth()) {
                        return false;
                    }
                    // The card centre jumps straight to the finger, and refresh selects the
                    // nearest row at once.
                    cardY = (int) event.getY();
                    dragging = true;
                    refresh();
                    cardActive = true;
                    offsetDrag = false;
                } else {
                    // A press inside the card only records where the drag started; dragging is not
                    // set until the first move.
                    downY = (int) event.getY();
                    offsetDrag = true;
                    cardY = downY;
                    cardStartY = (int) card.getY();
                }

                return true;
            case MotionEvent.ACTION_MOVE:
                if (offsetDrag) {
                    // Keeps the finger's grip on the card: top 100, height 80, press at 130 and
                    // move to 170 gives cardY 100 + 40 + 40 = 180, the card centre after moving 40
                    // pixels.
                    cardY = (int) (cardStartY + (card.getHeight() / 2) + (event.getY() - downY));
                } else {
                    cardY = (int) event.getY();
                }
                dragging = true;
                cardActive = true;
                refresh();

                return true;
            // Up, cancel and every other action end dragging but leave cardActive set, so rows
            // stay zoomed and the card stays where it was released.
            default:
                dragging = false;
        }
        return false;
    }

    /**
     * Positions the card and its pointer from y. With dragging true, y is the desired card centre
     * and selectedPosition becomes the card top; otherwise y is taken as the top and shifted down
     * by half the card height. The card is pinned to the top or bottom edge when it would leave
     * the layout, but selectedPosition keeps the unclamped value. For a layout 800 high and a card
     * 100 high, a dragged y of 30 gives a top of -20, so the card sits at 0 and the pointer tracks
     * 30.
     */
    private void moveCard(int y, boolean dragging) {
        int cardCentering = card.getHeight() / 2;

        selectedPosition = (y - cardCentering);

        // Once a colour is selected, the bus post happens on every call, including each call from
        // drawChild.
        if (selectedColor != -1) {
            eventBus.post(new LabeledValue("dailyTrackerButtonUpdate"));
        }

        if (dragging) {
            selectedPosition = (y - cardCentering);
        } else {
            selectedPosition = y;
            y += cardCentering;
        }

        // Checks whether the card's top, its centre minus half its height, would be above the
        // layout.
        if ((y - Math.floor(cardCentering - 0)) < 0) { //Top of the card is less than 0

            if ((card.getY() - 0) > 0) {
                card.setY(0);
            }

            setCardPointerPosition(y);
        } else if ((y + cardCentering) > getHeight()) {

            // The bottom edge would pass the layout's height, so the card is pinned flush with the
            // bottom.
            if (card.getY() != (getHeight() - card.getHeight())) {
                card.setY(getHeight() - card.getHeight());
            }

            setCardPointerPosition(y);

        } else {
            setCardPointerPosition(y);
            card.setY(selectedPosition);
        }
    }

    /**
     * Places the pointer at touchY measured from the card's top, clamped so the pointer's centre
     * stays inside the card: with a card 100 high and a pointer 20 high, the centre is kept
     * between 10 and 90.
     */
    private void setCardPointerPosition(int touchY) {
        float centering = (cardPointer.getHeight() / 2);
        float top = touchY - card.getY();

        if (top < centering) {
            top = centering;
        } else if ((top + centering) > card.getHeight()) {
            top = (card.getHeight() - centering);
        }

        cardPointer.setY(top - centering);
    }

    /**
     * Finds rows by the resource names tracker_scale_1 through tracker_scale_8 in the app's
     * package, skips any that are not present, and sizes each to floor(scaleHeight).
     */
    private void loadScaleItems() {
        int i;
        for (i = 1; i <= scaleCount; i++) {
            int id = context.getResources().getIdentifier("tracker_scale_" + i, "id", "com.draledor.jake.trial.aut2001");

            ScaleItem scaleItem = new ScaleItem();
            View child = findViewById(id);

            if (child == null) {
                continue;
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child.getLayoutParams();
            layoutParams.height = (int) Math.floor(scaleHeight); //scale the child height to the height of the layout (8 subdivisions)
            child.setLayoutParams(layoutParams);

            scaleItem.view = child;
            scaleItems.add(scaleItem);
        }
    }

    /**
     * Rebuilds metrics for every row against cardY and the current height, then orders rows
     * nearest-first. Because ScaleMetrics stores an absolute distance, every row lands in
     * bottomScales and topScales stays empty. At least one row must be loaded, since get(0) throws
     * on an empty list.
     */
    private synchronized void updateScales() {
        ArrayList<ScaleItem> topScales = new ArrayList<ScaleItem>();
        ArrayList<ScaleItem> bottomScales = new ArrayList<ScaleItem>();

        for (ScaleItem item : scaleItems) {
            item.metrics = new ScaleMetrics(item.view, cardY, getHeight());

            if (item.metrics.distance >= 0) {
                bottomScales.add(item);
            } else {
                topScales.add(item);
            }
        }

        Collections.sort(topScales);
        Collections.sort(bottomScales);

        scaleItems.clear();

        scaleItems.addAll(bottomScales);
        scaleItems.addAll(topScales);

        // Index 0 is the row nearest the card centre, and it becomes the selection.
        setSelectedScaleValue(scaleItems.get(0).view);

        bringScalesToFront();
    }

    private synchronized void bringScalesToFront() {
        // Walks from the farthest row to the nearest; each bringChildToFront moves that child to
        // the end of the draw order, so the nearest row is drawn last among the rows, and the card
        // then goes above them all.
        for (int i = scaleItems.size() - 1; i > -1; i--) {
            ScaleItem item = scaleItems.get(i);
            bringChildToFront(item.view);
        }

        card.bringToFront();
    }

    private boolean isOutsideCard(MotionEvent event) {
        Rect hitRect = getCardViewHitRect();
        return !hitRect.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * Uses the card's position with the inner container's size, so touches are tested against the
     * container's extent anchored at the card's top-left corner.
     */
    public Rect getCardViewHitRect() {
        Rect rect = new Rect();

        rect.left = (int) card.getX();
        rect.right = (int) card.getX() + cardContainer.getWidth();
        rect.top = (int) card.getY();
        rect.bottom = (int) card.getY() + cardContainer.getHeight();

        return rect;
    }

    /**
     * Order matters: scales are reordered and the selection set before the labels change and the
     * redraw applies the new zoom.
     */
    public void refresh() {
        updateScales();
        updateLabelVisibility();
        invalidate();
    }

    /**
     * Null or empty strings fall back to the default anchor label resources.
     */
    public void setAnchorLabels(String max, String min) {
        if (max == null || max.isEmpty()) {
            maxLabel.setText(context.getString(R.string.tracker_anchor_max_label));
        } else {
            maxLabel.setText(max);
        }

        if (min == null || min.isEmpty()) {
            minLabel.setText(context.getString(R.string.tracker_anchor_min_label));
        } else {
            minLabel.setText(min);
        }
    }

    /**
     * Labels show whenever a drag is in progress or a card is active, and are removed from layout
     * (GONE) otherwise.
     */
    private void updateLabelVisibility() {
        if ((dragging || cardActive) && maxLabel.getVisibility() != View.VISIBLE) {
            maxLabel.setVisibility(View.VISIBLE);
            minLabel.setVisibility(View.VISIBLE);
        }

        if (!dragging && !cardActive && maxLabel.getVisibility() != View.INVISIBLE) {
            maxLabel.setVisibility(View.GONE);
            minLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Updates only during a drag and only after setCardIcon or setCardIconWithColor has found the
     * icon view. The row's tag must hold an integer string and its background must be a
     * ColorDrawable, otherwise the parse or the cast throws; the chosen colour also tints the
     * icon.
     */
    private synchronized void setSelectedScaleValue(View child) {
        if (!dragging || cardIcon == null) {
            return;
        }

        selectedScaleId = Integer.parseInt((String) child.getTag());
        selectedColor = ((ColorDrawable) child.getBackground()).getColor();
        cardIcon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Returns null until a colour has been chosen; the anchor is selectedPosition, the card top
     * from the last moveCard or showCard.
     */
    public ScaleSelection getSelectedScale() {
        ScaleSelection scale = null;
        if (selectedColor != -1) {
            scale = new ScaleSelection();
            scale.setEightPtValue(selectedScaleId);
            scale.setMode(selectedColor);
            scale.setAnchor(selectedPosition);
        }

        return scale;
    }

    /**
     * Restores the starting state: card centred, pointer centred within the card, selection
     * cleared and cardActive off; does nothing before inflation has found the card.
     */
    public void reset() {
        if (card != null) {
            card.setY((getHeight() / 2) - (card.getHeight() / 2));
            cardY = 0;
            selectedScaleId = -1;
            selectedColor = -1;
            selectedPosition = -1;
            cardActive = false;
            cardPointer.setY((card.getHeight() / 2) - (cardPointer.getHeight() / 2));
        }
    }

    /**
     * Restores a saved selection: position is treated as the card top (the non-drag mode of
     * moveCard), and cardY is zeroed and cardActive set afterwards so rows draw zoomed.
     */
    public void showCard(int position, int scale) {
        if (card != null) {
            selectedScaleId = scale;
            selectedPosition = position;
            moveCard(position, false);
            cardY = 0;
            cardActive = true;
        }
    }

    /**
     * The icon view is looked up lazily on first use; clearing the filter removes any tint left by
     * a previous selection.
     */
    public void setCardIcon(int icon) {
        if (cardIcon == null) {
            cardIcon = (ImageView) findViewById(R.id.trackerCardIcon);
        }
        cardIcon.setImageResource(icon);
        cardIcon.clearColorFilter();
    }

    /**
     * Setting selectedColor here makes getSelectedScale non-null and makes moveCard post bus
     * updates.
     */
    public void setCardIconWithColor(int icon, int color) {
        if (cardIcon == null) {
            cardIcon = (ImageView) findViewById(R.id.trackerCardIcon);
        }
        cardIcon.setImageResource(icon);
        cardIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        selectedColor = color;
    }

    public void setCardMessage(String message) {
        if (cardMessageView == null) {
            cardMessageView = (TextView) findViewById(R.id.trackerCardMessage);
        }
        cardMessageView.setText(message);
    }

    public void setCardTitle(String title) {
        if (cardTitleView == null) {
            cardTitleView = (TextView) findViewById(R.id.trackerCardTitle);
        }
        // The divider under the title is hidden when the title is null or empty.
        if (TextUtils.isEmpty(title)) {
            findViewById(R.id.title_divider).setVisibility(View.GONE);
        } else {
            findViewById(R.id.title_divider).setVisibility(View.VISIBLE);
        }
        cardTitleView.setText(title);
    }
}
