package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference: a slash-separated path into the
 * JSON file named by FirebaseDatabase.DATABASE_FILE.
 */
public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Reads the children at this path, in file order: the values of an object or the elements of
     * an array. A missing path gives no children; an unreadable file or bad JSON throws.
     */
    public List<JsonElement> readChildren() throws IOException {
        JsonElement node;
        try (Reader reader = new FileReader(FirebaseDatabase.DATABASE_FILE)) {
            node = new JsonParser().parse(reader);
        } catch (RuntimeException e) {
            throw new IOException("Bad database file " + FirebaseDatabase.DATABASE_FILE, e);
        }
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
            }
        }
        List<JsonElement> children = new ArrayList<>();
        if (node != null && node.isJsonArray()) {
            node.getAsJsonArray().forEach(children::add);
        } else if (node != null && node.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : node.getAsJsonObject().entrySet()) {
                children.add(child.getValue());
            }
        }
        return children;
    }
}
