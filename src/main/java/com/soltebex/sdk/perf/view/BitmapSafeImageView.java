/*
 * An ImageView that will not accept or draw a Bitmap that has been recycled, since a Canvas throws
 * when asked to draw one. The setters reject such bitmaps when they arrive, and onDraw checks
 * again because a bitmap accepted earlier can be recycled later.
 */
package com.soltebex.sdk.perf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BitmapSafeImageView extends ImageView {
    public BitmapSafeImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A bitmap that was valid when set may have been recycled since, so the frame is skipped
        // rather than passed to super.
        if(getDrawable() instanceof BitmapDrawable){
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
            if(bitmapDrawable.getBitmap().isRecycled())
                return;
        }
        super.onDraw(canvas);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Null still reaches super, which clears the image. A non-null recycled bitmap is dropped,
        // and the previous image stays in place.
        if(bm != null && bm.isRecycled()){
            return;
        }
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Null and non-bitmap drawables pass straight through. A BitmapDrawable with no bitmap, or
        // with a recycled one, is ignored and leaves the current image unchanged.
        if(drawable instanceof  BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() == null || bitmapDrawable.getBitmap().isRecycled()) {
                return;
            }
        }
        super.setImageDrawable(drawable);
    }
}
