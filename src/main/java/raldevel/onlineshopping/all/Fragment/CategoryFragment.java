/*
 * Shows a screen of store sections, each a four-column grid filled live from its own Firebase
 * Realtime Database path, with a shimmer placeholder running until that section's data arrives.
 * The constructor builds one query and one CategoryItemAdapter per section and hands each adapter
 * this fragment together with a StoreType tag. onCreateView binds the grids and starts the
 * adapters and shimmers. The adapters report back through isDataLoaded, which swaps a shimmer for
 * its grid, or through onDataLoadingFailure, which hides the section. onStart, onResume and onStop
 * start and stop the adapters' database listening with the fragment's lifecycle.
 */
package raldevel.onlineshopping.all.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

/**
 * Implements LoaderCallback so that the adapters built below can report per-section loading
 * results to this fragment.
 */
public class CategoryFragment extends Fragment implements LoaderCallback
{
    /**
     * Query options pairing a database path with the CategoryItem model. They are built once in
     * the constructor and are never rebuilt for the life of this instance.
     */
    private FirebaseRecyclerOptions<CategoryItem> dealOfDayOptions;
    private FirebaseRecyclerOptions<CategoryItem> topStoresOptions;
    private FirebaseRecyclerOptions<CategoryItem> rechrageBillOptions;
    private FirebaseRecyclerOptions<CategoryItem> foodOptions;
    private FirebaseRecyclerOptions<CategoryItem> hotelOptions;
    private FirebaseRecyclerOptions<CategoryItem> groceryOptions;
    private FirebaseRecyclerOptions<CategoryItem> movieOptions;
    private FirebaseRecyclerOptions<CategoryItem> medicalOptions;
    private FirebaseRecyclerOptions<CategoryItem> tvOptions;

    /**
     * Adapters are created with the fragment, not with its view. When the view is destroyed and
     * inflated again, onCreateView attaches these same adapters to the new RecyclerViews.
     */
    private CategoryItemAdapter dealOfDayAdapter;
    private CategoryItemAdapter topStoresAdapter;
    private CategoryItemAdapter rechargeAdapter;
    private CategoryItemAdapter foodAdapter;
    private CategoryItemAdapter hotelAdapter;
    private CategoryItemAdapter groceryAdapter;
    private CategoryItemAdapter moviesAdapter;
    private CategoryItemAdapter medicalAdapter;
    private CategoryItemAdapter tvAdapter;

    /**
     * View references are reassigned on every onCreateView call, so they always point at the most
     * recently inflated layout.
     */
    private RecyclerView dealOfDayRV;

    /**
     * Each section pairs a container with a shimmer. onDataLoadingFailure hides the container, and
     * isDataLoaded stops and hides the shimmer.
     */
    private LinearLayout dealOfTheDayContainer;
    private ShimmerFrameLayout mShimmerViewContainerDODStore;

    private RecyclerView topStoresRV;

    private LinearLayout topStoreContainer;
    private ShimmerFrameLayout mShimmerViewContainerTopStore;


    private RecyclerView rechargeBillRV;

    private ShimmerFrameLayout mShimmerViewContainerRechargeStore;

    private LinearLayout rechargeStoreContainer;

    private RecyclerView foodRV;

    private LinearLayout foodStoreContainer;
    private ShimmerFrameLayout mShimmerViewContainerFoodStore;

    private RecyclerView hotelRV;

    private LinearLayout hotelContainer;
    private ShimmerFrameLayout mShimmerViewContainerHotelStore;
    private RecyclerView groceryRV;

    private LinearLayout groceryContainer;
    private ShimmerFrameLayout mShimmerViewContainerGroceryStore;

    private RecyclerView movieRV;

    private LinearLayout movieContainer;
    private ShimmerFrameLayout mShimmerViewContainerMovieStore;

    private RecyclerView medicalRV;

    private LinearLayout medicalContainer;
    private ShimmerFrameLayout mShimmerViewContainerMedicalStore;

