/*
 * Screen for creating or editing a course. onCreate reads the create flag and course id, then
 * starts CourseInfoFetchTask. onCourseInfoLoaded places the info form, and on wide layouts the
 * category picker beside it. Fragments report each field back through the setter callbacks, which
 * only store the value in this activity. On a narrow layout the submit button first moves to the
 * category picker and then saves; saveCourse turns the stored fields into JSON for
 * CourseCreateTask or CourseEditTask, whose callbacks broadcast the change and either open the new
 * course card or close the screen.
 */
package core.pelviria.course_card;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import miraro.pelviria.R;
import filters.LectureFilter;

import categories.CategoryList.CategoryItem;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.PelviriaActivity;
import core.schoox.course_card.Activity_CourseCard;

import shared.CourseEditResponse;
import shared.CourseCardListener;
import shared.CourseInfo;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EditCourse extends PelviriaActivity implements CourseCardListener,
        CategoryFragment.Listener,
        InfoFragment.Listener
{

   /**
    * Starts enabled. In a single pane it resets the button to its add step, disables itself and
    * dispatches back again, so the next handler pops the category picker pushed by
    * showCategoryPicker. On the info form with nothing stacked, that second dispatch ends the
    * activity. showCategoryPicker enables it again.
    */
   private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true)
   {
      @Override public void handleOnBackPressed()
      {
         AppUtils.logMessage("backpressed");
         if (twoPane)
         {
            finish();
         }
         else
         {
            submitButton.setText(AppUtils.translate("Add to Category"));
            submitButton.setTag("add");
            setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();
         }
      }
   };

   @Override public void onRequestStarted()
   {
      // runOnUiThread lets this be called from any thread, since the button may only be changed on
      // the main thread.
      runOnUiThread(new Runnable()
      {
         @Override public void run()
         {
            disableSubmit();
         }
      });
   }

   /**
    * True when the layout has a detail_container. Info and categories then show side by side, and
    * submit saves directly.
    */
   private boolean twoPane;
   private boolean creating;
   private Button submitButton;
   private String title;
   private String description;
   private CategoryItem category;
   private CategoryItem academyCategory;
   private Integer licence;
   private Integer licence2;
   private Integer complianceCourse;
   private Integer courseRating;
   private Integer courseDiscussions;
   private Integer copyright;
   private String language;
   private Integer expirationMonths;
   private String licenceLink;
   private Activity_EditCourse activity;
   private Application_Pelviria application;
   /**
    * The running info fetch. It is set to null only when onSaveInstanceState cancels it, which
    * makes onResume fetch again.
    */
   private AsyncTask loadTask;
   private String level;
   private int courseId;
   private ProgressBar progressBar;

   @Override protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_edit_course);
      getOnBackPressedDispatcher().addCallback(this, backCallback);
      // A fresh launch reads the intent, defaulting to create mode with course id 0. A recreation
      // restores the values saved in onSaveInstanceState.
      if (savedInstanceState == null)
      {
         creating = getIntent().getBooleanExtra("isCreate", true);
         courseId = getIntent().getIntExtra("courseId", 0);
      }
      else
      {
         creating = savedInstanceState.getBoolean("isCreate");
         courseId = savedInstanceState.getInt("courseId");
      }
      progressBar = (ProgressBar) findViewById(R.id.progress_bar);
      // The progress bar stays visible until onCourseInfoLoaded hides it, on success or failure.
      showProgress();
      activity = this;
      application = (Application_Pelviria) getApplication();
      if (creating)
      {
         setToolbarTitle(AppUtils.translate("Create Course"));
      }
      else
      {
         setToolbarTitle(AppUtils.translate("Edit Course"));
      }

      setupToolbarNavigation();
      if (findViewById(R.id.detail_container) != null)
      {
         // The detail container exists only in the two-pane layout.
         twoPane = true;
      }
      submitButton = (Button) findViewById(R.id.submit_button);

      if (findViewById(R.id.detail_container) != null)
      {
         twoPane = true;
         if (creating)
         {
            submitButton.setText(AppUtils.translate("Create Course"));
         }
         else
         {
            submitButton.setText(AppUtils.translate("Save Course"));
         }
         // The button tag drives the click handler: "save" calls saveCourse, while "add" first
         // shows the category picker.
         submitButton.setTag("save");
      }
      else
      {
         submitButton.setTag("add");
      }

      // Create mode asks for the academy's create info, and edit mode asks for the course's
      // current values. For example, courseId 42 sends action get_course_editing_info with
      // courseId=42.
      loadTask = new CourseInfoFetchTask(this).execute(AppUtils.baseUrl + "mobile/course_edit.php",
              creating ? "?action=get_create_course_info&acadId=" + application.getAcademy().getId() :
                      "?action=get_course_editing_info&courseId=" + courseId);
   }

   @Override public void setLevel(String level)
   {
      this.level = level;
   }

   @Override public void setAcademyCategory(CategoryItem category)
   {
      academyCategory = category;
   }

   @Override public void setCategory(boolean hasCompliance, CategoryItem category)
   {
      this.category = category;
   }

   @Override public void setExpirationMonths(Integer months)
   {
      expirationMonths = months;
   }

   @Override public void setLanguage(String language)
   {
      this.language = language;
   }

   @Override public void setCopyright(Integer copyright)
   {
      this.copyright = copyright;
   }

   @Override public void setLicence(Integer licence)
   {
      this.licence = licence;
   }

   @Override public void setLicence2(Integer licence2)
   {
      this.licence2 = licence2;
   }

   @Override public void setComplianceCourse(Integer value)
   {
      this.complianceCourse = value;
   }

   @Override public void setCourseRating(Integer value)
   {
      this.courseRating = value;
   }

   @Override public void setCourseDiscussions(Integer courseDiscussions)
   {
      this.courseDiscussions = courseDiscussions;
   }

   @Override public void setCourseTitle(String title)
   {
      this.title = title;
   }

   @Override public void setDescription(String description)
   {
      this.description = description;
   }

   @Override public void setLicenceLink(String licenceLink)
   {
      this.licenceLink = licenceLink;
   }

   @Override public void onCourseInfoLoaded(final CourseInfo info)
   {
      if (info != null)
      {
         // Until this runs with non-null info, submit has no click listener and does nothing.
         // commitNow places the fragments at once, so the "info" tag lookups in the validation
         // paths find the form.
         this.submitButton.setOnClickListener(new View.OnClickListener()
         {
            @Override public void onClick(View v)
            {
               if (v.getTag().equals("add"))
               {
                  showCategoryPicker(v,info);
               }
               else
               {
                  saveCourse();
               }
            }
         });
         // In two panes the category picker fills the detail container now. In one pane it appears
         // later, through showCategoryPicker.
         if (twoPane)
         {
            CategoryFragment categoryFragment = CategoryFragment.newInstance(creating, info.getCategories(), info.getAcademyCategories(), activity);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.detail_container, categoryFragment, "categories");
            transaction.commitNow();
         }

         InfoFragment infoFragment = InfoFragment.newInstance(creating,courseId, info,activity,activity);
         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
         transaction.replace(R.id.main_container, infoFragment, "info");
         transaction.commitNow();
         hideProgress();
      }
      else
      {
         AppUtils.showErrorMessage(activity);
         hideProgress();
      }
   }

   @Override public void onEnrollStarted()
   {

   }

   @Override public void onCourseCreated(CourseEditResponse course)
   {
      // A created course is loaded again from the course card endpoint so that onCourseLoaded gets
      // a full item, and the academy is flagged for refresh. A null response re-enables submit so
      // the user can retry.
      if(course != null)
      {
         application.getAcademy().setNeedsRefresh(true);
         new CourseLoadTask(course.getId(), activity, true).execute(AppUtils.baseUrl + "mobile/course_card.php?version=2&action=get_course_card&courseId=" + course.getId() + "&acadId=" + Application_Pelviria.getInstance().getAcademy().getId());
      }
      else
      {
         AppUtils.showErrorMessage(activity);
         enableSubmit();
      }
   }

   @Override public void onCourseEdited(CourseEditResponse course)
   {
      if(course != null)
      {
         // Sends two local broadcasts. The first carries the whole response for screens that show
         // this course; the second carries the id, title and both category ids and names for
         // course lists.
         Intent updateCourse = new Intent("update-course");
         updateCourse.putExtra("course", course);
         LocalBroadcastManager.getInstance(this).sendBroadcast(updateCourse);

         Intent updatePlanner = new Intent("update-course-list");
         updatePlanner.putExtra("courseId",course.getId());
         updatePlanner.putExtra("courseTitle",course.getTitle());
         updatePlanner.putExtra("academyCategoryId",course.getAcademyCategoryId());
         updatePlanner.putExtra("academyCategoryName",course.getAcademyCategoryName());
         updatePlanner.putExtra("categoryId",course.getCategoryId());
         updatePlanner.putExtra("categoryName",course.getCategoryName());
         LocalBroadcastManager.getInstance(this).sendBroadcast(updatePlanner);

         finish();
         AppUtils.logMessage(course.toString());
      }
      else
      {
         AppUtils.showErrorMessage(activity);
         enableSubmit();
      }
   }

   @Override public void onIpInfoLoaded(JSONObject object)
   {

   }

   @Override public void onCourseLoaded(LectureFilter insertedItem, boolean isNewAddition)
   {
      // Announces the new course, opens its card and closes this screen. A null item re-enables
      // submit instead.
      if(insertedItem != null)
      {
         Intent updateCourse = new Intent("update-course-insert-new");
         updateCourse.putExtra("newCourse", insertedItem);

         AppUtils.logMessage(insertedItem.toString());
         LocalBroadcastManager.getInstance(this).sendBroadcast(updateCourse);

         Intent intent = new Intent(activity, Activity_CourseCard.class);
         Bundle bundle = new Bundle();
         bundle.putInt("courseId", insertedItem.getCourseId());
         bundle.putString("courseTitle", insertedItem.getTitle());
         bundle.putString("imageUrl", insertedItem.getImageUrl());
         bundle.putInt("progress", (int) insertedItem.getProgress());
         // Card mode: on-demand gives 4, otherwise open gives 1, otherwise 2. An item that is both
         // on-demand and open still gets 4.
         bundle.putInt("mode", insertedItem.isOnDemand() ? 4 : insertedItem.isOpen() ? 1 : 2);
         bundle.putString("coupon", insertedItem.getCoupon());
         intent.putExtras(bundle);
         startActivity(intent);

         finish();
      }
      else
      {
         AppUtils.showErrorMessage(activity);
         enableSubmit();
      }
   }

   @Override public void onTextFetched(String s)
   {

   }

   @Override public void onEnrollFinished(String status)
   {

   }

   @Override public void onCourseLoadFailed(String status)
   {

   }

   @Override public void onIpAccessChecked(String label)
   {

   }

   @Override public void onAddressAccessChecked(String hint)
   {

   }

   @Override public void onUrlFetched(String s)
   {

   }

   @Override public void onIpLookupStarted()
   {

   }

   public JSONObject buildCourseJson(Boolean create){
      JSONObject course = new JSONObject();
      try
      {
         course.put("title", this.title);
         course.put("description", this.description);
         JSONObject category = new JSONObject();
         category.put("id", Integer.parseInt(this.category.id));
         category.put("name", this.category.name);
         course.put("category", category);
         JSONObject academyCategory = new JSONObject();
         academyCategory.put("id", Integer.parseInt(this.academyCategory.id));
         academyCategory.put("name", this.academyCategory.name);
         course.put("academyCategory", academyCategory);
         course.put("level", this.level);
         course.put("academyId", application.getAcademy().getId());
         // Unset values fall back to defaults: complianceCourse 1, courseRating 1,
         // courseDiscussions 0.
         course.put("complianceCourse", this.complianceCourse == null ? 1 : this.complianceCourse);
         course.put("courseRating", this.courseRating != null ? this.courseRating : 1);
         course.put("courseDiscussions", this.courseDiscussions == null ?0 : this.courseDiscussions);
         course.put("copyright", this.copyright);
         if(this.copyright == 2)
         {
            course.put("licence", this.licence == null? 4 : this.licence);
            course.put("licence2", this.licence2);
         }
         course.put("language", this.language);
         course.put("expirationMonths", this.expirationMonths);
         // A null link is sent as an empty string, under the lowercase key licencelink.
         course.put("licencelink", this.licenceLink == null? "" : this.licenceLink);
         // Only edits carry the course id, so a create request has no id key.
         if(!create)
         {
            course.put("id", this.courseId);
         }
         return course;
      }
      catch (JSONException e)
      {
         // On JSONException the partly filled object is still returned, holding only the keys put
         // before the failure.
         e.printStackTrace();
      }
      return course;

   }

   /**
    * Validates the info form first. It then swaps the category picker into the main container on
    * the back stack and switches the button to save mode.
    */
   public void showCategoryPicker(View view, CourseInfo courseInfo)
   {
      // Titles need 3 to 255 characters. A 2-character title shows form error 1, and the button
      // stays in add mode.
      if (this.title == null || this.title.length() < 3 || this.title.length() > 255)
      {
         InfoFragment infoFragment = (InfoFragment) getSupportFragmentManager().findFragmentByTag("info");
         infoFragment.showError(1);
         return;
      }
      if (this.copyright == 2 && !Pattern.compile("^(https?|http)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]").matcher(licenceLink).matches())
      {
         InfoFragment infoFragment = (InfoFragment) getSupportFragmentManager().findFragmentByTag("info");
         infoFragment.showError(2);
         return;
      }
      if (this.creating)
      {
         submitButton.setText(AppUtils.translate("Create Course"));
      }
      else
      {
         submitButton.setText(AppUtils.translate("Save Course"));
      }
      CategoryFragment categoryFragment = CategoryFragment.newInstance(creating, courseInfo.getCategories(), courseInfo.getAcademyCategories(), activity);
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      // Adding to the back stack lets a back press return to the info form.
      transaction.addToBackStack("info");
      transaction.replace(R.id.main_container, categoryFragment, "categories");
      transaction.commit();
      view.setTag("save");
      backCallback.setEnabled(true);
   }

   public void disableSubmit()
   {
      submitButton.setEnabled(false);
   }

   public void enableSubmit()
   {
      submitButton.setEnabled(true);
   }

   public void saveCourse()
   {
      // In one pane the form was already checked by showCategoryPicker, so only two panes check it
      // here.
      if (twoPane)
      {
         //if two panel then info is visible at once
         if (this.title == null || this.title.length() < 3 || this.title.length() > 255)
         {
            InfoFragment infoFragment = (InfoFragment) getSupportFragmentManager().findFragmentByTag("info");
            infoFragment.showError(1);
            return;
         }
         if (this.copyright == 2 && !Pattern.compile("^(https?|http)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]").matcher(licenceLink).matches())
         {
            InfoFragment infoFragment = (InfoFragment) getSupportFragmentManager().findFragmentByTag("info");
            infoFragment.showError(2);
            return;
         }
      }
      // Saving requires a picked category. The academy category is not checked here, yet
      // buildCourseJson reads it.
      if(this.category == null)
      {
         AppUtils.showMessage(activity, AppUtils.translate("Select some category"));
         return;
      }
      // Submit is disabled before sending so that a second tap cannot start another request. The
      // error callbacks enable it again.
      disableSubmit();
      JSONObject message = buildCourseJson(creating);
      if (creating)
         new CourseCreateTask(Activity_EditCourse.this).execute(message.toString());
      else
         new CourseEditTask(Activity_EditCourse.this).execute(message.toString());
   }

   @Override public boolean onOptionsItemSelected(MenuItem item)
   {
      int id = item.getItemId();
      if (id == android.R.id.home)
      {
         finish();
      }
      return super.onOptionsItemSelected(item);
   }

   public void showProgress()
   {
      progressBar.setVisibility(View.VISIBLE);
   }

   public void hideProgress()
   {
      progressBar.setVisibility(View.GONE);
   }

   @Override protected void onResume()
   {
      super.onResume();
      // loadTask is null only after onSaveInstanceState cancelled a running fetch, so this
      // restarts it. If the fetch had already finished, cancel returns false, the reference stays,
      // and nothing is fetched again.
      if (loadTask == null)
      {
         loadTask = new CourseInfoFetchTask(this).execute(AppUtils.baseUrl + "mobile/course_edit.php",
                 creating ? "?action=get_create_course_info&acadId=" + application.getAcademy().getId() :
                         "?action=get_course_editing_info&courseId=" + courseId);
      }
   }

   @Override protected void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      outState.putBoolean("isCreate", creating);
      outState.putInt("courseId", courseId);
      // Cancelling the fetch here prevents its result from arriving while the state is saved;
      // onResume starts it again.
      if (loadTask != null && loadTask.cancel(true))
         loadTask = null;
   }


}
