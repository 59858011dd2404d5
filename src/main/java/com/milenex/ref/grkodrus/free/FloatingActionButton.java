/*
 * Draws a round button as a filled circle sized from the view width, with a bitmap centred on it,
 * and dims it while pressed. The nested Builder gathers colour, icon, gravity and margins in dp
 * and sizes the view at 72 dp converted to pixels. build() then creates the view, applies the
 * colour and icon and adds it to the activity's content frame, so an icon must be set before the
 * first draw.
 */
package com.milenex.ref.grkodrus.free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FloatingActionButton extends View {
    Paint circlePaint;
    Paint bitmapPaint;
    Bitmap bitmap;

    public FloatingActionButton(Context context) {
        super(context);
        // The same default as Builder.color.
        initPaints(Color.WHITE);
    }

    /**
     * Runs again on every colour change: it rebuilds both paints and requests a redraw.
     * setWillNotDraw(false) makes onDraw run for this view.
     */
    public void initPaints(int color) {

        setWillNotDraw(false);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(color);
        circlePaint.setStyle(Paint.Style.FILL);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Being clickable lets super.onTouchEvent treat taps as clicks.
        setClickable(true);
        // The radius is width / 2.6, leaving a margin inside the view; a 144 px wide view gives a
        // centre of 72 and a radius of about 55.4 px. The circle is centred on both axes, but its
        // radius uses only the width.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (getWidth() / 2.6), circlePaint);
        // Needs bitmap set beforehand; it is drawn after the circle so it sits on top, centred by
        // halving the size difference.
        canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2, (getHeight() - bitmap.getHeight()) / 2, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(1f);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The view is dimmed to 60% opacity while pressed and restored on release or cancel.
            setAlpha(0.6f);
        }
        return super.onTouchEvent(event);
    }


    public void setFloatingActionButtonColor(int color) {
        initPaints(color);
    }

    public void setFloatingActionButtonDrawable(Drawable drawable) {
        // Only a BitmapDrawable is accepted: any other Drawable throws ClassCastException, and a
        // null icon throws NullPointerException.
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        invalidate();
    }

    public static class Builder {
        private final Activity activity;
        private FrameLayout.LayoutParams layoutParams;
        Drawable icon;
        int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        int color = Color.WHITE;
        int size = 0;
        float density = 0;

        public Builder(Activity activity) {
            density = activity.getResources().getDisplayMetrics().density;

            // dpToPx rounds to the nearest pixel: at density 1.5, 72 dp gives 72 * 1.5 + 0.5 =
            // 108.5, truncated to 108 px.
            size = dpToPx(72, density);
            layoutParams = new FrameLayout.LayoutParams(size, size);
            layoutParams.gravity = gravity;
            this.activity = activity;
        }

        private int dpToPx(int dp, float density) {
            return (int) (dp * density + 0.5f);
        }

        public FloatingActionButton build() {
            FloatingActionButton fab = new FloatingActionButton(activity);
            fab.setFloatingActionButtonColor(color);
            fab.setFloatingActionButtonDrawable(icon);
            // Copied again because setGravity may have changed the value after the constructor
            // applied the default.
            layoutParams.gravity = gravity;
            ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
            decorView.addView(fab, layoutParams);
            return fab;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /*
         * Sets the margins of the floating action button, given in dp.
         */
        public Builder setMargins(int left, int top, int right, int bottom) {
            // Each margin is converted when this is called, using the density read in the
            // constructor.
            layoutParams.setMargins(
                    dpToPx(left, density),
                    dpToPx(top, density),
                    dpToPx(right, density),
                    dpToPx(bottom, density));
            return this;
        }
    }
}
