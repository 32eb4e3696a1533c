package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (com.google.firebase:firebase-database,
 * not served here): the database is a JSON file on disk whose path is the setting below.
 */
public class FirebaseDatabase {

    /** The JSON file the database is read from (relative paths resolve from the working folder). */
    public static String DATABASE_FILE = "stubs/database.json";

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
