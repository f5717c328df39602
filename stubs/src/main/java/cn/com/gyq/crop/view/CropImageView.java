/*
 * Stand-in for the crop library's CropImageView, which no registry serves: an ImageView whose crop
 * frame is the whole image that it shows. Only what the module calls.
 */
package cn.com.gyq.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The shown bitmap cut to the crop frame, or null when no bitmap is shown. */
    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        return Bitmap.createBitmap(shown, 0, 0, shown.getWidth(), shown.getHeight());
    }
}
