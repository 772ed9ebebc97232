/*
 * Holds screen-dependent layout numbers, paints, typefaces and decoded bitmaps in static fields so
 * several views read the same values. initialize must run once with the activity. It sizes the
 * bitmap table, then setScaleFactor turns screenWidth and screenHeight into a scale factor,
 * positions and element sizes. Next loadBitmaps decodes every drawable at those sizes, and
 * initializeTypefacesAndPaints builds text paints from the key-derived text sizes. Each step reads
 * fields the previous one wrote, so the order cannot change. Views then draw and measure images by
 * BM_NAME, whose ordinal indexes both the resource table and the bitmap cache.
 */
package com.obmevia.stringofwords;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

//this all static class has gameplay values that need to be shared among several views
public class AppG
{
	private final static String TAG = "AppG";
	/**
	 * Source of Resources and assets for every load; initialize sets it before any load reads it.
	 */
	private static MainActivity mainActivity;
	/**
	 * Created by initializeTypefacesAndPaints and null until initialize has run; drawBitmap passes
	 * paintAntiAlias to every draw.
	 */
	public static Paint paintAntiAlias, paintTypewriterText, paintTypewriterTextTiny, paintVirtualTypewriterText, paintVirtualTypewriterTextTiny, paintButtonText, paintButtonTextBigger, paintRed;
	public static Typeface tfUI, tfTile, tfOverBold, tfItalic;
	/**
	 * Pixel sizes written by setScaleFactor and setTypewriterKeySize; only the two gaps start
	 * nonzero, and loadBitmaps passes many of these as exact target sizes.
	 */
	public static int gapBetweenPuzzleCols = 10, gapBetweenTypewriterKeys = 10, keyTextSize, buttonTextSize, buttonTextSizeBigger, keyW, virtualKeyW, virtualKeyH, keyH, buttonUIW, buttonUIH, buttonBackMargin, tileW, tileH, tileBigW, tileBigH, buttonPrevW, buttonPrevH, buttonHintW, buttonHintH, starW, starH, coinW, coinH, digitW, digitH, starBigLeftW, starBigLeftH, starSmallLeftW,starSmallLeftH, starBigRightW, starBigRightH, starSmallRightW,starSmallRightH, levelCompleteTitleW, levelCompleteTitleH, chapterCompleteTitleW, chapterCompleteTitleH, tapBoxTitleW, tapBoxTitleH, dialogWindowW, dialogWindowH, rayW, rayH, rayShortW, rayShortH, videoIconW, videoIconH, buttonLobbyVideoW, buttonLobbyVideoH, animatedLetterW, animatedLetterH, animatedGiftBoxW, animatedGiftBoxH, lobbyChestW, lobbyChestH;
	public static int screenWidth, screenHeight, screenMidpointX, screenMidpointY;
	/**
	 * Defaults are positions on a 1080 by 1920 reference layout; setScaleFactor replaces each with
	 * the same fraction of the real screen width or height.
	 */
	public static int centerYKeyboard = 1725, maxHKeyboardArea = 360, clueCenterY = 1070, hintButtonCenterY = 1353, puzzleCenterY = 546, miniPuzzleCenterY = 710, prevButtonCenterX = 273, nextButtonCenterX = 831, prevNextCenterY = 1311;
	/**
	 * Used by loadBitmap(res, id) to scale natural-size images and by setScaleFactor to scale
	 * gapBetweenPuzzleCols.
	 */
	public static float scaleFactor;
	/**
	 * The ordinal indexes BM_RESOURCEID_LOOKUP and appBitmaps, so a new name must go in at the
	 * same position in the lookup table; NUM_VALUES must stay last because its ordinal (49) sizes
	 * the bitmap array.
	 */
	public enum BM_NAME{BUTTON_TYPEWRITER_OFF, BUTTON_TYPEWRITER_ON, TILE_WORD_BACK, TILE_WORD_RED, TILE_WORD_BLUE, TILE_LETTER_BACK, TILE_LETTER_BLUE, TILE_LETTER_WHITE, TILE_LETTER_YELLOW, TILE_PLACEHOLDER, BUTTON_RED_OFF, BUTTON_RED_ON, BUTTON_GREEN_OFF, BUTTON_GREEN_ON, CLUE_BACKGROUND, HINT_COIN, ICON_BACK, BUTTON_UI_OFF, BUTTON_UI_ON, STAR, BUTTON_VIRTUAL_KEY, STAR_BIG_LEFT, STAR_SMALL_LEFT, LEVEL_COMPLETE_TITLE, CHAPTER_COMPLETE_TITLE, STAR_BIG_RIGHT, STAR_SMALL_RIGHT , DIALOG_WINDOW, RAY_LEFT, RAY_CENTER, RAY_RIGHT, RAY_LEFT_SHORT, RAY_RIGHT_SHORT, TAP_BOX_TITLE, COIN, DIGIT_0, DIGIT_1, DIGIT_2, DIGIT_3, DIGIT_4, DIGIT_5, DIGIT_6, DIGIT_7, DIGIT_8, DIGIT_9, DIGIT_PLUS, DIGIT_SLASH, LOBBY_CHEST_CLOSED, LOBBY_CHEST_GLOW, NUM_VALUES;
	                                 /**
	                                  * Cached result of values(), which returns a fresh array on
	                                  * each call, so getNameOfDigit allocates nothing.
	                                  */
	                                 public static final BM_NAME[] values = values(); }

