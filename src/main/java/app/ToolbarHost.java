package app;

import android.os.Bundle;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import categories.Category;
import categories.CategoryBlock;
import categories.CategoryBrowserFragment;

import core.pelviria.utils.PelviriaActivity;

import miraro.pelviria.R;

import java.util.List;

/**
 * The screen that holds the category drawer: a toolbar with the back button and the filter button
 * that opens the drawer, the screen it shows (a CategoryFragment) in fragmentContainer, and
 * CategoryBrowserFragment at the end edge under its tag, where that screen finds it.
 */
public class ToolbarHost extends PelviriaActivity implements CategoryBrowserFragment.CategoryCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_host);
        setSupportActionBar(findViewById(R.id.toolbar));

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.categoryBrowserContainer, CategoryBrowserFragment.newInstance(), CategoryBrowserFragment.TAG).commitNow();
        }
        CategoryBrowserFragment browser = (CategoryBrowserFragment) getSupportFragmentManager().findFragmentByTag(CategoryBrowserFragment.TAG);
        browser.setDrawerLayout(drawer);
        // The drawer calls this listener after each callback, so it must be set.
        browser.setExternalListener(this);

        findViewById(R.id.settingsButton).setOnClickListener(v -> drawer.openDrawer(GravityCompat.END));
        findViewById(R.id.back_button).setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    /** The shown screen gets the selection as the drawer's callback; the host has nothing to add. */
    @Override
    public void onSelectionChanged(CategoryBlock block, Category category, int academyId) {
    }

    @Override
    public void onBlocksChanged(List<CategoryBlock> blocks) {
    }
}
