/*
 * Gson adapter that stores whatever JSON value appears as the GtData as compact JSON text; for
 * example {"a": 1} becomes dataStr {"a":1}, with no field mapping.
 */
package com.telvator.biginsights.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class GtDataDeserializer implements JsonDeserializer<GtData> {
    @Override
    public GtData deserialize(JsonElement json, Type typeOfT,
                                 JsonDeserializationContext context) throws JsonParseException {
        GtData gtData = new GtData();
        gtData.setDataStr(json.toString());
        return gtData;
    }
}
