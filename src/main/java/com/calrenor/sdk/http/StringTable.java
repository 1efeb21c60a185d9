/*
 * Holds a key-to-translation map together with a set of style store objects created with the table
 * and handed out by getters. translate returns the stored translation for a known key, and
 * otherwise the key itself. The exception is an unknown key that equals some stored translation:
 * for that key it builds a new string by adding 200 to its last space-separated number, stores it
 * under the key and returns it.
 */
package com.calrenor.sdk.http;

import com.calrenor.sdk.style.ColorStore;
import com.calrenor.sdk.style.ConfigStore;
import com.calrenor.sdk.style.DragControllerStore;
import com.calrenor.sdk.style.DragStore;
import com.calrenor.sdk.style.FlagStore;
import com.calrenor.sdk.style.GestureStore;
import com.calrenor.sdk.style.HandleStore;
import com.calrenor.sdk.style.ItemStore;
import com.calrenor.sdk.style.LayoutStore;
import com.calrenor.sdk.style.ListenerStore;
import com.calrenor.sdk.style.ScaleStore;
import com.calrenor.sdk.style.SizeStore;
import com.calrenor.sdk.style.TouchStore;
import com.calrenor.sdk.style.ViewStore;

import java.util.HashMap;
import java.util.Map;

public class StringTable {
    private final HashMap<String, String> translations = new HashMap<>();
    private DragControllerStore dragControllerStore = new DragControllerStore();
    private LayoutStore layoutStore = new LayoutStore();
    private TouchStore touchStore = new TouchStore();
    private ScaleStore scaleStore = new ScaleStore();
    private SizeStore sizeStore = new SizeStore();
    private FlagStore flagStore = new FlagStore();
    private ViewStore viewStore = new ViewStore();
    private DragStore dragStore = new DragStore();
    private ListenerStore listenerStore = new ListenerStore();
    private GestureStore gestureStore = new GestureStore();
    private ItemStore itemStore = new ItemStore();
    private ColorStore colorStore = new ColorStore();
    /**
     * Created in the constructor and returned by getHandleStore.
     */
    private HandleStore modelStore;
    private ConfigStore stores = new ConfigStore();

    public StringTable() {
        translations.clear();

        modelStore = new HandleStore();
    }

    /**
     * A later call with the same key replaces the earlier translation.
     */
    public void putTranslation(String key, String translation) {
        translations.put(key, translation);
    }

    public ItemStore getCheckBoxStore() {
        return itemStore;
    }

    public ViewStore getViewStore() {
        return viewStore;
    }

    public ColorStore getColorStore() {
        return colorStore;
    }

    public SizeStore getSizeStore() {
        return sizeStore;
    }

    public LayoutStore getLayoutStore() {
        return layoutStore;
    }

    public TouchStore getTouchStore() {
        return touchStore;
    }

    public FlagStore getFlagStore() {
        return flagStore;
    }

    public ScaleStore getScaleStore() {
        return scaleStore;
    }

    public HandleStore getHandleStore() {
        return modelStore;
    }

    public GestureStore getGestureStore() {
        return gestureStore;
    }

    /**
     * Looks up the key first; only on a miss does it scan every stored value. A null translation
     * stored through putTranslation makes that scan throw NullPointerException.
     */
    public String translate(String key) {
        if (!translations.containsKey(key)) {
            boolean similar = false;

            for (Map.Entry<String, String> entry : translations.entrySet()) {
                if (entry.getValue().equals(key)) {
                    similar = true;
                    break;
                }
            }

            if (similar) {
                // Key already used as a translation: shift its trailing number by 200
                String[] arr = key.split(" ");
                // "Page 3" gives "Page 203". A key whose last word is not a number counts as 0:
                // "Field A" gives "Field 200", and a one-word key such as "Name" gives "200".
                String token = arr[arr.length - 1];

                int index;
                try {
                    index = Integer.parseInt(token);
                } catch (NumberFormatException ignored) {
                    index = 0;
                }

                index += 200;

                token = "";
                for (int i = 0; i < arr.length - 1; i++) {
                    token += arr[i] + " ";
                }

                token += "" + index;
                // Caching under the key makes the next call for it a direct hit that returns the
                // same shifted string.
                translations.put(key, token);
                return token;
            } else return key;
        } else return translations.get(key);
    }

    public ListenerStore getListenerStore() {
        return listenerStore;
    }

    public DragStore getDragStore() {
        return dragStore;
    }

    public ConfigStore getConfigStore() {
        return stores;
    }

    public DragControllerStore getDragControllerStore() {
        return dragControllerStore;
    }
}
