/*
 * Gives every AnimatorListener callback an empty body, so a subclass overrides only the events it
 * cares about; it holds no state.
 */
package app.animation;

public abstract class AnimatorListenerAdapter implements AnimatorBase.AnimatorListener {

    @Override
    public void onAnimationStart(AnimatorBase animation) {
        
    }

    @Override
    public void onAnimationEnd(AnimatorBase animation) {
        
    }

    @Override
    public void onAnimationRepeat(AnimatorBase animation) {
        
    }

    @Override
    public void onAnimationCancel(AnimatorBase animation) {
        
    }
}
