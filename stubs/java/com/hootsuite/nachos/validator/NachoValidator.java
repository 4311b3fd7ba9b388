/*
 * Stand-in for nachos (com.hootsuite.nachos.validator.NachoValidator, library not served): what a
 * NachoTextView runs when it loses focus.
 */
package com.hootsuite.nachos.validator;

import com.hootsuite.nachos.NachoTextView;

public interface NachoValidator {

    boolean isValid(NachoTextView nachoTextView);

    void fixText(NachoTextView nachoTextView);
}
