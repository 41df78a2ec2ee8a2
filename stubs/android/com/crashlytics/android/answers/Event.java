// Part of the stand-in for the Fabric Answers kit: common base of the event stand-ins. It keeps
// the attributes an event is given, in order, so Answers can log them.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class Event<T extends Event<T>> {

    private final String name;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    Event(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    public T putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    @Override
    public String toString() {
        return name + " " + attributes;
    }
}
