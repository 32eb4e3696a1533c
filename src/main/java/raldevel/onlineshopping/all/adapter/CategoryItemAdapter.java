/*
 * Binds the children of one Firebase database path to grid tiles that show an icon and a name and
 * open a link when tapped. FirebaseRecyclerAdapter supplies each CategoryItem to onBindViewHolder.
 * The adapter also reports load results to a LoaderCallback, tagged with its StoreType. setContext
 * must be called before binding, because drawable lookup and activity launches use that Context.
 */
package raldevel.onlineshopping.all.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import raldevel.onlineshopping.all.CategoryItem;
import raldevel.onlineshopping.all.Fragment.LoaderCallback;
import raldevel.onlineshopping.all.R;
import raldevel.onlineshopping.all.StoreType;
import raldevel.onlineshopping.all.viewholder.Categoryviewholder;
import raldevel.onlineshopping.all.webview;

public class CategoryItemAdapter extends FirebaseRecyclerAdapter<CategoryItem, Categoryviewholder> {
    /**
     * The callback may be null, and both reporting methods check for that; context stays null
     * until setContext is called.
     */
    LoaderCallback callback;
    StoreType storeType;
    Context context;

    public CategoryItemAdapter(
            @NonNull FirebaseRecyclerOptions<CategoryItem> options, LoaderCallback callback, StoreType storeType) {
        super(options);
        this.callback = callback;
        this.storeType = storeType;

    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Every data change reports "loaded" first, then also reports failure when there are no items.
     * For example, an empty path gives isDataLoaded followed by onDataLoadingFailure.
     */
    @Override
    public void onDataChanged() {
        super.onDataChanged();

        if (callback != null) {
            callback.isDataLoaded(storeType);
            if (getItemCount() == 0) {
                callback.onDataLoadingFailure(storeType);
            }
        }
    }

    /**
     * A database error is reported the same way as an empty result, so the host can hide the
     * section.
     */
    @Override
    public void onError(DatabaseError error) {
        super.onError(error);
        if (callback != null) {
            callback.onDataLoadingFailure(storeType);
        }
    }


    @Override
    protected void onBindViewHolder(@NonNull Categoryviewholder categoryviewholder, int i, @NonNull CategoryItem item) {
        // A non-null icon name is looked up as a bundled drawable of that name; getIdentifier
        // returns 0 when no such drawable exists.
        if (item.getIconName() != null) {
            int id = context.getResources().getIdentifier(item.getIconName(),
                    "drawable", context.getPackageName());
            categoryviewholder.backgroundimage.setImageResource(id);
            categoryviewholder.progressBar.setVisibility(View.GONE);
        } else {
            // With no icon name, the image URL is loaded with Picasso, and the spinner is hidden
            // after both success and failure.
            Picasso.get()
                    .load(item.getImage())
                    .into(categoryviewholder.backgroundimage, new Callback() {
                        @Override
                        public void onSuccess() {
                            categoryviewholder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            categoryviewholder.progressBar.setVisibility(View.GONE);
                        }
                    });

        }

        categoryviewholder.categoryname.setText(item.getName());
        // The listener captures the item from this bind. It either hands the link to an external
        // ACTION_VIEW handler or opens the in-app webview activity with the link under the "link"
        // extra.
        categoryviewholder.setItemClickListener((view, position) -> {

            if (item.isOpenInBrowser()) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
            } else {
                Intent intent = new Intent(context, webview.class);
                intent.putExtra("link", item.getLink());
                context.startActivity(intent);
            }
        });


    }

    @NonNull
    @Override
    public Categoryviewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View itemview = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_category, viewGroup, false);

        return new Categoryviewholder(itemview);
    }
}
