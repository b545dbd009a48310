/*
 * Shows a user's profile in the current academy. It loads the profile, certifications and contacts
 * into ProfileViewModel and hosts ProfileFragment.
 */
package core.schoox.profile;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import app.profile.ProfileFragment;
import app.profile.ProfileViewModel;

import core.pelviria.utils.PelviriaActivity;
import core.schoox.utils.Application_Pelviria;

import miraro.pelviria.R;

/**
 * A user's profile (extra userId): ProfileFragment for the current academy, with the profile, its
 * certifications and contacts that ProfileViewModel loads.
 */
public class Activity_Profile extends PelviriaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_training_members);
        long userId = getIntent().getLongExtra("userId", 0);
        long academyId = Application_Pelviria.getInstance().getAcademy().getId();
        // Loading and adding the fragment happen only on first creation. After recreation the
        // provider returns the same view model and the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            ProfileViewModel viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
            viewModel.init(academyId, userId);
            viewModel.loadCertifications(academyId, userId);
            viewModel.loadContacts(academyId, userId);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                    ProfileFragment.newInstance(academyId, userId, userId == Application_Pelviria.getInstance().getCurrentUserId())).commit();
        }
    }
}
