/*
 * Binds a CourseInfo to the title, description, licensed check box and licence link inputs, and
 * keeps a Listener in step with them. On view creation it first fills the inputs from the info,
 * then pushes every value to the listener once, then attaches watchers so that later edits are
 * sent as they happen. showError marks the title or link input when the host rejects a value. info
 * and listener live in fields set by newInstance.
 */
package core.pelviria.course_card;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import core.pelviria.utils.AppUtils;

import miraro.pelviria.R;

import shared.CourseInfo;

/**
 * The info step of the course form: title, description and, for licensed content (copyright 2),
 * the licence link. The course's other values pass from the course info to the listener as they
 * are. Every value is reported to the listener when the form opens and on each change.
 */
public class InfoFragment extends Fragment {

    /** Receives the form's values. */
    public interface Listener {
        void setCourseTitle(String title);

        void setDescription(String description);

        void setLanguage(String language);

        void setCopyright(Integer copyright);

        void setLicence(Integer licence);

        void setLicence2(Integer licence2);

        void setLicenceLink(String licenceLink);

        void setComplianceCourse(Integer value);

        void setCourseRating(Integer value);

        void setCourseDiscussions(Integer courseDiscussions);

        void setExpirationMonths(Integer months);
    }

    private CourseInfo info;
    private Listener listener;
    private EditText titleInput;
    /**
     * titleInput and licenceLinkInput are fields because showError sets errors on them after
     * onCreateView, so showError works only once the view has been created.
     */
    private EditText licenceLinkInput;

    /** creating, courseId and activity tell which course the host edits; the form needs only the info. */
    public static InfoFragment newInstance(boolean creating, int courseId, CourseInfo info, Listener listener, Activity activity) {
        InfoFragment fragment = new InfoFragment();
        fragment.info = info;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_info, container, false);
        titleInput = view.findViewById(R.id.course_title);
        EditText descriptionInput = view.findViewById(R.id.course_description);
        CheckBox licensedCheck = view.findViewById(R.id.licensed_check);
        licenceLinkInput = view.findViewById(R.id.licence_link);
        titleInput.setHint(AppUtils.translate("Title"));
        descriptionInput.setHint(AppUtils.translate("Description"));
        licensedCheck.setText(AppUtils.translate("Licensed content"));
        licenceLinkInput.setHint(AppUtils.translate("Licence link"));

        titleInput.setText(info.getTitle());
        descriptionInput.setText(info.getDescription());
        licenceLinkInput.setText(info.getLicenceLink());
        licensedCheck.setChecked(info.getCopyright() != null && info.getCopyright() == 2);
        licenceLinkInput.setVisibility(licensedCheck.isChecked() ? View.VISIBLE : View.GONE);

        listener.setCourseTitle(info.getTitle());
        listener.setDescription(info.getDescription());
        listener.setLicenceLink(info.getLicenceLink());
        listener.setCopyright(licensedCheck.isChecked() ? 2 : 1);
        // These values have no input on this form and are passed through unchanged, so the host
        // receives the full course state on opening.
        listener.setLanguage(info.getLanguage());
        listener.setLicence(info.getLicence());
        listener.setLicence2(info.getLicence2());
        listener.setComplianceCourse(info.getComplianceCourse());
        listener.setCourseRating(info.getCourseRating());
        listener.setCourseDiscussions(info.getCourseDiscussions());
        listener.setExpirationMonths(info.getExpirationMonths());

        // The watchers are added after the filling above, so those setText calls do not fire them
        // and each value goes to the listener only once on opening.
        titleInput.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                listener.setCourseTitle(s.toString());
            }
        });
        descriptionInput.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                listener.setDescription(s.toString());
            }
        });
        licenceLinkInput.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                listener.setLicenceLink(s.toString());
            }
        });
        licensedCheck.setOnCheckedChangeListener((button, checked) -> {
            licenceLinkInput.setVisibility(checked ? View.VISIBLE : View.GONE);
            listener.setCopyright(checked ? 2 : 1);
        });
        return view;
    }

    /** 1: the title must have 3 to 255 characters; 2: the licence link must be a web address. */
    public void showError(int error) {
        // Any code other than 1 or 2 leaves both inputs untouched.
        if (error == 1) {
            titleInput.setError(AppUtils.translate("The title must have 3 to 255 characters"));
        } else if (error == 2) {
            licenceLinkInput.setError(AppUtils.translate("Please enter a valid link"));
        }
    }

    /**
     * This is the base for the three watchers: it empties the two callbacks they don't use,
     * leaving only afterTextChanged to be written.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
