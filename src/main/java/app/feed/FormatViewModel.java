/*
 * Serves one format's StreamPost through LiveData: each requestFormat call pushes a FormatRequest
 * into requests, and the switchMap set up in the constructor answers it by subscribing results to
 * FeedRepository.load for that id and name. Observers of getResults see nothing until the first
 * request.
 */
package app.feed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;

import app.stream.StreamPost;

public class FormatViewModel extends AndroidViewModel {
    private final MutableLiveData<FormatRequest> requests;
    private LiveData<StreamPost> results;


    public FormatViewModel(Application application) {
        super(application);
        requests = new MutableLiveData<>();
        // switchMap drops the source from the previous request when a new one arrives, so only the
        // latest format's posts reach observers; the inner map passes each StreamPost through
        // unchanged.
        results = Transformations.switchMap(requests, new Function<FormatRequest, LiveData<StreamPost>>() {
            @Override
            public LiveData<StreamPost> apply(FormatRequest request) {
                return Transformations.map(FeedRepository.load(request.formatId, request.formatName), new Function<StreamPost, StreamPost>() {
                    @Override
                    public StreamPost apply(StreamPost input) {
                        return input;
                    }
                });
            }
        });

    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    public void requestFormat(int formatId, String formatName) {
        requests.setValue(new FormatRequest(formatId, formatName));
    }

    public LiveData<StreamPost> getResults() {
        return results;
    }


    private class FormatRequest {
        private final int formatId;
        private final String formatName;

        FormatRequest(int formatId, String formatName) {
            this.formatId = formatId;
            this.formatName = formatName;
        }
    }
}
