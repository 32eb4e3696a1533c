/*
 * Shows three grids of store shortcuts (top, medical and food), each fed live from its own
 * Firebase Realtime Database path through a CategoryItemAdapter. The constructor builds the three
 * queries and adapters once, passing this fragment as their LoaderCallback. onCreateView finds the
 * views, attaches the adapters through setCategory and starts a shimmer placeholder for each
 * section. Each adapter then calls back with its StoreType: isDataLoaded swaps that section's
 * shimmer for its list, and onDataLoadingFailure hides the section entirely. onStart and onStop
 * resume and pause the three Firebase listeners with the fragment's lifecycle.
 */
package raldevel.onlineshopping.all.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import raldevel.onlineshopping.all.CategoryItem;
import raldevel.onlineshopping.all.R;
import raldevel.onlineshopping.all.StoreType;
import raldevel.onlineshopping.all.adapter.CategoryItemAdapter;

import util.AppConstants;

public class HomeFragment extends Fragment implements LoaderCallback {
    public ProgressDialog pd;
    private RecyclerView topStoreRecyclerView, medicalStoreRecylerView, foodStoreRecylerView;
    private LinearLayout topStoreContainer, medicalStoreContainer, foodStoreContainer;

    /**
     * The options and adapters are created in the constructor, not per view, so they outlive a
     * destroyed view and are reattached when onCreateView runs again.
     */
    private FirebaseRecyclerOptions<CategoryItem> topStoreOptions, foodStoreOptions, medicalStoreOptions;
    private CategoryItemAdapter topStoreAdapter, foodStoreAdapter, medicalStoreAdapter;

    private ShimmerFrameLayout mShimmerViewContainerTopStore;
    private ShimmerFrameLayout mShimmerViewContainerMedicalStore;
    private ShimmerFrameLayout mShimmerViewContainerFoodStore;


    /**
     * Each adapter receives its StoreType, so a callback to this fragment can tell which of the
     * three sections has loaded or failed.
     */
    public HomeFragment() {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mdbTopStore = firebaseDatabase.getReference(AppConstants.DB_REF_TOP_STORE);
        DatabaseReference mdbFoodStore = firebaseDatabase.getReference(AppConstants.DB_REF_FOOD_STORE);
        DatabaseReference mdbMedicalDstore = firebaseDatabase.getReference(AppConstants.DB_REF_MEDICAL_STORE);

        topStoreOptions = new FirebaseRecyclerOptions.Builder<CategoryItem>().setQuery(mdbTopStore, CategoryItem.class).build();
        topStoreAdapter = new CategoryItemAdapter(topStoreOptions, this, StoreType.TOP_STORE);

        foodStoreOptions = new FirebaseRecyclerOptions.Builder<CategoryItem>().setQuery(mdbFoodStore, CategoryItem.class).build();
        foodStoreAdapter = new CategoryItemAdapter(foodStoreOptions, this, StoreType.FOOD_STORE);

        medicalStoreOptions = new FirebaseRecyclerOptions.Builder<CategoryItem>().setQuery(mdbMedicalDstore, CategoryItem.class).build();
        medicalStoreAdapter = new CategoryItemAdapter(medicalStoreOptions, this, StoreType.MEDICAL_STORE);
    }

