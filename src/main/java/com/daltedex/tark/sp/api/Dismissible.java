/*
 * Contract with one boolean readiness query, isReady.
 */
package com.daltedex.tark.sp.api;

public interface Dismissible {

    boolean isReady();
}
