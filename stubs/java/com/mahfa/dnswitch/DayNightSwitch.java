/*
 * Stand-in for the DayNightSwitch view of the com.mahfa.dnswitch library, which no package
 * registry serves. A tap flips it between night and day and tells its listener the new state.
 * Only the members that the app calls.
 */
package com.mahfa.dnswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DayNightSwitch extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DayNightSwitchListener listener;
    private boolean isNight;
    private int duration;

    public DayNightSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /* The length of the flip animation in ms; this stand-in draws the new state at once. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setListener(DayNightSwitchListener listener) {
        this.listener = listener;
    }

    /* Sets the state without telling the listener. */
    public void setIsNight(boolean isNight) {
        this.isNight = isNight;
        invalidate();
    }

    @Override
    public boolean performClick() {
        isNight = !isNight;
        invalidate();
        if (listener != null) {
            listener.onSwitch(isNight);
        }
        return super.performClick();
    }

    /* Night: a dark navy pill with the knob on the right; day: a sky-blue pill, knob on the left. */
    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        paint.setColor(isNight ? Color.rgb(26, 35, 78) : Color.rgb(120, 190, 240));
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(isNight ? Color.rgb(230, 230, 210) : Color.rgb(255, 200, 40));
        canvas.drawCircle(isNight ? w - h / 2 : h / 2, h / 2, h * 0.4f, paint);
    }
}
