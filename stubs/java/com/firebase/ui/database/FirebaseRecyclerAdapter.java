package com.firebase.ui.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FirebaseUI's FirebaseRecyclerAdapter (com.firebaseui:firebase-ui-database): once
 * listening, reads the children at the options' reference (on the main looper, after the call, as
 * Firebase answers later), makes each an item of the model class, then calls onDataChanged();
 * a failed read calls onError instead. stopListening() drops a read not yet made and the items,
 * as FirebaseUI's adapter lets go of its snapshots.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final Gson GSON = new Gson();
    private final FirebaseRecyclerOptions<T> options;
    private final List<T> snapshots = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean listening;

    public FirebaseRecyclerAdapter(@NonNull FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (listening) {
            return;
        }
        listening = true;
        // Reads once per start. FirebaseUI's adapter keeps a listener and reports every later
        // change, which this stub never sees.
        main.post(this::read);
    }

    public void stopListening() {
        listening = false;
        main.removeCallbacksAndMessages(null);
        snapshots.clear();
        notifyDataSetChanged();
    }

    private void read() {
        List<T> items = new ArrayList<>();
        try {
            for (JsonElement child : options.query.readChildren()) {
                items.add(GSON.fromJson(child, options.modelClass));
            }
        } catch (IOException | JsonParseException e) {
            onError(DatabaseError.fromException(e));
            return;
        }
        snapshots.addAll(items);
        notifyDataSetChanged();
        onDataChanged();
    }

    public T getItem(int position) {
        return snapshots.get(position);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    public void onDataChanged() {
    }

    public void onError(@NonNull DatabaseError error) {
        Log.w("FirebaseRecyclerAdapter", error.toString());
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);
}
