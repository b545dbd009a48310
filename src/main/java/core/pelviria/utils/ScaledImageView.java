package core.pelviria.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose picture is scaled to fill it (a member's photo).
 */
public class ScaledImageView extends AppCompatImageView {

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
