/*
 * Shows the coaching card's form tab from the activity-scoped CoachingCardViewModel. Session
 * values control the PDF download button. Form values pick the section to show, fill the question
 * list with that section's questions and the form's responses, and fill the attachment list.
 * Question taps go to the QuestionListener given to the adapter; attachment deletes and downloads,
 * and the PDF button, go to the FormListener. Listeners passed to newInstance take priority;
 * otherwise onAttach takes them from the parent fragment or the host activity.
 */
package core.schoox.coaching.coaching_card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;

import data.Attachment;
import data.CoachingSession;
import data.SelectedSectionResult;

import java.util.ArrayList;

import miraro.pelviria.R;

/**
 * The card's form tab: the questions of the chosen section (the first one until a section is
 * chosen), marked where answered, the form's attachments and its PDF. A question opens its answer
 * through the QuestionListener; an attachment's download or removal goes to the FormListener.
 */
public class FormFragment extends Fragment implements AttachmentAdapter.AttachmentListener {

    public interface FormListener {
        void onAttachmentSelected(String attachment, boolean removed);

        void onFormDownloadRequested();

        void onFormDownloadNamed(String formUrl);
    }

    private FormListener listener;
    private QuestionAdapter.QuestionListener questionListener;
    private final AttachmentAdapter attachmentAdapter = new AttachmentAdapter();
    /**
     * Holds the attachment list from the latest form value; onDelete removes items from it.
     */
    private ArrayList attachments = new ArrayList();

    public static FormFragment newInstance(long sessionId, long formId, boolean isCoachee, boolean isCanceled, boolean isCompleted, boolean hasAttachment,
                                           boolean allowCompletedFormEdit, FormListener listener, QuestionAdapter.QuestionListener questionListener) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putLong("sessionId", sessionId);
        args.putLong("formId", formId);
        args.putBoolean("isCoachee", isCoachee);
        args.putBoolean("isCanceled", isCanceled);
        args.putBoolean("isCompleted", isCompleted);
        args.putBoolean("hasAttachment", hasAttachment);
        args.putBoolean("allowCompletedFormEdit", allowCompletedFormEdit);
        fragment.setArguments(args);
        fragment.listener = listener;
        fragment.questionListener = questionListener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // After recreation a listener passed to newInstance is gone, so the parent fragment is
        // tried first and then the host context. If neither implements the interface, the field
        // stays null.
        if (listener == null) {
            if (getParentFragment() instanceof FormListener) listener = (FormListener) getParentFragment();
            else if (context instanceof FormListener) listener = (FormListener) context;
        }
        if (questionListener == null) {
            if (getParentFragment() instanceof QuestionAdapter.QuestionListener) questionListener = (QuestionAdapter.QuestionListener) getParentFragment();
            else if (context instanceof QuestionAdapter.QuestionListener) questionListener = (QuestionAdapter.QuestionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coaching_form, container, false);
        QuestionAdapter questionAdapter = new QuestionAdapter();
        // onAttach runs before onCreateView, so a listener found there is already set when the
        // adapter receives it.
        questionAdapter.setListener(questionListener);
        RecyclerView questions = view.findViewById(R.id.questions_list);
        questions.setLayoutManager(new LinearLayoutManager(getContext()));
        questions.setAdapter(questionAdapter);
        attachmentAdapter.setListener(this);
        RecyclerView attachmentList = view.findViewById(R.id.attachments_list);
        attachmentList.setLayoutManager(new LinearLayoutManager(getContext()));
        attachmentList.setAdapter(attachmentAdapter);
        CoachingCardViewModel viewModel = new ViewModelProvider(requireActivity()).get(CoachingCardViewModel.class);
        TextView download = view.findViewById(R.id.form_download);
        download.setText(AppUtils.translate("Download PDF"));
        viewModel.sessionLiveData.observe(getViewLifecycleOwner(), value -> {
            CoachingSession session = (CoachingSession) value;
            // The button is shown only when nullIfEmpty returns a URL; a null session hides it.
            String pdfUrl = session == null ? null : AppUtils.nullIfEmpty(session.getDownloadPdfUrl());
            download.setVisibility(pdfUrl == null ? View.GONE : View.VISIBLE);
            // The click handler is replaced on every session value, so a click always passes the
            // latest URL.
            download.setOnClickListener(v -> listener.onFormDownloadNamed(pdfUrl));
        });
        viewModel.formResult.observe(getViewLifecycleOwner(), value -> {
            SelectedSectionResult form = (SelectedSectionResult) value;
            // Waits for a loaded form with no error and at least one section, so the get(0) below
            // cannot fail.
            if (form == null || form.isLoading() || form.getStatusCode() == -1000 || form.getSections().isEmpty()) return;
            SelectedSectionResult.Section section = form.getSections().get(0);
            // Starts from the first section and takes the last one whose id equals the selected
            // section. With ids 3, 5 and 8, a selected 5 shows section 5, and a selected 9 shows
            // section 3.
            for (SelectedSectionResult.Section each : form.getSections()) {
                if (each.getId() == form.getSelectedSection()) section = each;
            }
            ((TextView) view.findViewById(R.id.section_title)).setText(section.getTitle());
            questionAdapter.setData(section.getId(), section.getQuestions(), form.getResponses());
            attachments = form.getAttachments();
            attachmentAdapter.setItems(attachments);
        });
        return view;
    }

    @Override
    public void onDelete(Attachment attachment) {
        // The on-screen list changes before the listener hears about the removal.
        attachments.remove(attachment);
        attachmentAdapter.notifyDataSetChanged();
        listener.onAttachmentSelected(attachment.getUrl(), true);
    }

    @Override
    public void onDownload(String url, String name) {
        // The URL is reported with removed false before the download request, and the name is not
        // passed on.
        listener.onAttachmentSelected(url, false);
        listener.onFormDownloadRequested();
    }
}
