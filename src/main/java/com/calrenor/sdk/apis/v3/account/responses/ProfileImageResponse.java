package com.calrenor.sdk.apis.v3.account.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Body of GET /v4/settings/profile/general/photo/base64: the photo as base64 text.
 */
public class ProfileImageResponse extends Response {
}
