/*
 * Tests the welcome home screen against a JSON file written into a temporary folder, which
 * FirebaseDatabase.DATABASE_FILE points to before the activity is built. It checks that store
 * grids fill from that file and hide their containers when a list is empty or the file is missing,
 * and that grid adapters hold items only while the activity is started. It also checks that tiles
 * open the in-app webview or an outside browser, and that search opens CompareActivity with the
 * trimmed key and ignores an empty box. Finally it checks that back shows the exit dialog with its
 * AATKit banner, and that the dialog still works after recreation.
 */
package raldevel.onlineshopping.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.FirebaseDatabase;
import com.smartadserver.android.library.ui.SASBannerView;
import com.taltator.addapptr.AATKit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import raldevel.onlineshopping.all.Fragment.LoaderCallback;
import raldevel.onlineshopping.all.adapter.CategoryItemAdapter;
import raldevel.onlineshopping.all.view.CompareActivity;
import raldevel.onlineshopping.all.view.ExitDialougeV2;

import util.AppConstants;

public class HomeScreenTest extends AppTestBase {
    /**
     * Each test gets a fresh folder, so one test's database.json never reaches another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private welcome home;

    /**
     * With null, no file is written and the path names a file that does not exist. The path must
     * be set before the activity is built, because the grids read it from there.
     */
    private welcome openHome(String databaseJson) throws Exception {
        File database = new File(folder.getRoot(), "database.json");
        if (databaseJson != null) {
            Files.write(database.toPath(), databaseJson.getBytes());
        }
        FirebaseDatabase.DATABASE_FILE = database.getPath();
        home = Robolectric.buildActivity(welcome.class).setup().get();
        idle();
        return home;
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    @Test
    public void gridsFillFromTheDatabaseAndHideWhenEmpty() throws Exception {
        // topstore_home has two stores. One has a local icon; the other has an image URL on port 1
        // that cannot load, and openInBrowser set. food_home is an empty array and deal_of_the_day
        // is a bare number, so neither holds any store object.
        openHome("{\"topstore_home\": {\"a\": {\"name\": \"Amazon\", \"iconName\": \"ic_store\", \"link\": \"https://a.example\"},"
                + " \"b\": {\"name\": \"Ajio\", \"image\": \"http://127.0.0.1:1/ajio.png\", \"link\": \"https://b.example\", \"openInBrowser\": true}},"
                + " \"food_home\": [], \"deal_of_the_day\": 3}");
        RecyclerView top = (RecyclerView) view(R.id.topstorerecycle);
        assertEquals(View.VISIBLE, top.getVisibility());
        // The shimmer placeholder goes away once the top grid has loaded.
        assertEquals(View.GONE, view(R.id.shimmer_view_container).getVisibility());
        // The two tiles follow the JSON key order a, b, so "Ajio" is at index 1.
        assertEquals(2, top.getChildCount());
        assertEquals("Ajio", ((TextView) top.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.top_store_container).getVisibility());
        // Categories that are empty or absent in the file hide their whole containers.
        assertEquals(View.GONE, view(R.id.food_store_container).getVisibility());
        assertEquals(View.GONE, view(R.id.medical_store_container).getVisibility());
        assertEquals(View.GONE, view(R.id.category_grocery_store_container).getVisibility());
    }

    @Test
    public void aGridAskedForItsCountBeforeTheDatabaseAnswersIsNotHidden() {
        // Records the callbacks in order, so a "failed" or a second call would show in the list.
        List<String> calls = new ArrayList<>();
        CategoryItemAdapter grid = new CategoryItemAdapter(new FirebaseRecyclerOptions.Builder<CategoryItem>()
                .setQuery(FirebaseDatabase.getInstance().getReference(AppConstants.DB_REF_TOP_STORE), CategoryItem.class).build(),
                new LoaderCallback() {
                    public void isDataLoaded(StoreType storeType) {
                        calls.add("loaded");
                    }

                    public void onDataLoadingFailure(StoreType storeType) {
                        calls.add("failed");
                    }
                }, StoreType.TOP_STORE);
        grid.startListening();
        grid.getItemCount(); // a layout before the answer, as on a device
        idle();
        // Exactly one "loaded" and no "failed": a count of zero asked before the answer must not
        // be taken as an empty list.
        assertEquals(List.of("loaded"), calls);
    }

    @Test
    public void gridsListenOnlyWhileTheScreenIsStarted() {
        ActivityController<welcome> screen = Robolectric.buildActivity(welcome.class).setup();
        home = screen.get();
        RecyclerView.Adapter<?> top = ((RecyclerView) view(R.id.topstorerecycle)).getAdapter();
        RecyclerView.Adapter<?> deals = ((RecyclerView) view(R.id.dealoftheday)).getAdapter();
        // The views stay attached after stop, but the adapters have cleared their items, so both
        // counts read zero.
        screen.pause().stop(); // home and categories stop listening and let go of their items
        assertEquals(0, top.getItemCount());
        assertEquals(0, deals.getItemCount());
        // start listens again, and idle lets the posted read fill the grids.
        screen.start();
        idle();
        assertEquals(4, top.getItemCount());
        assertEquals(2, deals.getItemCount());
        assertEquals(View.VISIBLE, view(R.id.top_store_container).getVisibility());
    }

    @Test
    public void gridsHideWhenTheDatabaseCannotBeRead() throws Exception {
        // With no file the read fails, and the error path hides the containers.
        openHome(null);
        assertEquals(View.GONE, view(R.id.top_store_container).getVisibility());
        assertEquals(View.GONE, view(R.id.deal_of_the_day_container).getVisibility());
    }

    @Test
    public void storeTileOpensTheInAppBrowserOrTheBrowser() throws Exception {
        // Reuses the grid test to write the same two-store database and open the screen.
        gridsFillFromTheDatabaseAndHideWhenEmpty();
        RecyclerView top = (RecyclerView) view(R.id.topstorerecycle);
        // The first tile, without openInBrowser, starts the in-app webview with its link.
        top.getChildAt(0).performClick();
        Intent inApp = nextStartedActivity();
        assertEquals(webview.class.getName(), inApp.getComponent().getClassName());
        webview browser = Robolectric.buildActivity(webview.class, inApp).setup().get();
        // The webview activity's WebView is the first child of its content view.
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://a.example", shadowOf(page).getLastLoadedUrl());
        // The second tile has openInBrowser set, so it sends ACTION_VIEW with the link as the
        // intent's data.
        top.getChildAt(1).performClick();
        Intent outside = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://b.example", outside.getDataString());
    }

    @Test
    public void searchOpensCompareWithTheTypedKeyOnly() throws Exception {
        openHome("{}");
        EditText search = (EditText) view(R.id.search_box);
        // An empty box starts nothing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(nextStartedActivity());
        // Surrounding spaces are trimmed before the key is sent.
        search.setText(" shoes ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent compare = nextStartedActivity();
        assertEquals(CompareActivity.class.getName(), compare.getComponent().getClassName());
        assertEquals("shoes", compare.getStringExtra("key"));
    }

    /**
     * idle lets the dialog's fragment transaction run, so it can be found under the "exit" tag.
     */
    private ExitDialougeV2 pressBack() {
        home.onBackPressed();
        idle();
        return (ExitDialougeV2) home.getSupportFragmentManager().findFragmentByTag("exit");
    }

    @Test
    public void backShowsTheExitDialogWithItsBannerAndYesFinishes() throws Exception {
        startDispatcher("stubs/bluestack/dispatcher.json");
        openHome("{}");
        ExitDialougeV2 dialog = pressBack();
        View banner = dialog.getView().findViewById(R.id.banner_view);
        // The banner is the AATKit placement view for the app's exit placement id, and it must sit
        // in the dialog's banner_view while the dialog shows.
        ViewGroup placement = (ViewGroup) AATKit.getPlacementView(((MainApplication) home.getApplication()).getExitBannerPlacementId());
        assertSame(banner, placement.getParent());
        waitUntil(() -> placement.getChildCount() > 0); // the first network of the app's AATKit rules serves it
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner is served as a Smart AdServer SASBannerView.
        assertTrue(placement.getChildAt(0) instanceof SASBannerView);
        // "No" dismisses the dialog and detaches the placement view, so the view can be added
        // again next time; the activity keeps running.
        dialog.getView().findViewById(R.id.exit_no).performClick();
        idle();
        assertFalse(dialog.isAdded());
        assertNull(placement.getParent());
        assertFalse(home.isFinishing());
        // A second back press makes a new dialog, and "yes" there finishes the activity.
        pressBack().getView().findViewById(R.id.exit_yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theExitDialogStillExitsAfterTheScreenIsRecreated() {
        ActivityController<welcome> screen = Robolectric.buildActivity(welcome.class).setup();
        home = screen.get();
        pressBack();
        home = screen.recreate().get(); // e.g. a rotation
        idle();
        ((ExitDialougeV2) home.getSupportFragmentManager().findFragmentByTag("exit")).getView().findViewById(R.id.exit_yes).performClick();
        assertTrue(home.isFinishing());
    }
}
