/*
 * Stand-in for nachos (com.hootsuite.nachos.validator.ChipifyingNachoValidator, library not
 * served).
 */
package com.hootsuite.nachos.validator;

import com.hootsuite.nachos.NachoTextView;

/**
 * Text is valid when every token is a chip; fixing turns the remaining typed text into chips.
 */
public class ChipifyingNachoValidator implements NachoValidator {

    @Override
    public boolean isValid(NachoTextView nachoTextView) {
        return nachoTextView.getTokenValues().isEmpty();
    }

    @Override
    public void fixText(NachoTextView nachoTextView) {
        nachoTextView.chipifyAllUnterminatedTokens();
    }
}
