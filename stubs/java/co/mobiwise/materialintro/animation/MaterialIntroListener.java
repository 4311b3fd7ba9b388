/*
 * Stand-in for MaterialIntroView (co.mobiwise.materialintro.animation.MaterialIntroListener,
 * library not served).
 */
package co.mobiwise.materialintro.animation;

/**
 * Told when the user taps an intro away; the id is the one given to Builder.setUsageId.
 */
public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
