/*
 * Contract for setting enabled and visible state and for querying shown, closable and pinned
 * flags.
 */
package com.daltedex.tark.sp.api;

public interface Toggleable {

    void setEnabled(boolean enabled);

    boolean isShown();

    void setVisible(boolean visible);

    boolean isClosable();

    boolean isPinned();
}