    public static HomeFragment getInstance(Context context) {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View itemView = inflater.inflate(R.layout.fragment_homefrag, container, false);

        topStoreRecyclerView = itemView.findViewById(R.id.topstorerecycle);
        foodStoreRecylerView = itemView.findViewById(R.id.Foodrecycle);
        medicalStoreRecylerView = itemView.findViewById(R.id.medicalrecycle);

        topStoreContainer = itemView.findViewById(R.id.top_store_container);
        medicalStoreContainer = itemView.findViewById(R.id.medical_store_container);
        foodStoreContainer = itemView.findViewById(R.id.food_store_container);


        // Each grid gets its own four-column manager, because a RecyclerView refuses a
        // LayoutManager that is already attached to another RecyclerView.
        GridLayoutManager mgridLayoutManagerTopStore = new GridLayoutManager(getActivity(), 4);
        GridLayoutManager mgridLayoutManagerFoodStore = new GridLayoutManager(getActivity(), 4);
        GridLayoutManager mgridLayoutManagerMedicalStore = new GridLayoutManager(getActivity(), 4);


        topStoreRecyclerView.setLayoutManager(mgridLayoutManagerTopStore);
        foodStoreRecylerView.setLayoutManager(mgridLayoutManagerFoodStore);
        medicalStoreRecylerView.setLayoutManager(mgridLayoutManagerMedicalStore);

        setCategory();

        // Each shimmer keeps running until the matching isDataLoaded call stops and hides it.
        mShimmerViewContainerTopStore = itemView.findViewById(R.id.shimmer_view_container);
        mShimmerViewContainerTopStore.startShimmer();

        mShimmerViewContainerMedicalStore = itemView.findViewById(R.id.shimmer_view_container_medical);
        mShimmerViewContainerMedicalStore.startShimmer();

        mShimmerViewContainerFoodStore = itemView.findViewById(R.id.shimmer_view_container_food);
        mShimmerViewContainerFoodStore.startShimmer();


        return itemView;
    }


    /**
     * Starts each adapter's Firebase listener, hands it the activity as Context and attaches it to
     * its grid. The Context must be set before rows are bound, because onBindViewHolder reads it
     * to resolve drawables and to start activities.
     */
    private void setCategory() {
        topStoreAdapter.startListening();
        topStoreAdapter.setContext(getActivity());
        topStoreRecyclerView.setAdapter(topStoreAdapter);

        medicalStoreAdapter.startListening();
        medicalStoreRecylerView.setAdapter(medicalStoreAdapter);
        medicalStoreAdapter.setContext(getActivity());


        foodStoreAdapter.startListening();
        foodStoreAdapter.setContext(getActivity());
        foodStoreRecylerView.setAdapter(foodStoreAdapter);

    }

    /**
     * Resumes the listeners that onStop removed, so the grids pick up database changes made while
     * the fragment was stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (topStoreAdapter != null)
            topStoreAdapter.startListening();

        if (medicalStoreAdapter != null)
            medicalStoreAdapter.startListening();


        if (foodStoreAdapter != null)
            foodStoreAdapter.startListening();

    }

    /**
     * Removes all three listeners, so no database updates reach the adapters or this fragment's
     * views while it is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        topStoreAdapter.stopListening();
        medicalStoreAdapter.stopListening();
        foodStoreAdapter.stopListening();
    }

    /**
     * Called from the adapter after every data change. Only the reporting section switches from
     * placeholder to list; a StoreType matching no branch changes nothing.
     */
    @Override
    public void isDataLoaded(StoreType storeType) {
        if (storeType == StoreType.TOP_STORE) {
            mShimmerViewContainerTopStore.stopShimmer();
            mShimmerViewContainerTopStore.setVisibility(View.GONE);
            topStoreRecyclerView.setVisibility(View.VISIBLE);
        } else if (storeType == StoreType.MEDICAL_STORE) {
            mShimmerViewContainerMedicalStore.stopShimmer();
            mShimmerViewContainerMedicalStore.setVisibility(View.GONE);
            medicalStoreRecylerView.setVisibility(View.VISIBLE);
        } else if (storeType == StoreType.FOOD_STORE) {
            mShimmerViewContainerFoodStore.stopShimmer();
            mShimmerViewContainerFoodStore.setVisibility(View.GONE);
            foodStoreRecylerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the whole section container, not only its list. It runs on a database error, and also
     * right after isDataLoaded when the result is empty, so an empty section first stops its
     * shimmer and then disappears.
     */
    @Override
    public void onDataLoadingFailure(StoreType storeType) {
        if (storeType == StoreType.TOP_STORE)
            topStoreContainer.setVisibility(View.GONE);
        else if (storeType == StoreType.MEDICAL_STORE)
            medicalStoreContainer.setVisibility(View.GONE);
        else if (storeType == StoreType.FOOD_STORE)
            foodStoreContainer.setVisibility(View.GONE);


    }
}