    private RecyclerView tvRV;

    private LinearLayout tvContainer;
    private ShimmerFrameLayout mShimmerViewContainerTVStore;

    public static CategoryFragment getInstance() {
        return new CategoryFragment();
    }

    /**
     * All queries and adapters are built here, before any view exists, so the lifecycle methods
     * always have adapters to start and stop. FirebaseDatabase.getInstance() is called at
     * construction time, so Firebase must already be initialised when this fragment is created.
     */
    public CategoryFragment() {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        // Each reference comes from a path constant, and that path alone decides which records
        // fill a section.
        DatabaseReference dohs = db.getReference(AppConstants.DB_REF_DEAL_OF_THE_DAY_STORE);
        DatabaseReference tops = db.getReference(AppConstants.DB_REF_CATEGORY_TOP_STORE);
        DatabaseReference recharge = db.getReference(AppConstants.DB_REF_RECHARGE_STORE);
        DatabaseReference food = db.getReference(AppConstants.DB_REF_CATEGORY_FOOD_STORE);
        DatabaseReference hotel = db.getReference(AppConstants.DB_REF_CATEGORY_HOTEL_STORE);
        DatabaseReference grocery = db.getReference(AppConstants.DB_REF_GROCERY_STORE);
        DatabaseReference movie = db.getReference(AppConstants.DB_REF_MOVIES_STORE);
        DatabaseReference medicals = db.getReference(AppConstants.DB_REF_CATEGORY_MEDICAL_STORE);
        DatabaseReference tvs = db.getReference(AppConstants.DB_REF_TV_STORE);

        // Builder chain: setQuery maps each child under the path to a CategoryItem, and build()
        // freezes these options for the adapter.
        dealOfDayOptions =
                new FirebaseRecyclerOptions.Builder<CategoryItem>()
                        .setQuery(dohs, CategoryItem.class)
                        .build();

        // The StoreType passed here is the tag the adapter uses when it calls back, and it selects
        // which section's views the callbacks change.
        dealOfDayAdapter  = new CategoryItemAdapter(dealOfDayOptions,this,StoreType.DEAL_OF_THE_DAY);


        topStoresOptions =
                new FirebaseRecyclerOptions.Builder<CategoryItem>()
                        .setQuery(tops, CategoryItem.class)
                        .build();

        topStoresAdapter = new CategoryItemAdapter(topStoresOptions,this,StoreType.CATEGORY_TOP_STORE);


        rechrageBillOptions =
                new FirebaseRecyclerOptions.Builder<CategoryItem>()
                        .setQuery(recharge, CategoryItem.class)
                        .build();

        rechargeAdapter = new CategoryItemAdapter(rechrageBillOptions,this,StoreType.RECHARGE_STORE);


        foodOptions =
                new FirebaseRecyclerOptions.Builder<CategoryItem>()
                        .setQuery(food, CategoryItem.class)
                        .build();

        foodAdapter = new CategoryItemAdapter(foodOptions,this,StoreType.CATEGORY_FOOD_STORE);

        hotelOptions =
                new FirebaseRecyclerOptions.Builder<CategoryItem>()
                        .setQuery(hotel, CategoryItem.class)
                        .build();

        hotelAdapter = new CategoryItemAdapter(hotelOptions,this,StoreType.HOTEL_STORE);

        groceryOptions =
                new FirebaseRecyclerOptions.Builder<CategoryItem>()
                        .setQuery(grocery, CategoryItem.class)
                        .build();

        groceryAdapter = new CategoryItemAdapter(groceryOptions,this,StoreType.GROCERY_STORE);

        movieOptions =
                new FirebaseRecyclerOptions.Builder<CategoryItem>()
                        .setQuery(movie, CategoryItem.class)
                        .build();

        moviesAdapter = new CategoryItemAdapter(movieOptions,this,StoreType.MOVIE_STORE);

        medicalOptions =
                new FirebaseRecyclerOptions.Builder<CategoryItem>()
                        .setQuery(medicals, CategoryItem.class)
                        .build();

        medicalAdapter = new CategoryItemAdapter(medicalOptions,this,StoreType.CATEGORY_MEDICAL_STORE);

        tvOptions =
                new FirebaseRecyclerOptions.Builder<CategoryItem>()
                        .setQuery(tvs, CategoryItem.class)
                        .build();

        tvAdapter = new CategoryItemAdapter(tvOptions,this,StoreType.TV_STORE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v_ = inflater.inflate(R.layout.fragment_offerfrag,container,false);
        dealOfDayRV = v_.findViewById(R.id.dealoftheday);
        // Four columns per row, so for example 10 items lay out as rows of 4, 4 and 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),
                    4);
        dealOfDayRV.setLayoutManager(gridLayoutManager);
        dealOfTheDayContainer = v_.findViewById(R.id.deal_of_the_day_container);

        topStoresRV = v_.findViewById(R.id.topStore);
        GridLayoutManager topStoresLayoutManager = new GridLayoutManager(getActivity(),
                4);
        topStoresRV.setLayoutManager(topStoresLayoutManager);

        topStoreContainer = v_.findViewById(R.id.category_top_store_container);

        rechargeBillRV = v_.findViewById(R.id.rechargebills);
        GridLayoutManager rechargeLayoutManager = new GridLayoutManager(getActivity(),
                4);
        rechargeBillRV.setLayoutManager(rechargeLayoutManager);

        rechargeStoreContainer = v_.findViewById(R.id.category_recharge_store_container);

        foodRV = v_.findViewById(R.id.food);
        GridLayoutManager foodLayoutManager = new GridLayoutManager(getActivity(),
                4);
        foodRV.setLayoutManager(foodLayoutManager);

        foodStoreContainer = v_.findViewById(R.id.category_food_store_container);

        hotelRV = v_.findViewById(R.id.flightandhotels);
        GridLayoutManager hotelLayoutManager = new GridLayoutManager(getActivity(),
                4);
        hotelRV.setLayoutManager(hotelLayoutManager);

        hotelContainer = v_.findViewById(R.id.category_hotel_store_container);

        groceryRV = v_.findViewById(R.id.grocary);
        GridLayoutManager groceryLayoutManager = new GridLayoutManager(getActivity(),
                4);
        groceryRV.setLayoutManager(groceryLayoutManager);

        groceryContainer = v_.findViewById(R.id.category_grocery_store_container);

        movieRV = v_.findViewById(R.id.Movies);
        GridLayoutManager movieLayoutManager = new GridLayoutManager(getActivity(),
                4);
        movieRV.setLayoutManager(movieLayoutManager);

        movieContainer = v_.findViewById(R.id.category_movie_store_container);

        medicalRV = v_.findViewById(R.id.medical);
        GridLayoutManager medicalLayoutManager = new GridLayoutManager(getActivity(),
                4);
        medicalRV.setLayoutManager(medicalLayoutManager);

        medicalContainer = v_.findViewById(R.id.category_medical_store_container);

        // Adapters are started and attached before the shimmer views below are looked up.
        // isDataLoaded dereferences the shimmer fields, so they must be assigned before any
        // adapter reports loaded data.
        setCategory();

        // The shimmer animates from here until isDataLoaded stops it for this section.
        mShimmerViewContainerDODStore = v_.findViewById(R.id.dod_shimmer_view_container);
        mShimmerViewContainerDODStore.startShimmer();

        mShimmerViewContainerTopStore = v_.findViewById(R.id.top_store_shimmer_view_container);
        mShimmerViewContainerTopStore.startShimmer();

        mShimmerViewContainerRechargeStore = v_.findViewById(R.id.recharge_store_shimmer_view_container);
        mShimmerViewContainerRechargeStore.startShimmer();

        mShimmerViewContainerFoodStore = v_.findViewById(R.id.food_store_shimmer_view_container);
        mShimmerViewContainerFoodStore.startShimmer();

        mShimmerViewContainerHotelStore = v_.findViewById(R.id.hotel_store_shimmer_view_container);
        mShimmerViewContainerHotelStore.startShimmer();

        mShimmerViewContainerGroceryStore = v_.findViewById(R.id.grocery_store_shimmer_view_container);
        mShimmerViewContainerGroceryStore.startShimmer();

        mShimmerViewContainerMovieStore = v_.findViewById(R.id.movie_store_shimmer_view_container);
        mShimmerViewContainerMovieStore.startShimmer();

        mShimmerViewContainerMedicalStore = v_.findViewById(R.id.medical_store_shimmer_view_container);
        mShimmerViewContainerMedicalStore.startShimmer();

        // The returned view becomes the fragment's view, and all fields assigned above refer to
        // parts of it.
        return v_;
    }

