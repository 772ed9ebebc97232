/*
 * Holds one mini puzzle: its index and its begin, middle and end words.
 */
package com.obmevia.stringofwords;

class MiniPuzzle {

    public int puzzleIdx;
    public String wordBegin;
    public String wordMiddle;
    public String wordEnd;
}
