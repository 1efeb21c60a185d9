package com.calrenor.sdk.listeners;

/**
 * A form field view whose value the user sets: it is told when it is tapped (ViewClickListener),
 * and opens its editor or picker then.
 */
public interface FieldValueListener extends ViewClickListener {
}
