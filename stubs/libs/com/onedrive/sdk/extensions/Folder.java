// Stand-in for the OneDrive SDK's Folder facet: set on items that are folders.
package com.onedrive.sdk.extensions;

public class Folder {
}
