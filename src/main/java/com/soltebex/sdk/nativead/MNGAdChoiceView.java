/*
 * Shows an AdChoices icon downloaded from a URL and, when a click URL is given, opens that URL
 * externally on tap. The image is loaded through the shared ImageHelper and decoded from the file
 * it saves; a failed download is ignored and leaves the view empty.
 */
package com.soltebex.sdk.nativead;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;

import com.soltebex.sdk.appsfire.g.ImageHelper;
import com.soltebex.sdk.perf.util.ClickType;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.sdk.perf.view.BitmapSafeImageView;

/** AdChoices icon: shows the icon at imageUrl and opens clickUrl (when given) in the browser. */
public class MNGAdChoiceView extends BitmapSafeImageView {

    public MNGAdChoiceView(final Context context, String imageUrl, final String clickUrl) {
        super(context);
        // At least 20 dp square, so the view takes space before the icon arrives.
        int size = (int) MNGUtils2.dpToPx(20, context);
        setMinimumWidth(size);
        setMinimumHeight(size);
        ImageHelper.getInstance().loadImage(context, imageUrl, new ImageHelper.ImageLoadCallback() {
            @Override
            public void onFailure(Exception exception) {
            }

            @Override
            public void onSuccess(String path) {
                setImageBitmap(BitmapFactory.decodeFile(path));
            }
        });
        // Without a click URL no click listener is set, so the icon does nothing when tapped.
        if (clickUrl != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MNGUtils2.openUrl(clickUrl, ClickType.EXTERNAL, context);
                }
            });
        }
    }
}