    /**
     * Per section, this starts the adapter's database listening, gives it the hosting activity as
     * context, and attaches it to its grid. It runs on every onCreateView, so a recreated view
     * gets the existing adapters again.
     */
    private void setCategory(){

        dealOfDayAdapter.startListening();
        dealOfDayAdapter.setContext(getActivity());
        dealOfDayRV.setAdapter(dealOfDayAdapter);

        topStoresAdapter.startListening();
        topStoresRV.setAdapter(topStoresAdapter);
        topStoresAdapter.setContext(getActivity());

        rechargeAdapter.startListening();
        rechargeBillRV.setAdapter(rechargeAdapter);
        rechargeAdapter.setContext(getActivity());

        foodAdapter.startListening();
        foodAdapter.setContext(getActivity());
        foodRV.setAdapter(foodAdapter);

        hotelAdapter.startListening();
        hotelAdapter.setContext(getActivity());
        hotelRV.setAdapter(hotelAdapter);

        groceryAdapter.startListening();
        groceryAdapter.setContext(getActivity());
        groceryRV.setAdapter(groceryAdapter);

        medicalAdapter.startListening();
        medicalAdapter.setContext(getActivity());
        medicalRV.setAdapter(medicalAdapter);

        moviesAdapter.startListening();
        moviesAdapter.setContext(getActivity());
        movieRV.setAdapter(moviesAdapter);
    }

