package core.pelviria.utils;

import android.content.Context;
import android.util.AttributeSet;

import core.schoox.utils.CircleImageView;

/**
 * Image view with rounded corners, drawn as CircleImageView draws them.
 */
public class RoundedImageView extends CircleImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
