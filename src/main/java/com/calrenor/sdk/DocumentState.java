/*
 * Holds a process-wide mutable changed flag and the nine document status values.
 */
package com.calrenor.sdk;

public class DocumentState {
    public static boolean changed = false;

    public enum DocumentStatus {
        PENDING,
        DRAFT,
        IN_PROGRESS,
        SIGNED,
        DECLINED,
        REVIEWED,
        EDITED,
        COMPLETED,
        ARCHIVED
    }
}
