/*
 * Callback interface that reports, for a given StoreType, whether data loading succeeded or
 * failed.
 */
package raldevel.onlineshopping.all.Fragment;

import raldevel.onlineshopping.all.StoreType;

public interface LoaderCallback {

    void isDataLoaded(StoreType storeType);
    void onDataLoadingFailure(StoreType storeType);

}
