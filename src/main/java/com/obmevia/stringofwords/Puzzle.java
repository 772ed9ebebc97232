/*
 * Holds one full puzzle: a title, start and end words, six answers and seven clues, all prefilled
 * with placeholders.
 */
package com.obmevia.stringofwords;

public class Puzzle {
    public String[] answers = new String[] {"answer 1","answer 2","answer 3","answer 4","answer 5","answer 6"};
    public String[] clues = new String[] {"clue 1","clue 2","clue 3","clue 4","clue 5","clue 6","clue 7"};
    public String title = "Puzzle";
    public String wordBegin = "";
    public String wordEnd = "";

    public Puzzle() {
        super();
    }

    public Puzzle(String word1, String word2, String[] answersArray, String[] cluesArray) {
        super();
        // The given arrays overwrite placeholders by position. Longer arrays throw, and shorter
        // ones keep the remaining placeholders.
        for(int i=0; i<answersArray.length; i++) answers[i] = answersArray[i];
        for(int i=0; i<cluesArray.length; i++) clues[i] = cluesArray[i];
        wordBegin = word1;
        wordEnd = word2;
    }
}
