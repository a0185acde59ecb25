/*
 * Plain data holder for one prompt record: diary text, exam score, advice and appraisal, all kept
 * as strings with getters and setters and no validation.
 */
package com.android.miaomiaojy.model;

public class PromptBean {
    private String diary;
    private String examScore;
    private String advice;
    private String appraise;

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public String getAppraise() {
        return appraise;
    }

    public void setAppraise(String appraise) {
        this.appraise = appraise;
    }


    public String getDiary() {
        return diary;
    }

    public void setDiary(String diary) {
        this.diary = diary;
    }

    /**
     * The exam score is a String, so any numeric parsing is left to callers.
     */
    public String getExamScore() {
        return examScore;
    }

    public void setExamScore(String examScore) {
        this.examScore = examScore;
    }
}
