/*
 * Shows a finished exam's per-question results, either as a list with a detail pane beside it or
 * as a list that opens a separate details screen. Questions, sections, title and the admin flag
 * come from the launching intent on first creation and from the saved state after recreation;
 * sections are then cut down to those that hold at least one question. Whether the layout has a
 * detail container decides the mode: the adapter is told, and selecting a question either swaps a
 * details fragment into that container or starts the details activity. Image and video taps from
 * the list open a viewer or a video fragment.
 */
package core.schoox.exams;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.image_viewer.Activity_ImageViewer;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.PelviriaActivity;

import java.util.ArrayList;

import common.Fragment_DoubleVideoView;
import miraro.pelviria.R;

import examdata.Question;
import examdata.QuestionResultDetailsFragment;
import examdata.Section;

import media.ImageItem;

public class Activity_QuestionResults extends PelviriaActivity implements QuestionResultsAdapter.Listener  {
	private RecyclerView questionList;
	private ArrayList<Question> questions;
	private ArrayList<Section> sections;

	private TextView headerText, messageText, scoreNote;

	private RelativeLayout contentLayout;
	private View detailDivider, noResultsView;
	private LinearLayout emptyStateLayout;

	private String title;
	private Application_Pelviria app;
	private boolean byAdmin = false;

