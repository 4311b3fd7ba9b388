/*
 * Stand-in for nachos (com.hootsuite.nachos.NachoTextView, library not served). Only what
 * PostLayoutActivity uses.
 */
package com.hootsuite.nachos;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.hootsuite.nachos.chip.Chip;
import com.hootsuite.nachos.validator.NachoValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A text field that turns typed text into chips: when a chip terminator is typed, when a
 * suggestion is picked, and when the validator fixes the text on losing focus. Typed text between
 * chips is a token; deleting into a chip removes the whole chip.
 */
public class NachoTextView extends AppCompatMultiAutoCompleteTextView {

    // what typing a terminator does (second argument of addChipTerminator)
    private static final int BEHAVIOR_CHIPIFY_ALL = 0;
    private static final int BEHAVIOR_CHIPIFY_CURRENT_TOKEN = 1;
    private static final int BEHAVIOR_CHIPIFY_TO_TERMINATOR = 2;

    public interface OnChipClickListener {
        void onChipClick(Chip chip, MotionEvent motionEvent);
    }

    public interface OnChipRemoveListener {
        void onChipRemove(Chip chip);
    }

    private final Map<Character, Integer> mChipTerminators = new HashMap<>();
    private NachoValidator mNachoValidator;
    private OnChipClickListener mOnChipClickListener;
    private OnChipRemoveListener mOnChipRemoveListener;
    private boolean mEditChipOnTouch;
    private boolean mMoveChipToEndOnEdit;
    private boolean mChipifyUnterminatedTokensOnEdit;

    // our own edits are not watched
    private boolean mIsEditing;
    private final List<Chip> mChipsToRemove = new ArrayList<>();

    public NachoTextView(Context context) {
        this(context, null);
    }

