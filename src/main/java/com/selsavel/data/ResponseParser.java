/*
 * Turns JSON response bodies into lists. parseImages maps the "images" array to slider model
 * objects with Jackson, and parseLoadText collects the "loading_messages" strings. Any parse
 * failure is printed and swallowed, so callers get an empty or partial list rather than an
 * exception.
 */
package com.selsavel.data;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selsavel.model.JsonImageSlider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {
    public static List<JsonImageSlider> parseImages(String _response) {
        // Returned unchanged if any step below fails, so a bad response yields an empty list,
        // never null.
        List<JsonImageSlider> img       = new ArrayList<JsonImageSlider>();
        JSONObject json;
        JSONArray json_array;
        try {
            json = new JSONObject(_response);
            json_array = json.getJSONArray("images");
            ObjectMapper mapper = new ObjectMapper();
            // The array is re-serialized to a string so Jackson can bind it to the typed list.
            img = mapper.readValue(
                    json_array.toString(),
                    new TypeReference<List<JsonImageSlider>>() {
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return img;
    }

    public static List<String> parseLoadText(String _response){
        List<String> texts = new ArrayList<String>();
        JSONObject json;
        try {
            json = new JSONObject(_response);
            JSONArray jsonStrArr = json.getJSONArray("loading_messages");
            // Items are added as they are read, so a failure at index 2 still returns the first
            // two messages.
            for(int i=0; i<jsonStrArr.length(); i++){
                texts.add(jsonStrArr.getString(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return texts;
    }
}
