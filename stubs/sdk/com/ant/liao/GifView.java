/*
 * Stand-in for the com.ant.liao GifView library: a View that plays a GIF resource. Written from
 * the app's calls only (setGifImage(int)); frames are decoded by android.graphics.Movie, and a
 * resource Movie cannot read is shown as a still bitmap.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    private Movie movie;
    private Bitmap still;
    private long movieStart;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the GIF (or still image) with the given resource id and starts playing it. */
    public void setGifImage(int resId) {
        movie = null;
        still = null;
        InputStream is = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(is);
        } catch (RuntimeException e) {
            movie = null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // ignored
            }
        }
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            movie = null;
            still = BitmapFactory.decodeResource(getResources(), resId);
        }
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        if (movie != null) {
            w = movie.width();
            h = movie.height();
        } else if (still != null) {
            w = still.getWidth();
            h = still.getHeight();
        }
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration();
            movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
            float scale = Math.min((float) contentW / movie.width(), (float) contentH / movie.height());
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            canvas.scale(scale, scale);
            movie.draw(canvas, 0, 0);
            canvas.restore();
            if (duration > 0) {
                postInvalidateDelayed(40);
            }
        } else if (still != null) {
            Rect dst = new Rect(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + contentW, getPaddingTop() + contentH);
            canvas.drawBitmap(still, null, dst, null);
        }
    }
}