	/**
	 * One resource id per BM_NAME in enum order, 49 entries, walked by index in loadBitmaps. Some
	 * drawables appear more than once (button_red_off_2 serves BUTTON_TYPEWRITER_OFF,
	 * BUTTON_RED_OFF and BUTTON_UI_OFF), and each occurrence is decoded separately at its own
	 * size.
	 */
	private static int[] BM_RESOURCEID_LOOKUP = new int[]{R.drawable.button_red_off_2, R.drawable.button_red_on_2, R.drawable.bigtile_back, R.drawable.bigtile_red, R.drawable.bigtile_blue, R.drawable.tile_back, R.drawable.tile_blue, R.drawable.tile_white, R.drawable.tile_yellow, R.drawable.tile_placeholder, R.drawable.button_red_off_2, R.drawable.button_red_on_2,
	                                                            R.drawable.button_green_off, R.drawable.button_green_on, R.drawable.clue, R.drawable.coin_hint, R.drawable.back, R.drawable.button_red_off_2, R.drawable.button_red_on_2, R.drawable.star, R.drawable.button_red_on_2, R.drawable.star_big, R.drawable.star_small, R.drawable.complete_level,
	                                                            R.drawable.complete_chapter, R.drawable.star_big, R.drawable.star_small, R.drawable.window_half, R.drawable.ray_left, R.drawable.ray_center, R.drawable.ray_right, R.drawable.ray_left, R.drawable.ray_right, R.drawable.tap, R.drawable.coin_for_animation_and_stacking,
	                                                            R.drawable.digit_0, R.drawable.digit_1, R.drawable.digit_2, R.drawable.digit_3, R.drawable.digit_4, R.drawable.digit_5, R.drawable.digit_6, R.drawable.digit_7, R.drawable.digit_8, R.drawable.digit_9, R.drawable.digit_plus, R.drawable.digit_slash, R.drawable.boxanim01_0001_400, R.drawable.boxanimglow_400};

