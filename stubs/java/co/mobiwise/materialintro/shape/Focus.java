/*
 * Stand-in for MaterialIntroView (co.mobiwise.materialintro.shape.Focus, library not served):
 * how much of the target the highlight circle covers. Only the value the project uses.
 */
package co.mobiwise.materialintro.shape;

public enum Focus {
    // a circle just inside the target's shorter side
    MINIMUM
}
