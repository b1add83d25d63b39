/*
 * Gson deserializer for Double that accepts empty strings and decimal commas.
 */
package eu.beltavex.act365.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DoubleDeserializer implements JsonDeserializer<Double> {
    @Override
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An empty string yields 0.0 instead of a parse failure.
        if(json.getAsString().equalsIgnoreCase("")){
            return 0.0;
        }

        String jsonVal = json.getAsString();
        // Every comma becomes a dot, so "3,5" yields 3.5.
        if (jsonVal.contains(",")){
            jsonVal = jsonVal.replace(",",".");
        }
        return Double.valueOf(jsonVal);
    }
}
