// Part of the stand-in for Cloud Firestore (com.google.firebase.firestore): reads the seed file
// that the in-process store starts from.
package com.google.firebase.firestore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The seed file's path is the system property {@code firestore.data}, by default
 * {@code stubs/firestore-data.json} (relative to the working directory).
 *
 * <p>Format: one JSON object whose keys are collection names; each holds an object whose keys are
 * document ids and whose values are the documents' fields:
 * <pre>
 * { "dealers": { "dealer1": { "name": "Shree Motors", "planExpDate": {"__date": "2099-12-31"} } } }
 * </pre>
 * Values: strings, booleans and null as they are; whole numbers become Long, others Double;
 * arrays become Lists, objects become Maps. A date is written as an object with the single key
 * {@code "__date"} holding {@code "yyyy-MM-dd"} (midnight) or {@code "yyyy-MM-dd'T'HH:mm:ss"},
 * read in the default time zone, and becomes a java.util.Date.
 */
final class SeedLoader {

    static final String PATH_PROPERTY = "firestore.data";
    static final String DEFAULT_PATH = "stubs/firestore-data.json";
    private static final String DATE_KEY = "__date";

    private SeedLoader() {
    }

    /** Collection name to document id to stored fields. */
    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Map<String, Object>>> load() {
        File file = new File(System.getProperty(PATH_PROPERTY, DEFAULT_PATH));
        Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JSONObject root = new JSONObject(text);
            for (Iterator<String> names = root.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject documents = root.getJSONObject(name);
                Map<String, Map<String, Object>> collection = new LinkedHashMap<>();
                for (Iterator<String> ids = documents.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    collection.put(id, (Map<String, Object>) value(documents.getJSONObject(id)));
                }
                collections.put(name, collection);
            }
        } catch (IOException | JSONException | ParseException e) {
            throw new IllegalStateException("Cannot load Firestore seed data from "
                    + file.getAbsolutePath() + " (system property " + PATH_PROPERTY + ")", e);
        }
        return collections;
    }

    private static Object value(Object json) throws JSONException, ParseException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.length() == 1 && object.has(DATE_KEY)) {
                return date(object.getString(DATE_KEY));
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(value(array.get(i)));
            }
            return list;
        }
        if (json instanceof Number) {
            Number number = (Number) json;
            if (number instanceof Integer || number instanceof Long || number instanceof Short
                    || number instanceof Byte || number instanceof java.math.BigInteger) {
                return number.longValue();
            }
            return number.doubleValue();
        }
        return json;
    }

    private static Date date(String text) throws ParseException {
        String pattern = text.contains("T") ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text);
    }
}
