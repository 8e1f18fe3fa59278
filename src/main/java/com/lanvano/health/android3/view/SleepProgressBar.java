/*
 * Draws a night's sleep as a horizontal bar of coloured segments, one per sleep record, with each
 * segment as wide as its share of the total minutes. setProgress must run first: it parses the
 * JSON detail into draw items and sums their minutes, which onDraw then lays out left to right.
 * onDraw stores each segment's rectangle, and onTouchEvent hit-tests those rectangles to highlight
 * the pressed segment and report its start and end times to the listener until the finger lifts.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.lanvofen.blecorelib.bean.Sleep;
import com.android.lanvofen.blecorelib.mode.SleepMode;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.SleepRowItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SleepProgressBar extends View {

    private final String TAG = SleepProgressBar.class.getName();

    private List<DrawItem> drawItems = new ArrayList<>();
    private int totalMinutes;
    private Paint paint;
    private OnItemSelectedListener listener;
    private DrawItem selectedItem;
    private int selectedColor;
    private boolean isDown;

    public SleepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resolved once here, so every selected segment is filled with this one colour in place of
        // its mode colour.
        selectedColor = getResources().getColor(R.color.sleep_item_enable);
    }

    public void setListener(OnItemSelectedListener listener){
        this.listener = listener;
    }

    /**
     * Clears earlier items and the total before parsing, so repeated calls replace the bar's
     * content rather than add to it. A redraw is not requested here.
     */
    public void setProgress(SleepRowItem sleepRowItem){
        this.drawItems.clear();
        this.totalMinutes = 0;
        // With no detail the bar draws nothing and no touch can select anything.
        if(!TextUtils.isEmpty(sleepRowItem.getDetail())){
            List<Sleep> sleeps = new Gson().fromJson(sleepRowItem.getDetail(), new TypeToken<List<Sleep>>(){}.getType());

            for (Sleep sleep : sleeps){
                DrawItem item = new DrawItem();
                // The colour is fixed from the mode ordinal when the item is built.
                item.color = getViewColor(sleep.getMode().ordinal());
                item.min = getSleepMin(sleep.getStartTimestamps(), sleep.getEndTimestamps());
                item.startTime = sleep.getStartTimestamps();
                item.endTime = sleep.getEndTimestamps();
                totalMinutes += item.min;
                drawItems.add(item);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(paint == null){
            paint = new Paint();
        }

        float w = (float) getWidth();
        float h = (float) this.totalMinutes;
        // Pixels per minute; the segments' minutes add up to totalMinutes, so they fill the width.
        // A zero total divides by zero here.
        float r = w / h;
        float x = 0.0f;
        for (int i = 0; i < drawItems.size(); i ++){
            DrawItem item = drawItems.get(i);
            if(item.selected){
                paint.setColor(selectedColor);
            }else {
                paint.setColor(item.color);
            }
            paint.setStyle(Paint.Style.FILL);

            // Example: width 300 px and 600 total minutes give r = 0.5, so a 120-minute segment
            // spans 60 px, starting at the previous segment's right edge.
            float itemW = item.min * r;
            float x1 = x + itemW;
            // The rectangle is only built on the first draw of an item and then reused on later
            // draws and for touch hit-testing.
            if(item.mRect == null){
                item.mRect = new RectF(x, 0.f, x1, canvas.getHeight());
            }
            canvas.drawRect(item.mRect, paint);
            x = x1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Later down events are ignored until an up arrives, so only the first finger can select a
        // segment.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(isDown){
                return true;
            }
            
            isDown = true;
            for (DrawItem drawItem : drawItems){
                // Items that have not been drawn yet have no rectangle and cannot be hit.
                if(drawItem.mRect != null && drawItem.mRect.contains(event.getX(), event.getY())){
                    selectedItem = drawItem;
                    drawItem.selected = true;
                    invalidate();
                    if(listener != null){
                        listener.onItemSelected(drawItem.startTime, drawItem.endTime);
                    }
                    break;
                }
            }
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            // selectedItem is not cleared here, so after any hit, each later up resets that item
            // and calls onItemDisSelected again.
            isDown = false;
            if(selectedItem != null){
                selectedItem.selected = false;
                invalidate();
                if(listener != null){
                    listener.onItemDisSelected();
                }
            }
        }

        // Returning true for every action keeps this view receiving the rest of the gesture,
        // including the up that ends the selection.
        return true;
    }

    public interface OnItemSelectedListener{
        void onItemSelected(int startTime, int endTime);
        void onItemDisSelected();
    }

    /**
     * Deep and light sleep have their own colours; any other mode falls back to the wake colour.
     */
    private int getViewColor(int sleepMode){
        if(sleepMode == SleepMode.DEEP.ordinal()){
            return getResources().getColor(R.color.sleep_deep_color);
        }else if(sleepMode == SleepMode.LIGHT.ordinal()){
            return getResources().getColor(R.color.sleep_light_color);
        }else {
            return getResources().getColor(R.color.sleep_wake_color);
        }
    }

    // Times are minutes of the day; a start after the end wraps past midnight
    private int getSleepMin(int startTimestamp, int endTimestamp){
        int min;
        if(startTimestamp > endTimestamp){
            // Example: start 1380 and end 60 give 1440 - 1380 + 60 = 120 minutes. Without
            // wrapping, 60 to 120 gives 60, and equal times give 0.
            int start = 1440 - startTimestamp;
            int end = 0;
            min = start + end + endTimestamp;
        }
        else
            min = endTimestamp - startTimestamp;
        return min;
    }

    /**
     * One segment: its mode colour, length in minutes, raw start and end times, and a rectangle
     * that stays null until first drawn.
     */
    private class DrawItem {

        public int color;
        public int min;
        public boolean selected;
        public int startTime;
        public int endTime;
        public RectF mRect;
    }
}
