/*
 * Holds an unchangeable name with start and end integers, stored as given with no check that start
 * comes before end.
 */
package com.calrenor.model;

public class NamedRange
{
    private final int start;
    private final int end;
    private final String name;

    public NamedRange(final String name, final int start, final int end) {
        this.name = name;
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getName() {
        return name;
    }

}
