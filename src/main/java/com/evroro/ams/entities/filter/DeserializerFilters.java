package com.evroro.ams.entities.filter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Gson deserializer for Filters, registered by Utils.getGsonParser.
 */
public class DeserializerFilters implements JsonDeserializer<Filters> {
    @Override
    public Filters deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return new Filters();
    }
}