	private View detailContainer;
	private int selectedPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_question_results);

		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			// Both values must have been put as Serializable extras; extras itself is used without
			// a null check, so the intent is expected to carry them.
			questions = (ArrayList<Question>) extras.getSerializable("exam");
			sections = (ArrayList<Section>) extras.getSerializable("sections");
			title = extras.getString("title");
			byAdmin = extras.getBoolean("byAdmin", false);
			selectedPosition = 0; // default for a fresh launch
		} else {
			questions = (ArrayList<Question>) savedInstanceState.getSerializable("exam");
			sections = (ArrayList<Section>) savedInstanceState.getSerializable("sections");
			title = savedInstanceState.getString("title");
			byAdmin = savedInstanceState.getBoolean("byAdmin", false);
			// Restoring the selection lets a recreated two-pane screen reopen the same question's
			// details instead of the first one.
			selectedPosition = savedInstanceState.getInt("selectedPosition");
		}
		// The restored list was already filtered before being saved, so filtering it again leaves
		// it unchanged.
		buildSections(sections);

		setToolbarTitle(title);

		initViews();

		// The last argument tells the adapter whether this layout is two-pane, which is decided
		// only by whether the detail container exists.
		questionList.setAdapter(new QuestionResultsAdapter(sections, questions, this, selectedPosition,  detailContainer != null));

		if (detailContainer != null) {
			if (byAdmin) {
				detailContainer.setVisibility(View.GONE);
				detailDivider.setVisibility(View.GONE);
				// Admin-completed attempts hide the detail pane, and -1 for both dimensions makes
				// the list fill the whole screen.
				contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
				contentLayout.requestLayout();
			} else {
				detailContainer.setVisibility(View.VISIBLE);
				detailDivider.setVisibility(View.VISIBLE);
				// With the detail pane shown, the list keeps a fixed 320 dp width and the pane
				// takes the rest.
				contentLayout.getLayoutParams().width = AppUtils.dpToPx(this, 320);
				contentLayout.requestLayout();
				if (questions != null && !questions.isEmpty()) {
					// Marks the row and loads its details straight away, so the pane is never
					// empty; after recreation with selectedPosition 3, question 3 is reopened.
					questions.get(selectedPosition).setSelected(true);
					onQuestionSelected(questions.get(selectedPosition), selectedPosition);
				}
			}
		}
	
	}

	// Keeps only the sections that contain at least one of the questions
	private void buildSections( ArrayList sectionsList) {
		// The field is replaced by a fresh list even on empty input, so later code never sees the
		// unfiltered list.
		sections = new ArrayList<>();
		if (sectionsList == null || sectionsList.isEmpty())
			return;
		for (int i = 0; i < sectionsList.size(); i++) {
			// Ensures each section is added at most once however many questions it holds; the
			// output keeps the order of the input sections.
			boolean firstQuestionOfSection = false;
			for (int j = 0; j < questions.size(); j++) {
				if (questions.get(j).getSectionId() == ((Section) sectionsList.get(i)).getId()) {
					if (firstQuestionOfSection == false) {
						firstQuestionOfSection = true;
						sections.add((Section) sectionsList.get(i));
					}
				}
			}
		}
	}

	private void initViews() {
		detailContainer = findViewById(R.id.question_details_container);
		detailDivider = findViewById(R.id.divider);
		contentLayout = findViewById(R.id.questions_layout);
		emptyStateLayout = findViewById(R.id.empty_state_layout);
		noResultsView = findViewById(R.id.empty_view);
		questionList = findViewById(R.id.questions_list);
		questionList.setLayoutManager(new LinearLayoutManager(this));
		scoreNote = findViewById(R.id.score_edited_text);
		messageText = findViewById(R.id.empty_message_text);
		headerText = findViewById(R.id.header_text);
		headerText.setText(AppUtils.translate("View Results and Feedback"));
		scoreNote.setText(AppUtils.translate("The final score has been edited by an Admin"));

		if (byAdmin) {
			messageText.setText(AppUtils.translate("The report is not available because this exam attempt has been marked as complete by an Admin"));
			// For an admin-completed attempt the edited-score note appears only when there are
			// questions to show.
			scoreNote.setVisibility(questions != null && !questions.isEmpty() ? View.VISIBLE : View.GONE);
		} else {
			messageText.setText(AppUtils.translate("This exam has no questions"));
			scoreNote.setVisibility(View.GONE);
		}

		boolean hasQuestions = questions != null && !questions.isEmpty();
		// INVISIBLE rather than GONE keeps the empty-state views taking their space in the layout.
		emptyStateLayout.setVisibility(hasQuestions ? View.INVISIBLE : View.VISIBLE);
		noResultsView.setVisibility(hasQuestions ? View.INVISIBLE : View.VISIBLE);
		questionList.setVisibility(hasQuestions ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable("exam", questions);
		savedInstanceState.putSerializable("sections", sections);
		savedInstanceState.putString("title", title);
		savedInstanceState.putBoolean("byAdmin", byAdmin);
		savedInstanceState.putInt("selectedPosition", selectedPosition);

	}

	@Override
	public void onQuestionSelected(Question question, int position) {
		// Stored so onSaveInstanceState can bring the selection back.
		selectedPosition = position;

		if (detailContainer != null) {
			// Two-pane layout: show the details next to the list
			app = (Application_Pelviria) getApplication();
			FragmentManager fm = getSupportFragmentManager();
			// The fragment gets the current academy's id from the application object along with
			// the filtered sections and the row position.
			QuestionResultDetailsFragment detailFragment = QuestionResultDetailsFragment.newInstance(app.getAcademy().getId(), sections, question, position);

			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.question_details_container, detailFragment, "questionResultDetails");
			// commitNow applies the replacement at once, so a quick second selection finds the
			// previous fragment already in place under the same tag.
			ft.commitNow();
		} else {
			// Single-pane layout: open the details activity
			Bundle b = new Bundle();
			b.putSerializable("question", question);
			b.putSerializable("sections", sections);
			b.putInt("position", position);
			// In single-pane mode the details screen gets the question, the filtered sections and
			// its position as extras.
			Intent i = new Intent(this, Activity_QuestionResultDetails.class);
			i.putExtras(b);
			startActivity(i);
		}
		AppUtils.log(question.toString());
	}

	@Override
	public void onMediaClick(String type, String url) {
		// Types other than "image" and "video" are ignored.
		switch (type) {
		case "image":
			openImage(url);
			break;
		case "video":
			openVideo(url);
			break;
		}
	}

	private void openImage(String imageUrl) {
		// An image is opened only when its URL parses; otherwise a generic error message is shown.
		if (AppUtils.parseUrl(imageUrl) != null)  {
			Intent intent = new Intent(this, Activity_ImageViewer.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("image", new ImageItem(imageUrl));
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			AppUtils.showErrorMessage(this);
		}
	}

	private void openVideo(String videoUrl) {
		// When the video URL does not parse, nothing is opened and no message is shown.
		if (AppUtils.parseUrl(videoUrl) != null)  {
	
			Fragment_DoubleVideoView videoFragment = Fragment_DoubleVideoView.newInstance(videoUrl, AppUtils.translate("Video"), true);
			showFragment(videoFragment);
		}
	}

}
