/*
 * One question with its answer. getFaqs reads the server's "faqs" array in the server's order, and
 * FqaActivity shows the result as list rows.
 */
package com.talvanor.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class Faq {
    private String question;
    private String answer;

    public Faq(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    /**
     * The questions and answers; empty when the server cannot be reached or refuses.
     */
    public static ArrayList<Faq> getFaqs() {
        ArrayList<Faq> list = new ArrayList<Faq>();
        try {
            JSONArray ja = new JSONArray(WebService.get("faqs", null));
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                list.add(new Faq(jo.getString("question"), jo.getString("answer")));
            }
        } catch (Exception e) {
            // Emptying the list on any failure means callers never see a partial list, and never
            // null.
            list.clear();
        }
        return list;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
