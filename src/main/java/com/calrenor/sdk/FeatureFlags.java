/*
 * Holds one compile-time boolean constant, set to true.
 */
package com.calrenor.sdk;

public final class FeatureFlags {
    public static final boolean featureEnabled = true;
    }
