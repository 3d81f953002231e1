/*
 * Contract with a single boolean query, isAvailable, whose meaning each implementer decides.
 */
package com.daltedex.tark.sp.api;

public interface CardAvailability {

    boolean isAvailable();
}
