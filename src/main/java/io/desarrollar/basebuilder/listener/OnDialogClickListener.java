/*
 * Callbacks for a dialog's positive and negative button presses.
 */
package io.desarrollar.basebuilder.listener;

public interface OnDialogClickListener {
    void onPositiveButtonClicked();

    void onNegativeButtonClicked();
}
