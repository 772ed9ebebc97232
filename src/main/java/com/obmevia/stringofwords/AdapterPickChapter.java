/*
 * Builds one grid cell per chapter of a book, showing the chapter number and a lock icon and dark
 * background when the chapter is locked. Unlocked chapters also get one checkmark per solved
 * puzzle, read from AppRMS for the given book. A new cell is inflated on every getView call.
 */
package com.obmevia.stringofwords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Grid adapter for the chapters of one book. unlockedChapters[i] is true when chapter i is
 * unlocked, and the item count equals the array length.
 */
public class AdapterPickChapter extends BaseAdapter {

	private Context
		mContext;
        /**
         * Stored as passed, so any later changes the caller makes to the array are seen by later
         * getView calls.
         */
        private final boolean[] unlockedChapters;

        private int
                bookIdx;

		public AdapterPickChapter(Context c, boolean[] chapterUnlockedStates, int bookIdx) {
			mContext = c;
            unlockedChapters = chapterUnlockedStates;
            this.bookIdx = bookIdx;
		}

		@Override
		public int getCount() {
			// An empty array gives an empty grid.
			return unlockedChapters.length;
		}

		@Override
		public Object getItem(int position) {
			// No item objects or stable IDs are provided; each cell is built from its position
			// alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

    private void setLineTypeface(TextView tv){
        if(tv != null) tv.setTypeface(AppG.tfUI);

    }

    /**
     * INVISIBLE rather than GONE keeps the checkmark's space reserved in the row whether or not
     * the puzzle is solved.
     */
    private void setVisibilityOfCheckmark(ImageView iv,
                                          boolean bVis
                                          ){

        if(iv == null) return;

        if (bVis) iv.setVisibility(View.VISIBLE);
        else iv.setVisibility(View.INVISIBLE);
    }

		@Override
		public View getView(int position,
						    View convertView,
						    ViewGroup parent
						    ) {

			// convertView is not reused, and inflating with a null parent means the root layout
			// gets no LayoutParams from the grid at inflate time.
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View v = inflater.inflate(R.layout.chapter_thumb2, null);

            TextView tv = v.findViewById(R.id.chapterNumberTV);
            if(tv != null){
                tv.setTypeface(AppG.tfUI);
                // Chapters are numbered from 1, so position 0 shows "1".
                tv.setText(""+(position+1));
            }

            tv = v.findViewById(R.id.line1TV); setLineTypeface(tv);
            tv = v.findViewById(R.id.line2TV); setLineTypeface(tv);
            tv = v.findViewById(R.id.line3TV); setLineTypeface(tv);
            tv = v.findViewById(R.id.line4TV); setLineTypeface(tv);
            tv = v.findViewById(R.id.line5TV); setLineTypeface(tv);

            // Each chapter has five puzzle lines, indices 0 to 4; checkmarks are set only for
            // unlocked chapters, so locked cells keep the layout's default checkmark visibility.
            if (unlockedChapters[position]) {

                ImageView iv = v.findViewById(R.id.line1CheckIV);
                boolean bSolved = AppRMS.getPuzzleSolvedStatusInChapter( position, 0, bookIdx );
                setVisibilityOfCheckmark(iv, bSolved);
                iv = v.findViewById(R.id.line2CheckIV);
                bSolved = AppRMS.getPuzzleSolvedStatusInChapter( position, 1, bookIdx );
                setVisibilityOfCheckmark(iv, bSolved);
                iv = v.findViewById(R.id.line3CheckIV);
                bSolved = AppRMS.getPuzzleSolvedStatusInChapter( position, 2, bookIdx );
                setVisibilityOfCheckmark(iv, bSolved);
                iv = v.findViewById(R.id.line4CheckIV);
                bSolved = AppRMS.getPuzzleSolvedStatusInChapter( position, 3, bookIdx);
                setVisibilityOfCheckmark(iv, bSolved);
                iv = v.findViewById(R.id.line5CheckIV);
                bSolved = AppRMS.getPuzzleSolvedStatusInChapter( position, 4, bookIdx );
                setVisibilityOfCheckmark(iv, bSolved);
            }

            ImageView iv = v.findViewById(R.id.lock);
            if(iv != null) {
                // GONE removes the lock from the layout for unlocked chapters, and locked chapters
                // show it.
                if (unlockedChapters[position]) {
                    iv.setVisibility(View.GONE);
                } else {
                    iv.setVisibility(View.VISIBLE);
                }

            }

            iv = v.findViewById(R.id.thumbnail_background);
            if(iv != null){

                if (unlockedChapters[position])
                    iv.setImageResource(R.drawable.chapter_thumb_on);
                    else iv.setImageResource(R.drawable.chapter_thumb_off);
            }

			return v;
		}

	}
