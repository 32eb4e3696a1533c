package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database's DatabaseError: why a read failed. */
public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(String.valueOf(e.getMessage()));
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
