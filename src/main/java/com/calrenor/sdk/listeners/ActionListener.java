/*
 * Receives the outcomes an operation reports: cancel, timeout or a text message.
 */
package com.calrenor.sdk.listeners;

public interface ActionListener {
    void onCancel();
    void onTimeout();
    void onMessage(String msg);
}
