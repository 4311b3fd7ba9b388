/*
 * Stand-in for FancyButtons (mehdi.sakout.fancybuttons.FancyButton, library not served). The
 * project (LoginActivity) only finds it in its layout and sets a click listener; text, colours and
 * background come from the usual android: attributes.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Unlike the library's LinearLayout, ignores all fb_ attributes.
 */
public class FancyButton extends AppCompatButton {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
