/*
 * Receives a changed value as a String through one callback method.
 */
package com.calrenor.sdk.listeners;

public interface ValueListener {

    void onValueChanged(String value);
}
