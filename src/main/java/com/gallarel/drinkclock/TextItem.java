/*
 * Mutable holder for one string; text is public and can be reassigned.
 */
package com.gallarel.drinkclock;

public class TextItem {

    public String text;

    public TextItem(String text) {
        this.text = text;
    }
}
