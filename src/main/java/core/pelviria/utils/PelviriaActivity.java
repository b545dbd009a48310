package core.pelviria.utils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import miraro.pelviria.R;

/**
 * Base of the app's screens: an AppCompatActivity whose toolbar (id toolbar, where the layout has
 * one) is the action bar.
 */
public class PelviriaActivity extends AppCompatActivity {

    public void setToolbarTitle(String title) {
        setTitle(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /** Makes the layout's toolbar the action bar, with an up arrow that closes the screen. */
    protected void setupToolbarNavigation() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
