/*
 * Provides the listener bookkeeping and copy logic shared by animators, while subclasses supply
 * timing, interpolation and running state. The listener list stays null until the first
 * addListener call. It goes back to null when the last listener is removed or clearListeners runs,
 * so getListeners can return null. clone delegates to copy, which gives the copy its own list
 * holding the same listener objects, so later adds or removes on one animator don't affect the
 * other.
 */
package app.animation;

import android.view.animation.Interpolator;

import java.util.ArrayList;

public abstract class AnimatorBase implements Cloneable {
    /**
     * Null means no listeners are registered; anyone reading this through getListeners must handle
     * null as well as a non-empty list.
     */
    ArrayList<AnimatorListener> listeners = null;

    @Override
    public Object clone() throws
            CloneNotSupportedException {
        return copy();
    }

    public interface AnimatorListener {

        void onAnimationStart(AnimatorBase animation);

        void onAnimationEnd(AnimatorBase animation);

        void onAnimationCancel(AnimatorBase animation);

        void onAnimationRepeat(AnimatorBase animation);
    }

    /**
     * No separate started flag is kept, so this reports exactly what the subclass's isRunning
     * returns.
     */
    public boolean isStarted() {
        return isRunning();
    }

    public abstract boolean isRunning();

    public abstract void setInterpolator(Interpolator interpolator);

    public abstract void setDuration(long duration);

    public abstract long getStartDelay();

    public abstract AnimatorBase setStartDelay(long startDelay);

    public abstract long getDuration();

    public void addListener(AnimatorListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Removing a listener that isn't registered changes nothing; removing the last one resets the
     * list to null rather than leaving it empty.
     */
    public void removeListener(AnimatorListener animatorListener) {
        if (listeners != null) {
            listeners.remove(animatorListener);
            if (listeners.size() == 0) {
                listeners = null;
            }
        }
    }

    public ArrayList<AnimatorListener> getListeners() {
        return listeners;
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    // shallow clone with its own copy of the listener list
    public AnimatorBase copy() {
        AnimatorBase anim = null;
        try {
            // Object.clone copies fields shallowly, so without the step below the original and the
            // copy would share one listener list.
            anim = (AnimatorBase) super.clone();
            if (listeners != null) {
                ArrayList<AnimatorListener> oldListeners = listeners;
                anim.listeners = new ArrayList<AnimatorListener>();
                int numListeners = oldListeners.size();
                for (int i = 0; i < numListeners; ++i) {
                    anim.listeners.add(oldListeners.get(i));
                }
            }
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so super.clone cannot throw here; the catch only
            // satisfies the checked exception.
            throw new AssertionError();
        }
        return anim;
    }

    /**
     * These no-argument hooks are separate from the AnimatorListener callbacks and are never
     * called from this class; subclasses may override them.
     */
    public  void onAnimationStart() {
        
    }

    public  void onAnimationEnd() {
        
    }

    public  void onAnimationCancel() {
        
    }

    public void onAnimationPause() {
        
    }

    public void onAnimationResume() {
        
    }

    public void setTarget(Object target){
        
    }
}
