/*
 * Pairs a question id with its answer strings, keeping the caller's array by reference.
 */
package com.draledor.mobile_and.models.onboarding;

public class Question {
    public Question(String questionID, String[] answers) {
        this.questionID = questionID;
        this.answers = answers;
    }

    public String questionID;
    public String[] answers;
}
