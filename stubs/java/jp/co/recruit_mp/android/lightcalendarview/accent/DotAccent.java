/* Stand-in for LightCalendarView (jp.co.recruit_mp), not the library: a dot drawn under a day. */
package jp.co.recruit_mp.android.lightcalendarview.accent;

public class DotAccent {
    private final float mRadius;
    private final Integer mColor;

    /** color null draws the calendar's accent colour; the key is not used by the stand-in. */
    public DotAccent(float radius, Integer color, String key) {
        mRadius = radius;
        mColor = color;
    }

    public float getRadius() {
        return mRadius;
    }

    public Integer getColor() {
        return mColor;
    }
}
