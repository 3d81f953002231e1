/*
 * Callback that takes two arguments of independent types and returns nothing.
 */
package com.gallarel.drinkclock.refactoring.common.function.callback;

/**
 * 双参回调函数
 */
public interface BiCallback<V, T> {
    void accept(V a, T b);
}