    /**
     * Restarts listening after a previous onStop. The null checks only skip an adapter that is
     * absent, and the constructor assigns all of these.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(dealOfDayAdapter!=null)
            dealOfDayAdapter.startListening();

        if(topStoresAdapter!=null)
        topStoresAdapter.startListening();

        if(rechargeAdapter!=null)
        rechargeAdapter.startListening();

        if(foodAdapter!=null)
        foodAdapter.startListening();

        if(groceryAdapter!=null)
        groceryAdapter.startListening();

        if(medicalAdapter!=null)
        medicalAdapter.startListening();

        if(moviesAdapter!=null)
        moviesAdapter.startListening();

        if(hotelAdapter!=null)
        hotelAdapter.startListening();
    }

    /**
     * Repeats the same startListening calls as onStart each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(dealOfDayAdapter!=null)
            dealOfDayAdapter.startListening();

        if(topStoresAdapter!=null)
            topStoresAdapter.startListening();

        if(rechargeAdapter!=null)
            rechargeAdapter.startListening();

        if(foodAdapter!=null)
            foodAdapter.startListening();

        if(groceryAdapter!=null)
            groceryAdapter.startListening();

        if(medicalAdapter!=null)
            medicalAdapter.startListening();

        if(moviesAdapter!=null)
            moviesAdapter.startListening();

        if(hotelAdapter!=null)
            hotelAdapter.startListening();
    }

    /**
     * Stops database listening while the fragment is not started. onStart turns it back on. There
     * are no null guards here, because the constructor has already assigned these adapters.
     */
    @Override
    public void onStop() {
        super.onStop();
        dealOfDayAdapter.stopListening();
        topStoresAdapter.stopListening();
        rechargeAdapter.stopListening();
        foodAdapter.stopListening();
        groceryAdapter.stopListening();
        medicalAdapter.stopListening();
        moviesAdapter.stopListening();
        hotelAdapter.stopListening();
    }

