/*
 * Models one vignette section as a name, an index, a list of answer options shared by the section
 * and a list of questions, all built from server JSON by static parse methods. Section.parse reads
 * the top-level fields and hands each array element to Answer.parse or Question.parse; the nested
 * classes are plain holders, each with its own parse. VignetteAdapter later flattens a parsed
 * Section into display rows.
 */
package core.pelviria.vignettes;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.stream.BaseModel;

public class Section extends BaseModel {

    private String name;
    private int index;
    /**
     * Raw lists holding Section.Answer and Section.Question objects; each stays null when its key
     * is missing from the JSON.
     */
    private List answers;
    private List questions;

public Section(JSONObject jObject) {
    }

    public Section() {

    }

    /**
     * Returns null only for null input; otherwise it returns a Section, even when parsing stopped
     * partway.
     */
    public static Section parse(JSONObject jObject) {
        if (jObject == null) return null;
        Section section = new Section();

        try {
            section.setName(jObject.optString("name", ""));
            section.setIndex(jObject.optInt("index", 0));
            // has() only checks that the key exists; if the value is not an array, optJSONArray
            // gives null, length() throws, the catch logs it, and answers stays null.
            if (jObject.has("answers")) {
                JSONArray aArray = jObject.optJSONArray("answers");
                List<Section.Answer> answers = new ArrayList<>();
                // Element order is kept, so position i here becomes the order of the answer rows
                // in VignetteAdapter.
                for (int i = 0; i < aArray.length(); i++) {
                    Section.Answer answer = Section.Answer.parse(aArray.getJSONObject(i));
                    answers.add(answer);
                }
                section.setAnswers(answers);
            }
            if (jObject.has("questions")) {
                JSONArray qArray = jObject.optJSONArray("questions");
                List<Section.Question> questions = new ArrayList<>();
                for (int i = 0; i < qArray.length(); i++) {
                    Section.Question question = Section.Question.parse(qArray.getJSONObject(i));
                    questions.add(question);
                }
                section.setQuestions(questions);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return section;
    }

    public List getAnswers() {
        return answers;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public List getQuestions() {
        return questions;
    }

    public void setAnswers(List answers) {
        this.answers = answers;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
}

    public void setQuestions(List questions) {
        this.questions = questions;
    }

    public static class Answer extends BaseModel {
        private int id;
        private String name;

        /**
         * Missing keys fall back to id 0 and an empty name; null input yields null.
         */
        public static Answer parse(JSONObject jObject) {
            if (jObject == null) return null;
            Answer answer = new Answer();
            try {
                answer.setId(jObject.optInt("id", 0));
                answer.setName(jObject.optString("name", ""));
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            return answer;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class Question extends BaseModel {
        private int id;
        private String name;
        /**
         * The selected answer id. parse uses -1 when the key is absent, and VignetteAdapter passes
         * the value on as the question row's selectedAnswer.
         */
        private int answer;

        public static Question parse(JSONObject jObject) {
            if (jObject == null) return null;
            Question question = new Question();
            try {
                question.setId(jObject.optInt("id", 0));
                question.setName(jObject.optString("name", ""));
                question.setAnswer(jObject.optInt("answer", -1));
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            return question;
        }

        public int getAnswer() {
            return answer;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setAnswer(int answer) {
            this.answer = answer;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
