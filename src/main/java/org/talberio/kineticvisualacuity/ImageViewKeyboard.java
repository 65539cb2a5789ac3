/*
 * A pass-through subclass of AppCompatImageView: its three constructors serve creation from code
 * and XML inflation, and performClick only calls the superclass, so click behaviour is unchanged.
 */
package org.talberio.kineticvisualacuity;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewKeyboard extends AppCompatImageView {

    public ImageViewKeyboard(Context context) {
        super(context);
    }

    public ImageViewKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {

        return super.performClick();
    }
}
