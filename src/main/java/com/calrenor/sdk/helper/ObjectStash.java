/*
 * Process-wide key-to-object map for passing objects between components. getInstance creates it on
 * the first call. take removes the entry, so each stored value is handed out once. take returns
 * null both for a missing key and for a stored null; contains tells the two apart.
 */
package com.calrenor.sdk.helper;

import java.util.HashMap;

public class ObjectStash
{
    private static ObjectStash instance;
    private HashMap<String, Object> entries;

    private ObjectStash()
    {
        entries = new HashMap<>();
    }

    public static ObjectStash getInstance()
    {
        if (instance == null)
        {
            instance = new ObjectStash();
        }
        return instance;
    }

    public boolean contains(String key)
    {
        return entries.containsKey(key);
    }

    public Object take (String key)
    {
        Object object = null;
        if (entries.containsKey(key))
        {
            object = entries.get(key);
            entries.remove(key);
        }
        return object;
    }

    public void put(String key, Object val)
    {
        entries.put(key, val);
    }


}
