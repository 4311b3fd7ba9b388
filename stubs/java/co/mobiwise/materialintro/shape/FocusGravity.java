/*
 * Stand-in for MaterialIntroView (co.mobiwise.materialintro.shape.FocusGravity, library not
 * served): where on the target the highlight circle sits. Only the value the project uses.
 */
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    // centred on the target
    CENTER
}
