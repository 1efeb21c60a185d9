// Stand-in for the OneDrive SDK's IItemCollectionPage: one page of a folder's children.
package com.onedrive.sdk.extensions;

import java.util.List;

public interface IItemCollectionPage {
    List<Item> getCurrentPage();
}
