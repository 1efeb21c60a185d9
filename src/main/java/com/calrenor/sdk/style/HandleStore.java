package com.calrenor.sdk.style;

/** Settings of new fields of one kind (see FieldStore), as StringTable holds them. */
public class HandleStore extends FieldStore {
}
