/*
 * Lists a coaching session's notes, lets the user add or edit one, and offers the notes' PDF.
 * Notes come from notesResult of the activity-scoped CoachingCardViewModel, and saves go through
 * its saveNote with the notes URL and link from the arguments. A tap on a note row puts its text
 * in the input and stores that note's own URL in editedNoteUrl, so the next save edits it. Each
 * save then clears both, which returns the box to adding. The PDF link goes to a NotesListener
 * from newInstance or the host.
 */
package core.schoox.coaching.coaching_card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;

import data.NotesResult;

import miraro.pelviria.R;

/**
 * The card's notes tab: the session's notes, newest as the server lists them, a box that adds a
 * note (or, after a note is tapped, edits that one) and the notes' PDF.
 */
public class NotesFragment extends Fragment {

    public interface NotesListener {
        void onNotesDownloadRequested(String notesUrl);
    }

    private NotesListener listener;
    /** The note being edited (its URL), or null while the box adds a note. */
    private String editedNoteUrl;

    public static NotesFragment newInstance(long sessionId, String notesUrl, String notesLink, NotesListener listener) {
        NotesFragment fragment = new NotesFragment();
        Bundle args = new Bundle();
        args.putLong("sessionId", sessionId);
        args.putString("notesUrl", notesUrl);
        args.putString("notesLink", notesLink);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof NotesListener) listener = (NotesListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coaching_notes, container, false);
        String notesUrl = requireArguments().getString("notesUrl");
        CoachingCardViewModel viewModel = new ViewModelProvider(requireActivity()).get(CoachingCardViewModel.class);
        LinearLayout notes = view.findViewById(R.id.notes_container);
        EditText input = view.findViewById(R.id.note_input);
        input.setHint(AppUtils.translate("Add a note"));
        Button save = view.findViewById(R.id.note_save);
        save.setText(AppUtils.translate("Save"));
        // Whitespace-only input is ignored; with editedNoteUrl null the save adds a note,
        // otherwise it edits that note.
        save.setOnClickListener(v -> {
            if (input.getText().toString().trim().isEmpty()) return;
            viewModel.saveNote(notesUrl, requireArguments().getString("notesLink"), editedNoteUrl, input.getText().toString());
            // The box and the edit target are cleared right after the call, without waiting for a
            // result.
            input.setText("");
            editedNoteUrl = null;
        });
        TextView download = view.findViewById(R.id.notes_download);
        download.setText(AppUtils.translate("Download PDF"));
        viewModel.notesResult.observe(getViewLifecycleOwner(), value -> {
            NotesResult result = (NotesResult) value;
            // Null, loading and status -1000 results leave the shown list as it was.
            if (result == null || result.isLoading() || result.getStatusCode() == -1000) return;
            // Rows are rebuilt from scratch on every result, so a note never appears twice.
            notes.removeAllViews();
            for (NotesResult.Note note : result.getNotes()) {
                TextView row = (TextView) inflater.inflate(R.layout.item_coaching_note, notes, false);
                row.setText(note.getText() + "\n" + DateUtils.formatDateTime(note.getCreationTime()));
                row.setOnClickListener(v -> {
                    // Drops the query from the notes URL and appends the note id: for note 42, a
                    // base?query URL becomes base/42.
                    editedNoteUrl = notesUrl.split("\\?")[0] + "/" + note.getId();
                    input.setText(note.getText());
                });
                notes.addView(row);
            }
            // Shown only when the result carries a download URL that nullIfEmpty keeps.
            download.setVisibility(AppUtils.nullIfEmpty(result.getDownloadUrl()) == null ? View.GONE : View.VISIBLE);
            download.setOnClickListener(v -> listener.onNotesDownloadRequested(result.getDownloadUrl()));
        });
        return view;
    }
}
