package cn.com.galnevan.ydpt.home.network.response;

/**
 * One security question.
 */
public class QuestionResponse {

    private String questionId;

    private String question;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