	/**
	 * Decodes a drawable near the target size and then resizes it exactly to outW by outH;
	 * biggerOutSideW must be the source's full width, as getBitmapDimensions reports.
	 */
	public static Bitmap getScaledBitmapFromResource(Resources res, int id, int biggerOutSideW, int biggerOutsideH, int outW, int outH)
	{
		// Any exception, including one from a resource that cannot be decoded, is printed and
		// turns into a null return; targets below 1 pixel are clamped to 1 in the last step
		// because createScaledBitmap rejects non-positive sizes.
		try
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();

			// Halves while the halved width still exceeds outW. For example, with source width
			// 1000 and outW 200, 500>200 gives 2, 250>200 gives 4, and 125 stops, so the decode is
			// about 250 wide and the final scale shrinks it to 200. After any halving the decoded
			// width stays above outW, so the last step only shrinks.
			int sampleSize = 1;
			while (biggerOutSideW / 2 > outW)
			{
				sampleSize *= 2;
				biggerOutSideW /= 2;
				biggerOutsideH /= 2;
			}

			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inSampleSize = sampleSize;
			// Turns off density scaling at decode time, so only inSampleSize and the final
			// createScaledBitmap change the size.
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888; // Get maximum quality

			//use sampleSize and filtering to get closer to outW than colored noise or aliasing offered by Bitmap.createScaleBitmap(), but use exact outW and outH with last step
			return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, id, options), (outW < 1) ? 1 : outW, (outH < 1) ? 1 : outH, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes every lookup entry into appBitmaps at the size setScaleFactor chose for its name, so
	 * it must run after setScaleFactor. Only CLUE_BACKGROUND, HINT_COIN and ICON_BACK reach the
	 * final else; they are scaled from their natural size by scaleFactor.
	 */
	private static void loadBitmaps()
	{
		Resources res = mainActivity.getResources();
		// The lookup and appBitmaps both hold 49 entries, so every slot is written; a failed load
		// leaves null in its slot.
		for (int i=0; i< BM_RESOURCEID_LOOKUP.length; i++)
		{
			if(i ==BM_NAME.BUTTON_TYPEWRITER_OFF.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], keyW, keyH);
			else if (i == BM_NAME.BUTTON_TYPEWRITER_ON.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], keyW, keyH);
			else if (i == BM_NAME.TILE_LETTER_BACK.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], tileW, tileH);
			else if (i == BM_NAME.TILE_LETTER_BLUE.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], tileW, tileH);
			else if (i == BM_NAME.TILE_LETTER_WHITE.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], tileW, tileH);
			else if (i == BM_NAME.TILE_LETTER_YELLOW.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], tileW, tileH);
			else if (i == BM_NAME.TILE_PLACEHOLDER.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], tileW, tileH);
			else if(i == BM_NAME.TILE_WORD_BACK.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], tileBigW, tileBigH);
			else if (i == BM_NAME.TILE_WORD_RED.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], tileBigW, tileBigH);
			else if (i == BM_NAME.TILE_WORD_BLUE.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], tileBigW, tileBigH);
			else if (i == BM_NAME.BUTTON_RED_OFF.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], buttonPrevW, buttonPrevH);
			else if (i == BM_NAME.BUTTON_RED_ON.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], buttonPrevW, buttonPrevH);
			else if (i == BM_NAME.BUTTON_GREEN_OFF.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], buttonHintW, buttonHintH);
			else if (i == BM_NAME.BUTTON_GREEN_ON.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], buttonHintW, buttonHintH);
			else if (i == BM_NAME.BUTTON_UI_OFF.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], buttonUIW, buttonUIH);
			else if (i == BM_NAME.BUTTON_UI_ON.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], buttonUIW, buttonUIH);
			else if (i == BM_NAME.STAR.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], starW, starH);
			else if (i == BM_NAME.BUTTON_VIRTUAL_KEY.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], virtualKeyW, virtualKeyH);
			else if (i == BM_NAME.STAR_BIG_LEFT.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], starBigLeftW, starBigLeftH);
			else if (i == BM_NAME.STAR_SMALL_LEFT.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], starSmallLeftW, starSmallLeftH);
			else if (i == BM_NAME.LEVEL_COMPLETE_TITLE.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], levelCompleteTitleW, levelCompleteTitleH);
			else if (i == BM_NAME.CHAPTER_COMPLETE_TITLE.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], chapterCompleteTitleW, chapterCompleteTitleH);
			else if (i == BM_NAME.STAR_BIG_RIGHT.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], starBigRightW, starBigRightH);
			else if (i == BM_NAME.STAR_SMALL_RIGHT.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], starSmallRightW, starSmallRightH);
			else if (i == BM_NAME.DIALOG_WINDOW.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], dialogWindowW, dialogWindowH);
			else if (i == BM_NAME.RAY_LEFT.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], rayW, rayH);
			else if (i == BM_NAME.RAY_CENTER.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], rayW, rayH);
			else if (i == BM_NAME.RAY_RIGHT.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], rayW, rayH);
			else if (i == BM_NAME.RAY_LEFT_SHORT.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], rayShortW, rayShortH);
			else if (i == BM_NAME.RAY_RIGHT_SHORT.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], rayShortW, rayShortH);
			else if (i == BM_NAME.TAP_BOX_TITLE.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], tapBoxTitleW, tapBoxTitleH);
			else if (i == BM_NAME.COIN.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], coinW, coinH);
			else if (i == BM_NAME.DIGIT_0.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], digitW, digitH);
			else if (i == BM_NAME.DIGIT_1.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], digitW, digitH);
			else if (i == BM_NAME.DIGIT_2.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], digitW, digitH);
			else if (i == BM_NAME.DIGIT_3.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], digitW, digitH);
			else if (i == BM_NAME.DIGIT_4.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], digitW, digitH);
			else if (i == BM_NAME.DIGIT_5.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], digitW, digitH);
			else if (i == BM_NAME.DIGIT_6.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], digitW, digitH);
			else if (i == BM_NAME.DIGIT_7.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], digitW, digitH);
			else if (i == BM_NAME.DIGIT_8.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], digitW, digitH);
			else if (i == BM_NAME.DIGIT_9.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], digitW, digitH);
			else if (i == BM_NAME.DIGIT_PLUS.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], digitW, digitH);
			else if (i == BM_NAME.DIGIT_SLASH.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], digitW, digitH);
			else if (i == BM_NAME.LOBBY_CHEST_CLOSED.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], lobbyChestW, lobbyChestH);
			else if (i == BM_NAME.LOBBY_CHEST_GLOW.ordinal())
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i], lobbyChestW, lobbyChestH);
			else
				appBitmaps[i] = loadBitmap(res, BM_RESOURCEID_LOOKUP[i]);
		}
	}

	/**
	 * Natural-size path: the target is the source size times scaleFactor, truncated, so 200x150 at
	 * 0.84375 gives 168x126.
	 */
	private static Bitmap loadBitmap(Resources res, int id)
	{
		Point dims = getBitmapDimensions(res, id);
		Point desiredSize = new Point( (int)(dims.x*AppG.scaleFactor), (int)(dims.y*AppG.scaleFactor) );
		return getScaledBitmapFromResource(res, id, dims.x, dims.y, desiredSize.x, desiredSize.y);
	}

	/**
	 * Exact-size path: the result is outW by outH whatever the source's aspect ratio.
	 */
	private static Bitmap loadBitmap(Resources res, int id, int outW, int outH)
	{
		Point dims = getBitmapDimensions(res, id);
		return getScaledBitmapFromResource(res, id, dims.x, dims.y, outW, outH);
	}

	/**
	 * inJustDecodeBounds makes decodeResource read only the header, filling outWidth and outHeight
	 * without allocating pixels; the bitmap it returns is null and ignored.
	 */
	public static Point getBitmapDimensions(Resources res, int id)
	{
		Point p = new Point();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);
		p.x = options.outWidth;
		p.y = options.outHeight;
		return p;
	}

	/**
	 * Decoded images indexed by BM_NAME ordinal and allocated by initialize. getBitmapW and
	 * getBitmapH dereference the slot directly, so they throw on a slot left null; drawBitmap
	 * catches and prints any exception and draws nothing.
	 */
	private static Bitmap[] appBitmaps;
	/**
	 * x and y give the bitmap's top-left corner on the canvas.
	 */
	public static void drawBitmap(Canvas c, BM_NAME id, int x, int y) {try{c.drawBitmap(appBitmaps[id.ordinal()], x, y, AppG.paintAntiAlias);}catch(Exception e){e.printStackTrace();}}
	public static int getBitmapW(BM_NAME id){return appBitmaps[id.ordinal()].getWidth();}
	public static int getBitmapH(BM_NAME id){return appBitmaps[id.ordinal()].getHeight();}
	public static Bitmap getBitmap(BM_NAME id){return appBitmaps[id.ordinal()];}
	/**
	 * Call once after screenWidth and screenHeight hold the screen size: setScaleFactor reads
	 * them, loadBitmaps needs its sizes, and the paints need the text sizes. A second call would
	 * reallocate the bitmaps and scale gapBetweenPuzzleCols again from its already scaled value.
	 */
	public static void initialize(MainActivity mActivity)
	{
		AppG.mainActivity = mActivity;
		appBitmaps = new Bitmap[AppG.BM_NAME.NUM_VALUES.ordinal()];
		setScaleFactor();
		loadBitmaps();
		initializeTypefacesAndPaints();
	}

	/** This needs to go through the involved elements and modify them according to the screen size. */
	private static void setScaleFactor() {
		// An exception is printed and leaves every field not yet reached at its old value; zero
		// sizes then become 1-pixel bitmaps in getScaledBitmapFromResource.
		try {
			scaleFactor = screenWidth / 1080.0f;
			// on screens shorter than 16:9, shrink the scale so the layout still fits vertically
			float t = (1.7777778f - (float) screenHeight / screenWidth) / 1.7777778f * scaleFactor;
			float newScaleFactor = scaleFactor - t;
			if (newScaleFactor < scaleFactor)
				scaleFactor = newScaleFactor;

			AppUtils.log(TAG, "setScaleFactor: AppG.screenHeight, screenHeight is " + AppG.screenHeight + ", " + AppG.screenHeight);

			// Vertical anchors keep their fraction of a 1920-high reference and use screenHeight
			// directly, not scaleFactor. On a 2340-high screen maxHKeyboardArea becomes
			// 2340*360/1920 = 438 after truncation.
			prevNextCenterY = (int) (AppG.screenHeight * (1311 / 1920.0f));
			puzzleCenterY = (int) (AppG.screenHeight * (546 / 1920.0f));
			miniPuzzleCenterY = (int) (AppG.screenHeight * (710 / 1920.0f));
			centerYKeyboard = (int) (AppG.screenHeight * (1725 / 1920.0f));
			// Must be set before setTypewriterKeySize, which divides it by 3 for the
			// height-limited key size.
			maxHKeyboardArea = (int) (AppG.screenHeight * (360 / 1920.0f));
			clueCenterY = (int) (AppG.screenHeight * (1070 / 1920.0f));
			hintButtonCenterY = (int) (AppG.screenHeight * (1353 / 1920.0f));
			AppUtils.log(TAG, "setScaleFactor: origMaxKeyboardH, computed maxHKeyboardArea is 360, " + maxHKeyboardArea);

			// Horizontal anchors scale by width alone, without the 16:9 reduction.
			nextButtonCenterX = (int) (831 * (screenWidth / 1080.0f));
			prevButtonCenterX = (int) (273 * (screenWidth / 1080.0f));
			gapBetweenPuzzleCols = (int) (gapBetweenPuzzleCols * scaleFactor);

			//choose tile size for puzzle based on screen width
			int puzzleW = setTypewriterKeySize(); //also sets text sizes which are used by puzzle
			// Sixteen tile columns fill the keyboard width minus one gap on each side. On
			// 1080x1920, keyW 108 gives puzzleW 1080, tileW (1080-20)/16 = 66, tileH 88, tileBigW
			// 330 and tileBigH 90.
			tileW = (puzzleW - 2 * gapBetweenPuzzleCols) / 16;
			tileH = (int) (1.343f * tileW);
			tileBigW = 5 * tileW;
			tileBigH = (int) (0.275f * tileBigW);

			// The sizes below are chained multiples of keyW, buttonUIW, starW, starBigLeftW or
			// levelCompleteTitleW, so each must be set after the value it reads.
			buttonPrevW = (int)(keyW * 1.7f);
			buttonPrevH = (int)(keyH * 1.7f);
			buttonHintW = (int)(keyW * 2.2f);
			buttonHintH = buttonHintW;
			buttonUIW = (int) (keyW * 1.2f);
			buttonUIH = buttonUIW;
			buttonBackMargin = (int) (buttonUIW * 0.06f);
			buttonLobbyVideoW = (int) (keyW * 1.2f);
			buttonLobbyVideoH = (int) (keyH * 1.2f);
			videoIconW = (int) (buttonLobbyVideoW * 0.3f);
			videoIconH = (int) (buttonLobbyVideoH * 0.35f);
			starW = tileW;
			starH = tileW;
			starBigLeftW = (int) (buttonUIW * 1.4f);
			starBigLeftH = (int) (starBigLeftW *1.082f);
			starSmallLeftW = (int) (starW * 1f);
			starSmallLeftH = (int) (starSmallLeftW*1.234f);
			starBigRightW = (int) (buttonUIW * 1.4f);
			starBigRightH = (int) (starBigRightW *1.082f);
			starSmallRightW = (int) (starW * 0.8f);
			starSmallRightH = (int) (starSmallRightW*1.234f);

			levelCompleteTitleW = (int) (starBigLeftW * 4.2f);
			levelCompleteTitleH = (int) (levelCompleteTitleW * 0.231f);
			dialogWindowW = levelCompleteTitleW;
			dialogWindowH = (int) (dialogWindowW * 1.66f);

			chapterCompleteTitleW = (int) (starBigLeftW * 4.7f);
			chapterCompleteTitleH = (int) (chapterCompleteTitleW * 0.19f);

			rayH = (int) (levelCompleteTitleW * 0.4f);
			rayW = (int) (rayH*0.1f);
			rayShortH = (int) (rayH * 0.75f);
			rayShortW = (int) (rayShortH * 0.1f);

			tapBoxTitleW = (int) (chapterCompleteTitleW * 0.8f);
			tapBoxTitleH = (int) (tapBoxTitleW*0.1f);

			//choose animation parameters
			animatedGiftBoxW = (int) (starBigLeftW * 3f);
			animatedGiftBoxH = animatedGiftBoxW;

			coinW = (int) (starW*1.2);
			coinH = (int) (coinW*0.8);

			digitW = (int) (starW * 0.6f);
			digitH = (int) (digitW * 1.15f);

			// The lobby chest size comes from dimension resources in pixels, truncated, not from
			// scaleFactor.
			lobbyChestW = (int) mainActivity.getResources().getDimension(R.dimen.lobbyChestW);
			lobbyChestH = (int) mainActivity.getResources().getDimension(R.dimen.lobbyChestH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must follow setScaleFactor, since text sizes come from keyTextSize, buttonTextSize and
	 * buttonTextSizeBigger. A font that fails to load is printed, and its Typeface field stays as
	 * it was.
	 */
	private static void initializeTypefacesAndPaints()
	{
		//define appropriate fonts and paint
		try
		{
			tfUI = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/SourceSansPro-Black.otf");
			tfTile = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/Mont-HeavyDEMO.otf");
			tfOverBold = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/OpenSans-ExtraBold.ttf");
			tfItalic = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/OpenSans-Italic.ttf");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only Resources.NotFoundException from a missing color is caught here; paints created
		// before it keep their values.
		try
		{
			paintAntiAlias = new Paint();
			paintAntiAlias.setAntiAlias(true);
			paintTypewriterText = new Paint();
			paintTypewriterText.setColor(mainActivity.getResources().getColor(R.color.typewriter_key_text));
			paintTypewriterText.setTextSize(keyTextSize);
			paintTypewriterText.setTextAlign(Paint.Align.CENTER);
			paintTypewriterText.setTypeface(AppG.tfTile);
			// The copy constructor carries over color, alignment and typeface, so the variants
			// only change text size: keyTextSize 54 gives 27, 81 and 43.2.
			paintTypewriterTextTiny = new Paint(paintTypewriterText);
			paintTypewriterTextTiny.setTextSize(keyTextSize * 0.5f);
			paintVirtualTypewriterText = new Paint(paintTypewriterText);
			paintVirtualTypewriterText.setTextSize((int) (keyTextSize * 1.5f));
			paintVirtualTypewriterTextTiny = new Paint(paintVirtualTypewriterText);
			paintVirtualTypewriterTextTiny.setTextSize(keyTextSize * 0.8f);
			paintButtonText = new Paint();
			paintButtonText.setColor(mainActivity.getResources().getColor(R.color.TEXT_BUTTON));
			paintButtonText.setTextSize(buttonTextSize);
			paintButtonText.setTextAlign(Paint.Align.CENTER);
			paintButtonText.setTypeface(AppG.tfUI);
			paintButtonTextBigger = new Paint(paintButtonText);
			paintButtonTextBigger.setTextSize(buttonTextSizeBigger);

			paintRed = new Paint();
			paintRed.setColor(0xFFFF0000);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	//compute key width so that 10 keys fit the screen width and 3 rows fit the keyboard area height
	private static int setTypewriterKeySize()
	{
		final int keyGap = 0;
		gapBetweenTypewriterKeys = keyGap;
		final int keyboardMarginL = 0;
		// With gap and margin zero this compares screenWidth/10 against maxHKeyboardArea/3, and
		// the smaller wins. On 1080x1920 that is 108 against 120, so keyW = 108.
		int possibleW = (int) (((float)(screenWidth - 9 * keyGap - (keyboardMarginL *2) ))/ 10);
		int possibleWBasedOnH = (int) ((maxHKeyboardArea - 2 * keyGap - (keyboardMarginL *2))/3.0f);
		AppUtils.log(TAG, "setTypewriterKeySize: screenW: " + screenWidth + ", possibleW: " + possibleW + ", possibleWBaseOnH: " + possibleWBasedOnH);
		if(possibleW < possibleWBasedOnH)
			keyW =  possibleW;
		else
			keyW = possibleWBasedOnH;

		keyH = keyW;
		virtualKeyW = 2*keyW;
		virtualKeyH = 2*keyW;
		// Text sizes are fractions of keyW, so 108 gives 54, 32 and 38; animated letters are six
		// button-text sizes, 192.
		keyTextSize = (int) (keyW * 0.5f);
		buttonTextSize = (int) (keyW * 0.3f);
		buttonTextSizeBigger = (int) (keyW * 0.36f);
		animatedLetterW = 6 * buttonTextSize;
		animatedLetterH = 6 * buttonTextSize;
		// Total keyboard width, which setScaleFactor uses as the puzzle width; with zero gaps it
		// is 10*keyW.
		return 10*keyW + 9*gapBetweenTypewriterKeys;
	}

	/**
	 * Relies on DIGIT_0 to DIGIT_9 being consecutive in BM_NAME: 7 maps to ordinal 35+7, DIGIT_7.
	 * Inputs outside 0 to 9 return other names (10 gives DIGIT_PLUS) or throw once the index
	 * leaves the array.
	 */
	public static BM_NAME getNameOfDigit(int digit) {
		return BM_NAME.values[BM_NAME.DIGIT_0.ordinal() + digit];
	}
}
