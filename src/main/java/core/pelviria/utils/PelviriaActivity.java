package core.pelviria.utils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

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

    public void showDialogFragment(DialogFragment dialog) {
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    /** Shows the fragment over this screen; back returns to the screen. */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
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

    /** Shows a filter or sort dialog over this screen. */
    public void showFilterDialog(DialogFragment dialog) {
        dialog.show(getSupportFragmentManager(), "filterDialog");
    }

    //region ----------------- COACHING ---------------------

    /** Shows the layout's loading view (id loading_view), where it has one. */
    public void showLoading() {
        android.view.View loading = findViewById(R.id.loading_view);
        if (loading != null) {
            loading.setVisibility(android.view.View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        android.view.View focus = getCurrentFocus();
        if (focus != null) {
            ((android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    //endregion

    //region ----------------- GROUP CARD ---------------------

    /** The task that the screen started last; it is cancelled when the screen is destroyed. */
    private android.os.AsyncTask<?, ?, ?> task;

    public void startTask(android.os.AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
        }
    }

    //endregion
}