    /**
     * Called with the tag of the section whose data arrived. The matching branch stops that
     * shimmer, sets it to GONE so it takes no layout space, and shows the grid in its place.
     */
    @Override
    public void isDataLoaded(StoreType storeType) {
        // Only one branch runs per call. A StoreType that matches none of these branches leaves
        // every view unchanged.
        if(storeType==StoreType.DEAL_OF_THE_DAY){
            mShimmerViewContainerDODStore.stopShimmer();
            mShimmerViewContainerDODStore.setVisibility(View.GONE);
            dealOfDayRV.setVisibility(View.VISIBLE);
        }
         else if(storeType==StoreType.CATEGORY_TOP_STORE){
            mShimmerViewContainerTopStore.stopShimmer();
            mShimmerViewContainerTopStore.setVisibility(View.GONE);
            topStoresRV.setVisibility(View.VISIBLE);
        }else if(storeType==StoreType.RECHARGE_STORE){
            mShimmerViewContainerRechargeStore.stopShimmer();
            mShimmerViewContainerRechargeStore.setVisibility(View.GONE);
            rechargeBillRV.setVisibility(View.VISIBLE);
        }else if(storeType==StoreType.CATEGORY_FOOD_STORE){
            mShimmerViewContainerFoodStore.stopShimmer();
            mShimmerViewContainerFoodStore.setVisibility(View.GONE);
            foodRV.setVisibility(View.VISIBLE);
        } else if(storeType==StoreType.HOTEL_STORE){
            mShimmerViewContainerHotelStore.stopShimmer();
            mShimmerViewContainerHotelStore.setVisibility(View.GONE);
            hotelRV.setVisibility(View.VISIBLE);
        }
        else if(storeType==StoreType.GROCERY_STORE){
            mShimmerViewContainerGroceryStore.stopShimmer();
            mShimmerViewContainerGroceryStore.setVisibility(View.GONE);
            groceryRV.setVisibility(View.VISIBLE);
        }
        else if(storeType==StoreType.MOVIE_STORE){
            mShimmerViewContainerMovieStore.stopShimmer();
            mShimmerViewContainerMovieStore.setVisibility(View.GONE);
            movieRV.setVisibility(View.VISIBLE);
        }
        else if(storeType==StoreType.CATEGORY_MEDICAL_STORE){
            mShimmerViewContainerMedicalStore.stopShimmer();
            mShimmerViewContainerMedicalStore.setVisibility(View.GONE);
            medicalRV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On a load failure, the whole container of the tagged section is set to GONE, so the failed
     * section disappears instead of showing an empty grid or a shimmer.
     */
    @Override
    public void onDataLoadingFailure(StoreType storeType) {
        if(storeType==StoreType.DEAL_OF_THE_DAY){
            dealOfTheDayContainer.setVisibility(View.GONE);
        }else if(storeType==StoreType.CATEGORY_TOP_STORE){
            topStoreContainer.setVisibility(View.GONE);
        }else if(storeType==StoreType.RECHARGE_STORE){
            rechargeStoreContainer.setVisibility(View.GONE);
        }else if(storeType==StoreType.CATEGORY_FOOD_STORE){
            foodStoreContainer.setVisibility(View.GONE);
        } else if(storeType==StoreType.HOTEL_STORE){
            hotelContainer.setVisibility(View.GONE);
        }
        else if(storeType==StoreType.GROCERY_STORE){
            groceryContainer.setVisibility(View.GONE);
        }
        else if(storeType==StoreType.MOVIE_STORE){
            movieContainer.setVisibility(View.GONE);
        }
        else if(storeType==StoreType.CATEGORY_MEDICAL_STORE){
            // Any StoreType without a branch here leaves the layout unchanged.
            medicalContainer.setVisibility(View.GONE);
        }
    }
}
