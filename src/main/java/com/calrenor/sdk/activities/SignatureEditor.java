package com.calrenor.sdk.activities;

/**
 * Collects the signature or initials of one field for PackageSigner (request code 2), by drawing,
 * typing or uploading an image as the "signature_method" extra says. It works as the bulk editor
 * does and returns the same extras: "hand_signature_text", or "hand_signature_image" with the
 * image saved as "temp_sign".
 */
public class SignatureEditor extends BulkSignatureEditor {
}
