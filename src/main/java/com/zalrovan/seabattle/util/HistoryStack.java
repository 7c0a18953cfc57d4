package com.zalrovan.seabattle.util;

import java.util.Stack;

/**
 * Implementation of list based stack
 * */
public final class HistoryStack<T> extends Stack<T> {

    public int count() {
        return super.size();
    }

    public T removeAt(int index) {
        // Must keep calling super.remove; remove(int) delegates here, so calling it instead would
        // recurse endlessly.
        return super.remove(index);
    }

    /**
     * Returns null instead of throwing when the stack is empty.
     * */
    @Override
    public T peek() {
        // Stack.peek throws on empty. Because of the null return, a stored null and an empty stack
        // look the same.
        try {
            return super.peek();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null instead of throwing when the stack is empty.
     * */
    @Override
    public T pop() {
        try {
            return super.pop();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final T remove(int index) {
        return removeAt(index);
    }

    @Override
    public final int size() {
        // count() uses super.size(), so this delegation doesn't loop.
        return count();
    }
}
