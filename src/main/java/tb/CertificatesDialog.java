/*
 * Shows a dialog listing certificate titles. onCreateDialog builds an empty adapter, observes the
 * activity-scoped CurriculumViewModel and asks it to load. Each settled update refills the
 * certificates list and the adapter in the same order, so the tapped row index picks the matching
 * certificate. That certificate goes to the parent fragment, cast to CertificatesListener.
 */
package tb;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;

import app.curriculum.CertificateInfo;

import core.pelviria.curricula.CurriculumViewModel;
import core.pelviria.utils.AppUtils;

/**
 * The certificates of the screen's curriculum (its activity's CurriculumViewModel loads its info);
 * a chosen one goes to the parent fragment, a CertificatesListener.
 */
public class CertificatesDialog extends AppCompatDialogFragment {

    public interface CertificatesListener {
        void onCertificateSelected(CertificateInfo certificate);
    }

    /**
     * Kept in step with the adapter rows: index i here is the certificate shown in row i, which
     * the click handler relies on.
     */
    private final ArrayList<CertificateInfo> certificates = new ArrayList<>();

    public static CertificatesDialog newInstance() {
        return new CertificatesDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayAdapter<String> titles = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        // Scoped to the activity, so this dialog gets the same view model instance as other
        // fragments of that activity.
        CurriculumViewModel viewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);
        viewModel.curriculumInfo.observe(this, info -> {
            // Null and in-progress values are skipped, so a reload does not clear the rows already
            // shown.
            if (info == null || info.isLoading()) return;
            certificates.clear();
            certificates.addAll(info.getCertificates());
            titles.clear();
            for (CertificateInfo certificate : certificates) {
                titles.add(certificate.getTitle());
            }
        });
        viewModel.loadInfo();
        return new AlertDialog.Builder(requireContext())
                .setTitle(AppUtils.translate("Certificates"))
                .setAdapter(titles, (dialog, which) -> ((CertificatesListener) getParentFragment()).onCertificateSelected(certificates.get(which)))
                .setNegativeButton(AppUtils.translate("Cancel"), null)
                .create();
    }
}
