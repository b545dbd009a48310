package core.pelviria.profile;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.PelviriaActivity;

import java.util.ArrayList;

import miraro.pelviria.R;

/**
 * The profile's languages (extras languages: LanguageItems, levels) in LanguageAdapter, which
 * opens Activity_AddLanguage through launcher to edit one.
 */
public class Activity_EditLanguages extends PelviriaActivity {

    /** Activity_AddLanguage's screen is not in this code, so nothing comes back to read. */
    public final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> { });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_languages);
        RecyclerView list = findViewById(R.id.languages_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        LanguageAdapter adapter = new LanguageAdapter(this, new ArrayList<>(), new ArrayList<>());
        list.setAdapter(adapter);
        adapter.updateData((ArrayList) getIntent().getSerializableExtra("languages"),
                (ArrayList) getIntent().getSerializableExtra("levels"));
    }
}
