/*
 * Converts between JSON text and Gson element trees using the shared Constants.APP_GSON instance.
 */
package com.torsadex.kinggon.online.mall.commons;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;

public class JsonUtils {

    /**
     * Parses the text in lenient mode into a JsonElement tree, so input that strict parsing would
     * reject may still be read.
     */
    public static JsonElement toJson(CharSequence value){
        try{
            JsonReader jsonReader = Constants.APP_GSON.newJsonReader(new StringReader(value.toString()));
            TypeAdapter<JsonElement> adapter = Constants.APP_GSON.getAdapter(JsonElement.class);
            jsonReader.setLenient(true);
            return adapter.read(jsonReader);
        }catch(IOException e){
            // Reading from a StringReader can still throw IOException on malformed input; it is
            // rethrown unchecked so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    public static String toJsonString(Object obj){
        // Serializes through an intermediate tree and then prints that tree as compact JSON.
        return Constants.APP_GSON.toJsonTree(obj).toString();
    }

}
