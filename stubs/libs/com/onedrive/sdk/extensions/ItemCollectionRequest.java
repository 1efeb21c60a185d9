// Stand-in for the OneDrive SDK's ItemCollectionRequest: lists the children of a folder of the
// drive folder (see OneDriveClient), sorted by name, and answers on the main thread.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemCollectionRequest {
    private final String id;

    ItemCollectionRequest(String id) {
        this.id = id;
    }

    /**
     * Every child comes in one page, with path ids and size 0 for folders; the library pages the
     * service's listing, with opaque ids and folder sizes.
     */
    public void get(ICallback<IItemCollectionPage> callback) {
        OneDriveClient.post(() -> {
            try {
                File dir = OneDriveClient.file(id);
                File[] files = dir == null ? null : dir.listFiles();
                if (files == null) throw new ClientException("No such folder: " + id, null);
                Arrays.sort(files);
                List<Item> items = new ArrayList<>();
                for (File f : files) {
                    Item item = new Item();
                    item.id = "root".equals(id) ? f.getName() : id + "/" + f.getName();
                    item.name = f.getName();
                    item.parentReference = new ItemReference();
                    item.parentReference.id = id;
                    item.rawObject = new JsonObject();
                    if (f.isDirectory()) {
                        item.folder = new Folder();
                        item.size = 0L;
                    } else {
                        item.size = f.length();
                        item.rawObject.addProperty("@content.downloadUrl", OneDriveClient.downloadUrl(item.id));
                    }
                    items.add(item);
                }
                callback.success(() -> items);
            } catch (ClientException e) {
                callback.failure(e);
            } catch (Exception e) {
                callback.failure(new ClientException(e.getMessage(), e));
            }
        });
    }
}
