package io.desarrollar.basebuilder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's raised button, used from XML layouts.
 */
public class PaperButton extends AppCompatButton {

    /**
     * Only the constructor used by layout inflation exists, so code creating this button must pass
     * attrs too.
     */
    public PaperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
