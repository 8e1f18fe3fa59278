/*
 * Draws a ring progress indicator: a thin track arc in circleColor and a thicker white arc over it
 * whose sweep grows with progress. Both arcs start at startAngel, and endAngel is passed to
 * drawArc as the sweep, so it is the span of the track rather than an end position. The
 * setProgress methods store the value, optionally rotate another view to the matching angle, and
 * request a redraw.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.lanvano.health.android3.R;
import com.lanvano.health.android3.utils.DensityUtil;

/**
 * 描述：该类定义一个圆形进度条，变量：进度、圆形画笔的宽度、圆形画笔的颜色
 */
public class CircleProgressBar extends View {
    private int maxProgress = 100;
    private int progress = 0;
    private int progressStrokeWidth = 1;
    private int marxArcStorkeWidth = 1;
    private int circleColor;
    private int startAngel = 0;   //起始角度
    private int endAngel = 360;   // 终止角度

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The progress stroke is twice the track stroke; oval is inset by half of the thicker
        // width.
        progressStrokeWidth = DensityUtil.dip2px(context, 5);
        marxArcStorkeWidth = DensityUtil.dip2px(context, 10);
        // Reads the angles and track color from the CircleImageView styleable, defaulting to 0,
        // 360 and the given hex color.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        startAngel = ta.getInteger(R.styleable.CircleImageView_start_angel,0);
        endAngel = ta.getInteger(R.styleable.CircleImageView_end_angel,360);
        circleColor = ta.getColor(R.styleable.CircleImageView_border_color,Color.parseColor("#4a49bb"));
    }

    RectF oval = new RectF();
    Paint paint = new Paint();
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        //判断 width  height 取小的
        if(width > height){
            // Uses the smaller side so the ring is a circle in the top-left square; for 300 x 200
            // with a 10 px progress stroke the oval runs from 5 to 195, keeping the whole stroke
            // inside.
            width = height;
        }
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 设置进度条圆的颜色
        paint.setColor(circleColor);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(progressStrokeWidth);  //设置圆环的宽度
        paint.setStyle(Paint.Style.STROKE); //设置空心
        oval.left = marxArcStorkeWidth/2;
        oval.top=marxArcStorkeWidth/2;
        oval.right=width- marxArcStorkeWidth/2;
        oval.bottom= width- marxArcStorkeWidth/2;
        canvas.drawArc(oval, startAngel, endAngel, false, paint);
        //同理，画进度条
        // 设置进度的颜色
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStrokeWidth(marxArcStorkeWidth);  //设置圆环的宽度

        // Example: progress 25 of 100 with a 360 span sweeps 90 degrees; there is no clamping
        // here, so values above the maximum sweep past the track.
        if(progress>0){
            //旋转的角度
            float angel = ((float) progress / maxProgress) * endAngel;
            //根据进度画圆弧
            canvas.drawArc(oval, startAngel, angel, false, paint);
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress,View view) {
        this.progress = progress;
        if(view!=null){
            // The view is rotated by the same share of endAngel, and the animation adds a fixed
            // 306 degrees.
            view.setAnimation(pointRotationAnima(0, (int)((float)endAngel/maxProgress*progress)));
        }
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress,null);
    }

    /**
     * For calls off the UI thread: clamps progress to the maximum and redraws through
     * postInvalidate; view must not be null.
     */
    public void setProgressNotInUiThread(int progress,View view) {
        if( progress > this.getMaxProgress() )
        {
            this.progress = this.getMaxProgress();
        }
        else
        {
            this.progress = progress;
        }
        view.setAnimation(pointRotationAnima(0, (int)((float)endAngel/maxProgress*progress)));
        postInvalidate();
    }

    private Animation pointRotationAnima(float fromDegrees, float toDegrees){
        // Pivots on the view's center and ends at toDegrees + 306; for example endAngel 270,
        // maximum 100 and progress 50 give 135, so the view ends at 441 degrees.
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees+306, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // A 1 ms duration, repeated once, with fillAfter makes the view settle almost at once and
        // stay at the end angle.
        animation.setDuration(1);
        animation.setRepeatCount(1);
        animation.setFillAfter(true);
        return animation;
    }
}
