package com.firebase.ui.database;

import com.google.firebase.database.DatabaseReference;

/** Stand-in for FirebaseUI's FirebaseRecyclerOptions (com.firebaseui:firebase-ui-database): what to read and into which class. */
public class FirebaseRecyclerOptions<T> {
    final DatabaseReference query;
    final Class<T> modelClass;

    private FirebaseRecyclerOptions(DatabaseReference query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    public static class Builder<T> {
        private DatabaseReference query;
        private Class<T> modelClass;

        public Builder<T> setQuery(DatabaseReference query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        /**
         * build() without setQuery yields null fields here; FirebaseUI's build throws
         * IllegalStateException instead.
         */
        public FirebaseRecyclerOptions<T> build() {
            return new FirebaseRecyclerOptions<>(query, modelClass);
        }
    }
}