    public NachoTextView(Context context, AttributeSet attrs) {
        // The attrs reach only the base text view, so the library's own chip attributes (colours,
        // sizes and the like) are not read here and every chip looks the same.
        super(context, attrs);
        setTokenizer(new Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int start = tokenStart(text, cursor);
                while (start < cursor && Character.isWhitespace(text.charAt(start))) {
                    start++;
                }
                return start;
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                return tokenEnd(text, cursor);
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                return text;
            }
        });
        addTextChangedListener(new ChipWatcher());
    }

    public void addChipTerminator(char character, int behavior) {
        mChipTerminators.put(character, behavior);
    }

    public void setNachoValidator(NachoValidator nachoValidator) {
        mNachoValidator = nachoValidator;
    }

    /**
     * Touching a chip turns it back into typed text: moved to the end of the field if
     * moveChipToEnd, after first chipifying the other typed text if chipifyUnterminatedTokens.
     */
    public void enableEditChipOnTouch(boolean moveChipToEnd, boolean chipifyUnterminatedTokens) {
        mEditChipOnTouch = true;
        mMoveChipToEndOnEdit = moveChipToEnd;
        mChipifyUnterminatedTokensOnEdit = chipifyUnterminatedTokens;
    }

    public void setOnChipClickListener(OnChipClickListener onChipClickListener) {
        mOnChipClickListener = onChipClickListener;
    }

    public void setOnChipRemoveListener(OnChipRemoveListener onChipRemoveListener) {
        mOnChipRemoveListener = onChipRemoveListener;
    }

    /**
     * Replaces the whole text with one chip per value (null clears it).
     */
    public void setText(List<String> chipValues) {
        setText("");
        if (chipValues == null) {
            return;
        }
        mIsEditing = true;
        Editable text = getText();
        for (String value : chipValues) {
            int start = text.length();
            text.append(value);
            chipify(text, start, text.length());
        }
        mIsEditing = false;
        setSelection(text.length());
    }

    /**
     * The values of the chips, in order.
     */
    public List<String> getChipValues() {
        List<String> values = new ArrayList<>();
        for (Chip chip : getChips(getText())) {
            values.add(chip.getText().toString());
        }
        return values;
    }

    /**
     * The typed text not yet turned into chips, one trimmed value per token.
     */
    public List<String> getTokenValues() {
        List<String> values = new ArrayList<>();
        Editable text = getText();
        for (int[] token : getTokens(text, 0, text.length())) {
            String value = text.subSequence(token[0], token[1]).toString().trim();
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
        return values;
    }

    public void chipifyAllUnterminatedTokens() {
        boolean wasEditing = mIsEditing;
        mIsEditing = true;
        chipifyTokens(getText(), 0, getText().length());
        mIsEditing = wasEditing;
    }

    /**
     * Runs the validator (AutoCompleteTextView calls this when the field loses focus).
     */
    @Override
    public void performValidation() {
        if (mNachoValidator != null && !mNachoValidator.isValid(this)) {
            mNachoValidator.fixText(this);
        }
    }

    /**
     * A picked suggestion replaces the current token and becomes a chip.
     */
    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();
        Editable editable = getText();
        int end = getSelectionEnd();
        int start = tokenStart(editable, end);
        mIsEditing = true;
        editable.replace(start, end, text);
        chipify(editable, start, start + text.length());
        mIsEditing = false;
        setSelection(editable.length());
    }

    /**
     * The keyboard's enter/done action counts as typing '\n' when that is a terminator.
     */
    @Override
    public void onEditorAction(int actionCode) {
        Integer behavior = mChipTerminators.get('\n');
        if (behavior != null) {
            mIsEditing = true;
            applyTerminator(getText(), getSelectionEnd(), behavior);
            mIsEditing = false;
            setSelection(getText().length());
        }
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Chip chip = findChipAt(event.getX(), event.getY());
            if (chip != null) {
                if (mOnChipClickListener != null) {
                    mOnChipClickListener.onChipClick(chip, event);
                }
                if (mEditChipOnTouch) {
                    editChip(chip);
                }
            }
        }
        return handled;
    }

    private void editChip(Chip chip) {
        mIsEditing = true;
        Editable text = getText();
        if (mChipifyUnterminatedTokensOnEdit) {
            chipifyTokens(text, 0, text.length());
        }
        int start = text.getSpanStart(chip);
        int end = text.getSpanEnd(chip);
        text.removeSpan(chip);
        if (mMoveChipToEndOnEdit) {
            text.delete(start, end);
            text.append(chip.getText());
            end = text.length();
        }
        mIsEditing = false;
        setSelection(end);
    }

    private Chip findChipAt(float x, float y) {
        Layout layout = getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical((int) y - getTotalPaddingTop() + getScrollY());
        float lineX = x - getTotalPaddingLeft() + getScrollX();
        Editable text = getText();
        for (Chip chip : getChips(text)) {
            int start = text.getSpanStart(chip);
            float left = layout.getPrimaryHorizontal(start);
            if (layout.getLineForOffset(start) == line && lineX >= left && lineX <= left + chip.getWidth()) {
                return chip;
            }
        }
        return null;
    }

    /**
     * The chips of the text in order.
     */
    private static Chip[] getChips(final Spanned text) {
        Chip[] chips = text.getSpans(0, text.length(), Chip.class);
        Arrays.sort(chips, new Comparator<Chip>() {
            @Override
            public int compare(Chip a, Chip b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        return chips;
    }

    /**
     * The [start, end) ranges of text between chips that overlap [from, to], clipped to it.
     */
    private static List<int[]> getTokens(Spanned text, int from, int to) {
        List<int[]> tokens = new ArrayList<>();
        int cursor = 0;
        for (Chip chip : getChips(text)) {
            addToken(tokens, cursor, text.getSpanStart(chip), from, to);
            cursor = text.getSpanEnd(chip);
        }
        addToken(tokens, cursor, text.length(), from, to);
        return tokens;
    }

    private static void addToken(List<int[]> tokens, int start, int end, int from, int to) {
        start = Math.max(start, from);
        end = Math.min(end, to);
        if (start < end) {
            tokens.add(new int[]{start, end});
        }
    }

    private static int tokenStart(CharSequence text, int cursor) {
        int start = 0;
        if (text instanceof Spanned) {
            for (Chip chip : getChips((Spanned) text)) {
                int chipEnd = ((Spanned) text).getSpanEnd(chip);
                if (chipEnd <= cursor) {
                    start = Math.max(start, chipEnd);
                }
            }
        }
        return start;
    }

    private static int tokenEnd(CharSequence text, int cursor) {
        int end = text.length();
        if (text instanceof Spanned) {
            for (Chip chip : getChips((Spanned) text)) {
                int chipStart = ((Spanned) text).getSpanStart(chip);
                if (chipStart >= cursor) {
                    end = Math.min(end, chipStart);
                }
            }
        }
        return end;
    }

    private static boolean isInChip(Spanned text, int position) {
        return text.getSpans(position, position + 1, Chip.class).length > 0;
    }

    /**
     * Turns the tokens within [from, to] into chips, last first so earlier positions hold.
     */
    private void chipifyTokens(Editable text, int from, int to) {
        List<int[]> tokens = getTokens(text, from, to);
        for (int i = tokens.size() - 1; i >= 0; i--) {
            chipify(text, tokens.get(i)[0], tokens.get(i)[1]);
        }
    }

    /**
     * Replaces [start, end) by its trimmed text covered by a chip; blank text is just removed.
     */
    private void chipify(Editable text, int start, int end) {
        String value = text.subSequence(start, end).toString().trim();
        text.replace(start, end, value);
        if (!value.isEmpty()) {
            text.setSpan(new Chip(getContext(), value), start, start + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A terminator was typed at position (and already removed).
     */
    private void applyTerminator(Editable text, int position, int behavior) {
        switch (behavior) {
            case BEHAVIOR_CHIPIFY_CURRENT_TOKEN:
                chipifyTokens(text, tokenStart(text, position), tokenEnd(text, position));
                break;
            case BEHAVIOR_CHIPIFY_TO_TERMINATOR:
                chipifyTokens(text, 0, position);
                break;
            case BEHAVIOR_CHIPIFY_ALL:
            default:
                chipifyTokens(text, 0, text.length());
                break;
        }
    }

    /**
     * Watches the user's edits: removes chips that were partly deleted or typed into, and acts on
     * typed terminators.
     */
    private class ChipWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mIsEditing || !(s instanceof Spanned)) {
                return;
            }
            Spanned text = (Spanned) s;
            for (Chip chip : getChips(text)) {
                int chipStart = text.getSpanStart(chip);
                int chipEnd = text.getSpanEnd(chip);
                if ((count > 0 && chipStart < start + count && chipEnd > start)
                        || (chipStart < start && start < chipEnd)) {
                    mChipsToRemove.add(chip);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            if (mIsEditing) {
                return;
            }
            mIsEditing = true;
            boolean terminated = false;
            for (int i = 0; i < text.length(); i++) {
                Integer behavior = mChipTerminators.get(text.charAt(i));
                if (behavior != null && !isInChip(text, i)) {
                    text.delete(i, i + 1);
                    applyTerminator(text, i, behavior);
                    terminated = true;
                    i = -1;
                }
            }
            List<Chip> removed = new ArrayList<>(mChipsToRemove);
            mChipsToRemove.clear();
            for (Chip chip : removed) {
                int start = text.getSpanStart(chip);
                if (start >= 0) {
                    int end = text.getSpanEnd(chip);
                    text.removeSpan(chip);
                    text.delete(start, end);
                }
            }
            mIsEditing = false;
            if (terminated) {
                setSelection(text.length());
            }
            if (mOnChipRemoveListener != null) {
                for (Chip chip : removed) {
                    mOnChipRemoveListener.onChipRemove(chip);
                }
            }
        }
    }
}
