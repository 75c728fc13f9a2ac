// Small replacement for Firebase Realtime Database: one node of the JSON tree. getValue(Class) fills
// a new instance of the model (no-argument constructor) from the JSON fields named like its declared
// fields; other JSON fields are skipped.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** The children in the order the JSON lists them. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String childKey = keys.next();
                children.add(new DataSnapshot(childKey, object.opt(childKey)));
            }
        }
        return children;
    }

    /** The model's String and Integer fields, from the JSON fields of the same names. */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof JSONObject)) {
            return null;
        }
        JSONObject object = (JSONObject) value;
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : valueType.getDeclaredFields()) {
                Object fieldValue = object.opt(field.getName());
                if (fieldValue == null || fieldValue == JSONObject.NULL) {
                    continue;
                }
                field.setAccessible(true);
                field.set(model, field.getType() == Integer.class || field.getType() == int.class
                        ? ((Number) fieldValue).intValue() : String.valueOf(fieldValue));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot map " + key + " onto " + valueType.getName(), e);
        }
    }
}
