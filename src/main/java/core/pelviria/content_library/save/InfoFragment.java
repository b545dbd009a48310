/*
 * Shows an editable title and description and, when the images list is not empty, the first image,
 * and pushes each text edit and the photo state to a Listener. The strings and the image list come
 * from the arguments Bundle. The listener comes from newInstance or, when that gave none, from an
 * attached context that implements Listener. Only setTitleText, setDescriptionText and
 * setPhotoState are called from this fragment; the rest of the interface is not used here.
 */
package core.pelviria.content_library.save;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import categories.LanguageOption;

import core.pelviria.utils.ImageLoader;

import java.util.ArrayList;

import miraro.pelviria.R;

/**
 * The first step of saving: the title and description, which the user can edit, and the content's
 * image. Every edit is reported to the Listener.
 */
public class InfoFragment extends Fragment {

    private Listener listener;

    public static InfoFragment newInstance(String title, String description, ArrayList images, Listener listener, boolean isGroup) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        // images is stored as a Serializable and read back with an unchecked cast in onCreateView,
        // where its elements are cast to String URLs.
        args.putSerializable("images", images);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is filled only when newInstance did not set one, so an explicitly passed
        // listener wins over the host activity.
        if (listener == null && context instanceof Listener) listener = (Listener) context;
    }

    /**
     * Nothing here runs in the background, so the fragment is never busy.
     */
    public boolean isBusy() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save_info, container, false);
        EditText titleView = view.findViewById(R.id.info_title);
        EditText descriptionView = view.findViewById(R.id.info_description);
        ImageView photoView = view.findViewById(R.id.info_photo);

        // The text is set before the watchers are added, so these initial values are not echoed
        // back to the listener.
        titleView.setText(getArguments().getString("title"));
        descriptionView.setText(getArguments().getString("description"));
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged fires on every edit, so the listener always holds the full
                // current text rather than single changes.
                listener.setTitleText(s.toString());
            }
        });
        descriptionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.setDescriptionText(s.toString());
            }
        });

        // The first image, when there is one, is the content's photo.
        ArrayList images = (ArrayList) getArguments().getSerializable("images");
        // An empty list hides the image view and never calls setPhotoState, so the host keeps
        // whatever photo state it had; with two URLs, only the first is loaded and reported.
        if (!images.isEmpty()) {
            new ImageLoader(getActivity()).load((String) images.get(0), photoView);
            // The host is told true together with the same URL the loader displays.
            listener.setPhotoState(true, (String) images.get(0));
        } else {
            photoView.setVisibility(View.GONE);
        }
        return view;
    }

    public interface Listener {
        void setTitleText(String text);

        void setDescriptionText(String text);

        void setPhotoState(boolean hasPhoto, String photo);

        void setTags(ArrayList tags);

        void setLanguage(LanguageOption language);

        void setExpirationDate(String expirationDate);

        void setExpirationRemove(boolean removeExpiration);

        void setPersonalLibrary(boolean personalLibrary);

        void setProgressVisible(boolean visible);
    }
}
