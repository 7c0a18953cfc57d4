/*
 * Holds one value and notifies its Observers whenever the value changes, passing an ObserverData
 * with the old and new values. setState ignores a value equal to the current one; otherwise it
 * moves the current value into previousState before replacing it, which lets revertState swap
 * back. The constructor goes through setState, so an observer given there is notified of a
 * non-null initial value as (null, value).
 */
package com.zalrovan.seabattle.util;

import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

/**
 * State holder which uses reactive principle for state changing.
 * @param observer used for callback after changing state.
 * @param state value for changing.
 * @see Observable
 * */
public final class ObservableState<T> extends Observable {
    private T state;

    /**
     * Used for revert states.
     * */
    private T previousState;

    public ObservableState(T state, Observer observer) {
        if (observer != null) {
            addObserver(observer);
        }
        setState(state);
    }

    public ObservableState(T state) {
        this(state, null);
    }

    public ObservableState(Observer observer) {
        this(null, observer);
    }

    /**
     * Ignored when the value equals the current state, so this method never makes previousState
     * equal to state.
     */
    public final void setPreviousState(T previousState) {
        if (!Objects.equals(previousState, state)) {
            this.previousState = previousState;
        }
    }

    public final T getState() {
        return state;
    }

    public final T getPreviousState() {
        return previousState;
    }

    /**
     * Revert current observer next data to previous state
     * */
    public final void revertState() {
        // Goes through setState, so the state being left becomes the new previous state. For
        // example, state B with previous A becomes state A with previous B. A null previous state
        // sets the state to null.
        setState(previousState);
    }

    /**
     * Sets current state as previous and sets passed in state as current and notifies binded objects.
     * */
    public final void setState(T state) {
        if (!Objects.equals(this.state, state)) {
            previousState = this.state;
            this.state = state;
            // Observable skips notifyObservers unless setChanged has been called first.
            setChanged();
            notifyObservers(new ObserverData<>(previousState, this.state));
        }
    }

    @Override
    public String toString() {
        return super.toString() + ": current state -- " + state + ", previous state -- " + previousState;
    }

    /**
     * Value pair sent to observers; equals and hashCode compare both fields and handle null.
     */
    public static final class ObserverData<T> {
        private final T previousState;
        private final T currentState;

        public ObserverData(T previousState, T currentState) {
            this.previousState = previousState;
            this.currentState = currentState;
        }

        public final T getCurrentState() {
            return currentState;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ObserverData)) {
                return false;
            }
            ObserverData<?> other = (ObserverData<?>) o;
            if (!Objects.equals(previousState, other.previousState)) {
                return false;
            }
            if (!Objects.equals(currentState, other.currentState)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the two fields with factor 31; with both fields null the hash is 0.
            int result = (previousState == null ? 0 : previousState.hashCode()) * 31;
            return result + (currentState != null ? currentState.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "ObserverData(previousState=" + previousState + ", currentState=" + currentState + ")";
        }
    }
}
