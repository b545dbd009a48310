/*
 * Holds the state of one content card screen and turns each screen action into a server call whose
 * outcome arrives as LiveData. A public builder method packs its arguments into a HashMap and
 * posts it to a private trigger; a switchMap on that trigger calls the matching fetch method,
 * which starts a task and returns a fresh MutableLiveData that the task's callback fills. In every
 * fetch method the callback sets an enabled placeholder in onStart, the parsed reply in onSuccess,
 * and a disabled failure item in onError, and that value passes through an identity map unchanged.
 * Builders that send element_id read the stored id when they run, so setElementId must come first.
 * A posted request is only turned into a task once its exposed LiveData has an active observer,
 * since switchMap watches its trigger only while observed.
 */
package core.pelviria.content_library.content_card;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import categories.ContentItem;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.ContentParser;
import core.schoox.utils.HttpHelper;

import androidx.arch.core.util.Function;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Triggers, transforms and callbacks use raw LiveData and HashMap types; casting each anonymous
 * Function to the raw Function lets a HashMap-typed function be passed to switchMap, and the
 * annotation silences the resulting warnings. As an AndroidViewModel it keeps the Application and
 * outlives the screen's configuration changes.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ContentCardViewModel extends AndroidViewModel {
    // Each trigger is written by exactly one public builder below.
    private final MutableLiveData itemRequest = new MutableLiveData();
    // Builders write with postValue, so a map reaches switchMap on the main thread; if two maps
    // are posted to one trigger before the main thread runs, only the later one is delivered and
    // only one task starts.
    private final MutableLiveData categoriesRequest = new MutableLiveData();
    private final MutableLiveData commentsRequest = new MutableLiveData();
    private final MutableLiveData historyRequest = new MutableLiveData();
    private final MutableLiveData commentRequest = new MutableLiveData();
    private final MutableLiveData commentRemoveRequest = new MutableLiveData();
    private final MutableLiveData searchRequest = new MutableLiveData();
    private final MutableLiveData addDestinationRequest = new MutableLiveData();
    private final MutableLiveData offsetRequest = new MutableLiveData();
    private final MutableLiveData academyRequest = new MutableLiveData();
    private final MutableLiveData destinationsRequest = new MutableLiveData();
    private final MutableLiveData rateRequest = new MutableLiveData();
    private final MutableLiveData favoriteRequest = new MutableLiveData();
    private final MutableLiveData urlRequest = new MutableLiveData();
    // Every new parameter map on a request starts a server call whose result is exposed here.
    protected final LiveData<ContentItem> liveItem = Transformations.switchMap(itemRequest, (Function) new Function<HashMap, LiveData>() {
        @Override
        public LiveData apply(HashMap map) {
            // fetchItemLive starts the ItemTask at once and returns its own result holder; when a
            // newer map arrives, switchMap stops forwarding from the older holder, so a late reply
            // to an earlier request no longer reaches liveItem observers, though nothing here
            // cancels the earlier task.
            return Transformations.map(fetchItemLive(map), new Function<ContentItem, ContentItem>() {
                @Override
                public ContentItem apply(ContentItem item) {
                    // Identity mapping: the item is returned as is, so liveItem emits exactly what
                    // fetchItemLive sets, the placeholder and failure items included.
                    return item;
                }
            });
        }
    });
    // Fed by loadCategories through categoriesRequest. The reply comes from fetchCategoriesLive as
    // a CommentItem.
    protected final LiveData liveCategories = Transformations.switchMap(categoriesRequest, (Function) new Function<HashMap, LiveData>() {
        @Override
        public LiveData apply(HashMap map) {
            return Transformations.map(fetchCategoriesLive(map), new Function<CommentItem, CommentItem>() {
                @Override
                public CommentItem apply(CommentItem item) {
                    return item;
                }
            });
        }
    });
    // Fed by loadComments through commentsRequest. The reply comes from fetchCommentsLive as a
    // CardItem.
    protected final LiveData liveComments = Transformations.switchMap(commentsRequest, (Function) new Function<HashMap, LiveData>() {
        @Override
        public LiveData apply(HashMap map) {
            return Transformations.map(fetchCommentsLive(map), new Function<CardItem, CardItem>() {
                @Override
                public CardItem apply(CardItem item) {
                    return item;
                }
            });
        }
    });
    // Fed by loadHistory through historyRequest. The reply comes from fetchHistoryLive as a
    // ShareItem.
    protected final LiveData liveHistory = Transformations.switchMap(historyRequest, (Function) new Function<HashMap, LiveData>() {
        @Override
        public LiveData apply(HashMap map) {
            return Transformations.map(fetchHistoryLive(map), new Function<ShareItem, ShareItem>() {
                @Override
                public ShareItem apply(ShareItem item) {
                    return item;
                }
            });
        }
    });
    // Fed by postComment through commentRequest; the reply comes from fetchCommentCountLive, which
    // runs a CommentTask, as a CountItem rather than as a comment list.
    protected final LiveData liveCommentPost = Transformations.switchMap(commentRequest, (Function) new Function<HashMap, LiveData>() {
        @Override
        public LiveData apply(HashMap map) {
            return Transformations.map(fetchCommentCountLive(map), new Function<CountItem, CountItem>() {
                @Override
                public CountItem apply(CountItem item) {
                    return item;
                }
            });
        }
    });
    // Fed by deleteComment through commentRemoveRequest; fetchCommentRemoveLive runs a
    // DeleteCommentTask and replies with a CardItem, the same type liveComments carries.
    protected final LiveData liveCommentRemove = Transformations.switchMap(commentRemoveRequest, (Function) new Function<HashMap, LiveData>() {
        @Override
        public LiveData apply(HashMap map) {
            return Transformations.map(fetchCommentRemoveLive(map), new Function<CardItem, CardItem>() {
                @Override
                public CardItem apply(CardItem item) {
                    return item;
                }
            });
        }
    });
    // Fed by searchDestinations through searchRequest; fetchSearchLive runs a LikeStatusTask and
    // replies with a ReviewItem.
    protected final LiveData liveSearchDestinations = Transformations.switchMap(searchRequest, (Function) new Function<HashMap, LiveData>() {
        @Override
        public LiveData apply(HashMap map) {
            return Transformations.map(fetchSearchLive(map), new Function<ReviewItem, ReviewItem>() {
                @Override
                public ReviewItem apply(ReviewItem item) {
                    return item;
                }
            });
        }
    });
    // Fed by addDestinationsWithType through addDestinationRequest; fetchDestinationLive runs a
    // DestinationTask and replies with a SaveStatusResponse.
    protected final LiveData liveAddDestination = Transformations.switchMap(addDestinationRequest, (Function) new Function<HashMap, LiveData>() {
        @Override
        public LiveData apply(HashMap map) {
            return Transformations.map(fetchDestinationLive(map), new Function<SaveStatusResponse, SaveStatusResponse>() {
                @Override
                public SaveStatusResponse apply(SaveStatusResponse item) {
                    return item;
                }
            });
        }
    });
    // Fed by loadOffsetDestinations through offsetRequest; fetchCountLive runs a CountTask and
    // replies with a ReviewItem, the same type the search and academy destination streams carry.
    protected final LiveData liveOffsetDestinations = Transformations.switchMap(offsetRequest, (Function) new Function<HashMap, LiveData>() {
        @Override
        public LiveData apply(HashMap map) {
            return Transformations.map(fetchCountLive(map), new Function<ReviewItem, ReviewItem>() {
                @Override
                public ReviewItem apply(ReviewItem item) {
                    return item;
                }
            });
        }
    });
    // Fed by loadAcademyDestinations through academyRequest; fetchLikeLive runs a LikeTask and
    // replies with a ReviewItem.
    protected final LiveData liveAcademyDestinations = Transformations.switchMap(academyRequest, (Function) new Function<HashMap, LiveData>() {
        @Override
        public LiveData apply(HashMap map) {
            return Transformations.map(fetchLikeLive(map), new Function<ReviewItem, ReviewItem>() {
                @Override
                public ReviewItem apply(ReviewItem item) {
                    return item;
                }
            });
        }
    });
    // Fed by addToDestinations through destinationsRequest; fetchAttachmentLive runs a
    // ShareToDestinationsTask and replies with a SaveStatusResponse, the same type as
    // liveAddDestination.
    protected final LiveData liveAddToDestinations = Transformations.switchMap(destinationsRequest, (Function) new Function<HashMap, LiveData>() {
        @Override
        public LiveData apply(HashMap map) {
            return Transformations.map(fetchAttachmentLive(map), new Function<SaveStatusResponse, SaveStatusResponse>() {
                @Override
                public SaveStatusResponse apply(SaveStatusResponse item) {
                    return item;
                }
            });
        }
    });
    // Fed by postRate through rateRequest. The reply comes from fetchRatingLive, which runs a
    // RatingTask, as a RatingResult.
    protected final LiveData<RatingResult> liveRating = Transformations.switchMap(rateRequest, (Function) new Function<HashMap, LiveData>() {
        @Override
        public LiveData apply(HashMap map) {
            return Transformations.map(fetchRatingLive(map), new Function<RatingResult, RatingResult>() {
                @Override
                public RatingResult apply(RatingResult item) {
                    return item;
                }
            });
        }
    });
    // Fed by setFavoriteForAcademy through favoriteRequest. The reply comes from fetchFavoriteLive,
    // which runs a RatingTask2, as a FavouriteResult.
    protected final LiveData<FavouriteResult> liveFavorite = Transformations.switchMap(favoriteRequest, (Function) new Function<HashMap, LiveData>() {
        @Override
        public LiveData apply(HashMap map) {
            return Transformations.map(fetchFavoriteLive(map), new Function<FavouriteResult, FavouriteResult>() {
                @Override
                public FavouriteResult apply(FavouriteResult item) {
                    return item;
                }
            });
        }
    });
    // Fed by postUrl through urlRequest. The reply comes from fetchUrlLive, which runs a
    // ShareTask, as an AttachmentItem.
    protected final LiveData liveUrl = Transformations.switchMap(urlRequest, (Function) new Function<HashMap, LiveData>() {
        @Override
        public LiveData apply(HashMap map) {
            return Transformations.map(fetchUrlLive(map), new Function<AttachmentItem, AttachmentItem>() {
                @Override
                public AttachmentItem apply(AttachmentItem item) {
                    return item;
                }
            });
        }
    });
    // Read by loadCategories, loadComments, loadItem, loadHistory, postComment, postRate, postUrl,
    // deleteComment and setFavoriteForAcademy when they build their map, so until setElementId
    // runs they send "0".
    private int elementId;
    // Only stored and returned through getUrl and setUrl; postUrl sends its own argument, not this
    // field.
    private String url;
    // The four enabled flags start false and are only stored and returned; no request built in
    // this class reads them.
    private boolean commentEnabled;
    private boolean rateEnabled;
    private boolean shareEnabled;
    private boolean favoriteEnabled;


    // The triggers and live fields are all built during field initialization, before this
    // constructor body runs and before any observer exists.
    public ContentCardViewModel(Application application) {
        super(application);
    }

    // Starts a CountTask with the offset map and returns the holder right away; the holder stays
    // empty until the task's callback sets a value.
    private LiveData fetchCountLive(HashMap params) {
        final MutableLiveData result = new MutableLiveData();
        CountTask task = new CountTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                ReviewItem itemwrapper = ReviewItem.parseJson(object);
                // MutableLiveData.setValue throws when called off the main thread, so these
                // callbacks must be delivered there.
                result.setValue(itemwrapper);
            }

            @Override
            public void onError(String error) {
                // The error string is dropped; observers get a new disabled ReviewItem with id
                // -1000 and the fixed failure name instead.
                ReviewItem itemwrapper = new ReviewItem();
                itemwrapper.setEnabled(false);
                itemwrapper.setId(-1000);
                itemwrapper.setName("Communication with server failed");
                result.setValue(itemwrapper);
            }

            @Override
            public void onStart() {
                // Observers receive an enabled ReviewItem with no parsed data before the reply
                // replaces it.
                ReviewItem itemwrapper = new ReviewItem();
                itemwrapper.setEnabled(true);
                result.setValue(itemwrapper);
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
        return result;
    }

    // Runs a DetailTask with the element_id and count map from loadComments; the whole reply
    // object goes to CardItem.parseJson with no try block, so an exception from that parse is not
    // turned into a failure item in this method.
    private LiveData fetchCommentsLive(HashMap params) {
        final MutableLiveData result = new MutableLiveData();
        DetailTask task = new DetailTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                CardItem itemwrapper = CardItem.parseJson(object);
                result.setValue(itemwrapper);
            }

            @Override
            public void onError(String error) {
                CardItem itemwrapper = new CardItem();
                itemwrapper.setEnabled(false);
                itemwrapper.setId(-1000);
                itemwrapper.setName("Communication with server failed");
                result.setValue(itemwrapper);
            }

            @Override
            public void onStart() {
                // The placeholder CardItem carries no comments; observers see it before the
                // DetailTask reply arrives.
                CardItem itemwrapper = new CardItem();
                itemwrapper.setEnabled(true);
                result.setValue(itemwrapper);
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
        return result;
    }

    // Each call creates its own holder and OffsetTask, so two category loads never share a result
    // object; the map holds only element_id.
    private LiveData fetchCategoriesLive(HashMap params) {
        final MutableLiveData result = new MutableLiveData();
        OffsetTask task = new OffsetTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                CommentItem itemwrapper = CommentItem.parseJson(object);
                result.setValue(itemwrapper);
            }

            @Override
            public void onError(String error) {
                CommentItem itemwrapper = new CommentItem();
                itemwrapper.setEnabled(false);
                itemwrapper.setId(-1000);
                itemwrapper.setName("Communication with server failed");
                result.setValue(itemwrapper);
            }

            @Override
            public void onStart() {
                CommentItem itemwrapper = new CommentItem();
                itemwrapper.setEnabled(true);
                result.setValue(itemwrapper);
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
        return result;
    }

    // Runs a LikeStatusTask with the search map; a newer search replaces the holder that
    // liveSearchDestinations follows, so only the latest search's placeholder, result or failure
    // item is forwarded.
    private LiveData fetchSearchLive(HashMap params) {
        final MutableLiveData result = new MutableLiveData();
        LikeStatusTask task = new LikeStatusTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                ReviewItem itemwrapper = ReviewItem.parseJson(object);
                result.setValue(itemwrapper);
            }

            @Override
            public void onError(String error) {
                ReviewItem itemwrapper = new ReviewItem();
                itemwrapper.setEnabled(false);
                itemwrapper.setId(-1000);
                itemwrapper.setName("Communication with server failed");
                result.setValue(itemwrapper);
            }

            @Override
            public void onStart() {
                ReviewItem itemwrapper = new ReviewItem();
                itemwrapper.setEnabled(true);
                result.setValue(itemwrapper);
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
        return result;
    }

    // Runs a ShareToDestinationsTask with the map from addToDestinations, whose values are a Long,
    // an Integer and the caller's list rather than strings.
    private LiveData fetchAttachmentLive(HashMap params) {
        final MutableLiveData result = new MutableLiveData();
        ShareToDestinationsTask task = new ShareToDestinationsTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                SaveStatusResponse itemwrapper = SaveStatusResponse.parseJson(object);
                result.setValue(itemwrapper);
            }

            @Override
            public void onError(String error) {
                // Success and failure share the SaveStatusResponse type; a failure is the disabled
                // instance with id -1000.
                SaveStatusResponse itemwrapper = new SaveStatusResponse();
                itemwrapper.setEnabled(false);
                itemwrapper.setId(-1000);
                itemwrapper.setName("Communication with server failed");
                result.setValue(itemwrapper);
            }

            @Override
            public void onStart() {
                SaveStatusResponse itemwrapper = new SaveStatusResponse();
                itemwrapper.setEnabled(true);
                result.setValue(itemwrapper);
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
        return result;
    }

    // This is the one fetch method that pulls a nested array out of the reply and catches parse
    // exceptions itself; the other fetch methods hand the whole object to a static parseJson.
    private LiveData fetchItemLive(HashMap params) {
        final MutableLiveData result = new MutableLiveData();
        ItemTask task = new ItemTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {

                try {
                    JSONArray jsonItems = object.getJSONArray("items");
                    // Only the first entry of "items" is parsed. A missing key, a value that is
                    // not an array, or an empty array throws here; the exception is logged and
                    // result gets the same failure item that onError delivers.
                    ContentItem itemwrapper = ContentParser.parseItem(jsonItems.getJSONObject(0));
                    result.setValue(itemwrapper);
                } catch (Exception e) {
                    AppUtils.logException(e);
                    ContentItem failed = new ContentItem();
                    failed.setEnabled(false);
                    failed.setId(-1000);
                    failed.setName("Communication with server failed");
                    result.setValue(failed);
                }
            }

            @Override
            public void onError(String error) {
                // Same failure shape as the catch block above, so liveItem observers handle a
                // transport error and an unreadable reply alike.
                ContentItem itemwrapper = new ContentItem();
                itemwrapper.setEnabled(false);
                itemwrapper.setId(-1000);
                itemwrapper.setName("Communication with server failed");
                result.setValue(itemwrapper);
            }

            @Override
            public void onStart() {
                // A fresh ContentItem with only enabled set to true marks the start; it holds no
                // parsed fields.
                ContentItem itemwrapper = new ContentItem();
                itemwrapper.setEnabled(true);
                result.setValue(itemwrapper);
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
        return result;
    }

    // Runs a DestinationTask with the map from addDestinationsWithType, which adds additionType to
    // the keys addToDestinations sends.
    private LiveData fetchDestinationLive(HashMap params) {
        final MutableLiveData result = new MutableLiveData();
        DestinationTask task = new DestinationTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                SaveStatusResponse itemwrapper = SaveStatusResponse.parseJson(object);
                result.setValue(itemwrapper);
            }

            @Override
            public void onError(String error) {
                SaveStatusResponse itemwrapper = new SaveStatusResponse();
                itemwrapper.setEnabled(false);
                itemwrapper.setId(-1000);
                itemwrapper.setName("Communication with server failed");
                result.setValue(itemwrapper);
            }

            @Override
            public void onStart() {
                SaveStatusResponse itemwrapper = new SaveStatusResponse();
                itemwrapper.setEnabled(true);
                result.setValue(itemwrapper);
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
        return result;
    }

    // Runs a LikeTask with the offset, destinationType and academy_id map; its placeholder, reply
    // and failure all reach liveAcademyDestinations as ReviewItem.
    private LiveData fetchLikeLive(HashMap params) {
        final MutableLiveData result = new MutableLiveData();
        LikeTask task = new LikeTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                ReviewItem itemwrapper = ReviewItem.parseJson(object);
                result.setValue(itemwrapper);
            }

            @Override
            public void onError(String error) {
                ReviewItem itemwrapper = new ReviewItem();
                itemwrapper.setEnabled(false);
                itemwrapper.setId(-1000);
                itemwrapper.setName("Communication with server failed");
                result.setValue(itemwrapper);
            }

            @Override
            public void onStart() {
                ReviewItem itemwrapper = new ReviewItem();
                itemwrapper.setEnabled(true);
                result.setValue(itemwrapper);
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
        return result;
    }

    // Runs a HistoryTask with the element_id map from loadHistory and parses the whole reply with
    // ShareItem.parseJson.
    private LiveData fetchHistoryLive(HashMap params) {
        final MutableLiveData result = new MutableLiveData();
        HistoryTask task = new HistoryTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                ShareItem itemwrapper = ShareItem.parseJson(object);
                result.setValue(itemwrapper);
            }

            @Override
            public void onError(String error) {
                // A disabled ShareItem with id -1000 stands in for any error; the error string
                // passed in is not kept.
                ShareItem itemwrapper = new ShareItem();
                itemwrapper.setEnabled(false);
                itemwrapper.setId(-1000);
                itemwrapper.setName("Communication with server failed");
                result.setValue(itemwrapper);
            }

            @Override
            public void onStart() {
                ShareItem itemwrapper = new ShareItem();
                itemwrapper.setEnabled(true);
                result.setValue(itemwrapper);
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
        return result;
    }

    // Runs a ShareTask with the element_id and url map from postUrl and parses the reply as an
    // AttachmentItem.
    private LiveData fetchUrlLive(HashMap params) {
        final MutableLiveData result = new MutableLiveData();
        ShareTask task = new ShareTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                AttachmentItem itemwrapper = AttachmentItem.parseJson(object);
                result.setValue(itemwrapper);
            }

            @Override
            public void onError(String error) {
                AttachmentItem itemwrapper = new AttachmentItem();
                itemwrapper.setEnabled(false);
                itemwrapper.setId(-1000);
                itemwrapper.setName("Communication with server failed");
                result.setValue(itemwrapper);
            }

            @Override
            public void onStart() {
                AttachmentItem itemwrapper = new AttachmentItem();
                itemwrapper.setEnabled(true);
                result.setValue(itemwrapper);
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
        return result;
    }

    // Runs a CommentTask with the element_id and comment map; the reply is parsed as a CountItem,
    // so liveCommentPost observers get a count-shaped object back after posting.
    private LiveData fetchCommentCountLive(HashMap params) {
        final MutableLiveData result = new MutableLiveData();
        CommentTask task = new CommentTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                CountItem itemwrapper = CountItem.parseJson(object);
                result.setValue(itemwrapper);
            }

            @Override
            public void onError(String error) {
                CountItem itemwrapper = new CountItem();
                itemwrapper.setEnabled(false);
                itemwrapper.setId(-1000);
                itemwrapper.setName("Communication with server failed");
                result.setValue(itemwrapper);
            }

            @Override
            public void onStart() {
                CountItem itemwrapper = new CountItem();
                itemwrapper.setEnabled(true);
                result.setValue(itemwrapper);
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
        return result;
    }

    // Runs a DeleteCommentTask with the comment_id and element_id map; the reply is parsed with
    // CardItem.parseJson, the same parser fetchCommentsLive uses.
    private LiveData fetchCommentRemoveLive(HashMap params) {
        final MutableLiveData result = new MutableLiveData();
        DeleteCommentTask task = new DeleteCommentTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                CardItem itemwrapper = CardItem.parseJson(object);
                result.setValue(itemwrapper);
            }

            @Override
            public void onError(String error) {
                CardItem itemwrapper = new CardItem();
                itemwrapper.setEnabled(false);
                itemwrapper.setId(-1000);
                itemwrapper.setName("Communication with server failed");
                result.setValue(itemwrapper);
            }

            @Override
            public void onStart() {
                CardItem itemwrapper = new CardItem();
                itemwrapper.setEnabled(true);
                result.setValue(itemwrapper);
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
        return result;
    }

    // Runs a RatingTask2 with the favorite map from setFavoriteForAcademy and parses the reply as
    // a FavouriteResult.
    private LiveData fetchFavoriteLive(HashMap params) {
        final MutableLiveData result = new MutableLiveData();
        RatingTask2 task = new RatingTask2(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                FavouriteResult itemwrapper = FavouriteResult.parseJson(object);
                result.setValue(itemwrapper);
            }

            @Override
            public void onError(String error) {
                // The error string is not stored in the FavouriteResult; the disabled instance
                // with id -1000 and the fixed name is all observers get.
                FavouriteResult itemwrapper = new FavouriteResult();
                itemwrapper.setEnabled(false);
                itemwrapper.setId(-1000);
                itemwrapper.setName("Communication with server failed");
                result.setValue(itemwrapper);
            }

            @Override
            public void onStart() {
                FavouriteResult itemwrapper = new FavouriteResult();
                itemwrapper.setEnabled(true);
                result.setValue(itemwrapper);
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
        return result;
    }

    // Runs a RatingTask with the element_id and rate map from postRate and parses the reply as a
    // RatingResult.
    private LiveData fetchRatingLive(HashMap params) {
        final MutableLiveData result = new MutableLiveData();
        RatingTask task = new RatingTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                RatingResult itemwrapper = RatingResult.parseJson(object);
                result.setValue(itemwrapper);
            }

            @Override
            public void onError(String error) {
                RatingResult itemwrapper = new RatingResult();
                itemwrapper.setEnabled(false);
                itemwrapper.setId(-1000);
                itemwrapper.setName("Communication with server failed");
                result.setValue(itemwrapper);
            }

            @Override
            public void onStart() {
                RatingResult itemwrapper = new RatingResult();
                itemwrapper.setEnabled(true);
                result.setValue(itemwrapper);
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
        return result;
    }

    public String getUrl() {
        return url;
    }

    // Sends offset and destinationType without any element id; destinationType goes in as given,
    // null included, since HashMap accepts null values.
    public void loadOffsetDestinations(int offset, String destinationType) {
        HashMap hm = new HashMap();
        hm.put("offset", String.valueOf(offset));
        hm.put("destinationType", destinationType);
        offsetRequest.postValue(hm);
    }

    // Sends only the current element id, so loading categories for another card needs setElementId
    // first.
    public void loadCategories() {
        HashMap hm = new HashMap();
        hm.put("element_id", String.valueOf(elementId));
        categoriesRequest.postValue(hm);
    }

    // academyId is turned into its decimal string, so 42L is sent as "42" under academy_id.
    public void loadAcademyDestinations(int offset, String destinationType, long academyId) {
        HashMap hm = new HashMap();
        hm.put("offset", String.valueOf(offset));
        hm.put("destinationType", destinationType);
        hm.put("academy_id", String.valueOf(academyId));
        academyRequest.postValue(hm);
    }

    // count is sent as a string next to the element id, so loadComments(20) on element 7 posts
    // element_id "7" and count "20".
    public void loadComments(int count) {
        HashMap hm = new HashMap();
        hm.put("element_id", String.valueOf(elementId));
        hm.put("count", String.valueOf(count));
        commentsRequest.postValue(hm);
    }

    // The search text is stored unchanged while offset and destinationAcademy become decimal
    // strings; the academy key here is destinationAcademy, not the academy_id that
    // loadAcademyDestinations uses.
    public void searchDestinations(String search, int offset, String destinationType, long destinationAcademy) {
        HashMap hm = new HashMap();
        hm.put("search", search);
        hm.put("offset", String.valueOf(offset));
        hm.put("destinationType", destinationType);
        hm.put("destinationAcademy", String.valueOf(destinationAcademy));
        searchRequest.postValue(hm);
    }

    // Starts the card load behind liveItem; with elementId still at its default the map carries
    // element_id "0".
    public void loadItem() {
        HashMap hm = new HashMap();
        hm.put("element_id", String.valueOf(elementId));
        itemRequest.postValue(hm);
    }

    // Sends only the current element id; the reply reaches liveHistory as a ShareItem.
    public void loadHistory() {
        HashMap hm = new HashMap();
        hm.put("element_id", String.valueOf(elementId));
        historyRequest.postValue(hm);
    }

    public int getElementId() {
        return elementId;
    }

    public boolean getRateEnabled() {
        return rateEnabled;
    }

    public boolean getCommentEnabled() {
        return commentEnabled;
    }

    public boolean getFavoriteEnabled() {
        return favoriteEnabled;
    }

    public boolean getShareEnabled() {
        return shareEnabled;
    }

    // The comment text goes in unchanged under comment, so a null argument is stored as a null
    // value.
    public void postComment(String c) {
        HashMap hm = new HashMap();
        hm.put("element_id", String.valueOf(elementId));
        hm.put("comment", c);
        commentRequest.postValue(hm);
    }

    // r is sent as its decimal string, so postRate(4) posts rate "4"; no range is checked here.
    public void postRate(int r) {
        HashMap hm = new HashMap();
        hm.put("element_id", String.valueOf(elementId));
        hm.put("rate", String.valueOf(r));
        rateRequest.postValue(hm);
    }

    public void setRateEnabled(boolean b) {
        rateEnabled = b;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // Only maps built after this call carry the new id; requests already posted keep the id they
    // were built with.
    public void setElementId(int element_id) {
        elementId = element_id;
    }

    public void setCommentEnabled(boolean b) {
        commentEnabled = b;
    }

    public void setFavoriteEnabled(boolean b) {
        favoriteEnabled = b;
    }

    public void setShareEnabled(boolean b) {
        shareEnabled = b;
    }

    // Unlike the builders that send strings, this one keeps values typed: academy_id is boxed to
    // Long, element_id to Integer, and the map holds the caller's list itself, not a copy.
    // element_id comes from the argument, not the stored field.
    public void addToDestinations(long academy_id, ArrayList destinations, int element_id) {
        HashMap hm = new HashMap();
        hm.put("academy_id", academy_id);
        hm.put("element_id", element_id);
        hm.put("destinations", destinations);
        destinationsRequest.postValue(hm);
    }

    // Same typed map as addToDestinations plus additionType, filled from destinationType; the key
    // differs from the destinationType key that the load and search builders use.
    public void addDestinationsWithType(long academy_id, ArrayList destinations, String destinationType, int element_id) {
        HashMap hm = new HashMap();
        hm.put("academy_id", academy_id);
        hm.put("element_id", element_id);
        hm.put("destinations", destinations);
        hm.put("additionType", destinationType);
        addDestinationRequest.postValue(hm);
    }

    // u is sent as the url value; the url field set by setUrl is neither read nor changed.
    public void postUrl(String u) {
        HashMap hm = new HashMap();
        hm.put("element_id", String.valueOf(elementId));
        hm.put("url", u);
        urlRequest.postValue(hm);
    }

    // Sends both the comment id and the current element id as decimal strings; the reply arrives
    // on liveCommentRemove.
    public void deleteComment(int commentId) {
        HashMap hm = new HashMap();
        hm.put("comment_id", String.valueOf(commentId));
        hm.put("element_id", String.valueOf(elementId));
        commentRemoveRequest.postValue(hm);
    }

    // f becomes "true" or "false" through String.valueOf; academy_id comes from the argument while
    // element_id comes from the stored field.
    public void setFavoriteForAcademy(long academy_id, boolean f) {
        HashMap hm = new HashMap();
        hm.put("academy_id", String.valueOf(academy_id));
        hm.put("element_id", String.valueOf(elementId));
        hm.put("favorite", String.valueOf(f));
        favoriteRequest.postValue(hm);
    }
}
