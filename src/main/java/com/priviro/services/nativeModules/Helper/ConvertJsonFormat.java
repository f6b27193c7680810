package com.priviro.services.nativeModules.Helper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns the JSON that React Native hands over (an org.json object made by {@link ConvertMapToJson})
 * into a Jackson tree that the app's models read. JavaScript has only one kind of number, so the bridge
 * gives every number as a double: whole numbers go back to integers here, so that an id of 12 reads
 * as "12" and not "12.0".
 */
public final class ConvertJsonFormat {

    private static final JsonNodeFactory FACTORY = JsonNodeFactory.instance;

    private ConvertJsonFormat() {
    }

    /** The Jackson tree of the object; an empty object for null. */
    public static JsonNode convertJsonFormat(JSONObject json) {
        ObjectNode node = FACTORY.objectNode();
        if (json == null) {
            return node;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            node.set(key, convertValue(json.opt(key)));
        }
        return node;
    }

    /** The Jackson tree of the array; an empty array for null. */
    public static JsonNode convertJsonFormat(JSONArray json) {
        ArrayNode node = FACTORY.arrayNode();
        if (json == null) {
            return node;
        }
        for (int i = 0; i < json.length(); i++) {
            node.add(convertValue(json.opt(i)));
        }
        return node;
    }

    private static JsonNode convertValue(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return FACTORY.nullNode();
        } else if (value instanceof JSONObject) {
            return convertJsonFormat((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return convertJsonFormat((JSONArray) value);
        } else if (value instanceof Boolean) {
            return FACTORY.booleanNode((Boolean) value);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            return FACTORY.numberNode(((Number) value).longValue());
        } else if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (!Double.isInfinite(d) && !Double.isNaN(d) && d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE) {
                long l = (long) d;
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return FACTORY.numberNode((int) l);
                }
                return FACTORY.numberNode(l);
            }
            return FACTORY.numberNode(d);
        } else {
            return FACTORY.textNode(value.toString());
        }
    }
}
