/*
 * Runs a bubble game's single screen host: onCreate reads screen size, builds the menu, game
 * screen and dialogs in code, then switches between them by toggling visibility and tracking
 * currentScreen. Touches on the menu and game buttons all arrive in onTouch and are routed by view
 * id. Starting, quitting, restarting and ending a game first set pendingAction and offer an
 * interstitial; the action then runs either directly or later from pendingActionRunnable. Counters
 * kept in the "CHOICE" and "SCORE" preference files decide when the promo or rate dialog appears.
 * Sign-in state drives leaderboard score submission and display.
 */
package com.zenbeza.bubblepoke;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import b.f.a.e_2;

import c.a.a.b.i.d_2;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.f;
import com.google.android.gms.ads.i;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.m;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.g;

import java.util.Locale;

public class MainActivity extends e_2 implements OnTouchListener {
	/*	Resources	*/
	String[] gameTypeNames;
	/**
	 * Parallel to gameTypeNames and indexed by currentGameType; the array takes the names' length,
	 * but loadResources fills only indices 0 to 2.
	 */
	int[] gameTypeImages;
	/**
	 * Index into gameTypeNames and gameTypeImages, cycled by the arrow views in onTouch modulo the
	 * number of names.
	 */
	int currentGameType = 0;
	Typeface gameTypeface;
	Dialog endGameDialog;
	Dialog promoDialog;
	/**
	 * Side length in pixels set by buildPromoDialog and applied to the dialog window each time
	 * showPromoDialog opens it.
	 */
	int promoDialogSize;
	/**
	 * 0 while the menu is visible and 1 during play; onBackPressed branches on this value.
	 */
	int currentScreen = 0;
	public DisplayMetrics displayMetrics;
	/**
	 * Set by loadResources from the default display; every build method sizes its views from
	 * these, so loadResources must run first.
	 */
	public int screenWidth, screenHeight;
	/**
	 * Set by buildRateDialog and reapplied to the dialog window in showRatePrompt, because the
	 * content view's layout params alone do not size the window.
	 */
	public int dialogWidth, dialogHeight;
	
	/*	Views	*/
	RelativeLayout rootLayout;
	/**
	 * May be null; showGameScreen and showMenuScreen check it before changing its visibility.
	 */
	RelativeLayout overlayLayout;
	ViewGroup menuLayout, gameLayout;
	BubbleView bubbleView;
	ImageView logoImage, arrowLeft, arrowRight, starImage1, starImage2, starImage3, starImage4, starImage5;
	Button startButton, highScoresButton, gameNewGameButton, undoButton, endNewGameButton, endMainMenuButton;
	RelativeLayout scoreBar, buttonBar;
	TextView gameTypeLabel, scoreLabel, recordLabel, classicLabel, endScoreText, endRecordText;
	Dialog rateDialog;
	
	/*	Data	*/
	SharedPreferences preferences ;
	/**
	 * Minimum stored PLAY_COUNT before the promo or rate dialog may open from showMenuScreen; with
	 * 2, the prompts can first appear on returning to the menu after the second started game.
	 */
	int playCountThreshold = 2;
	/**
	 * Mirrors currentGameType for 0 to 2 and picks the leaderboard in submitScore.
	 */
	public int themeType;
	/**
	 * Request code for the leaderboard activity; onActivityResult acts only on RC_SIGN_IN, so
	 * results with this code are ignored.
	 */
	final int leaderboardRequestCode = 5001;
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Set when High Scores is pressed while signed out, so that the next successful sign-in
	 * submits the score and opens the leaderboard.
	 */
	boolean signInPending = false;
	/**
	 * Height divided by width, compared with tallScreenRatio to choose between the tall and the
	 * square game layout.
	 */
	public double screenRatio;
	public double ratio4x3 = 4d / 3d;
	/**
	 * Equals 1.5; a 1080x1920 screen gives 1920/1080 ≈ 1.78 and counts as tall.
	 */
	public double tallScreenRatio = 1536d/1024d;
	public double ratio16x10 = 16d / 10d;
	public double ratio5x3 = 5d / 3d;
	public double ratio16x9 = 16d / 9d;

	// Ads
	private com.google.android.gms.ads.f0.a_2 interstitialAd;
	final String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	final String gameBannerAdUnitId = "YOUR_GAME_BANNER_AD_UNIT_ID";
	final String menuBannerAdUnitId = "YOUR_MENU_BANNER_AD_UNIT_ID";
	i gameBannerAd, menuBannerAd;
	public boolean initialized = false;
	String testDeviceId = "YOUR_TEST_DEVICE_ID";
	
	// Google PlayServices
	private com.google.android.gms.auth.api.signin.c_2 signInClient;
	private g gamesClient;

	/**
	 * Created during field initialization, so it posts to the looper of the thread that constructs
	 * the activity.
	 */
	Handler handler = new Handler();
	/**
	 * Delay before the pending action runs once the callback that logs "The ad was shown." fires.
	 */
	int adDelayMillis = 100;
	/**
	 * What to do once an interstitial has been shown or failed to show: 0 back to the menu, 1
	 * start a game, 2 end-game dialog, 3 new game in place. Set before every showInterstitialAd call.
	 */
	int pendingAction = 0;
	/**
	 * 0 means no star chosen yet; the yes button in the rate dialog ignores touches until
	 * setRateStars stores 1 to 5.
	 */
	int rateStars = 0;
	
	/**
	 * Both flags are per activity instance, so each prompt opens at most once from showMenuScreen
	 * until the activity is recreated.
	 */
	boolean ratePromptShown = false;
	boolean promoShown = false;

	
	/**
	 * Counts as signed in whenever this lookup returns anything non-null; submitScore also checks
	 * gamesClient separately.
	 */
	private boolean isSignedIn() {
		return (com.google.android.gms.auth.api.signin.a_2.c(this) != null);
	}

	/**
	 * Builds gamesClient from the account; when sign-in was started from High Scores, a positive
	 * current score is submitted first so the leaderboard shown next includes it.
	 */
	private void onSignedIn(GoogleSignInAccount account) {
		Log.d("SIGN", "onConnected(): connected to Google APIs");
		gamesClient = com.google.android.gms.games.c_2.a(this, account);
		if (signInPending) {
			if (bubbleView.score > 0) {
				submitScore(bubbleView.score);
			}
			showLeaderboard();
			signInPending = false;
		}
	}

	/**
	 * Dropping gamesClient turns submitScore and showLeaderboard into no-ops, and clearing
	 * signInPending stops a later silent sign-in from opening the leaderboard unasked.
	 */
	private void onSignedOut() {
		Log.d("SIGN", "onDisconnected()");
		gamesClient = null;
		if (signInPending) {
			signInPending = false;
		}
	}

	/**
	 * Uses endNewGameButton, so buildEndGameDialog must already have run; a game type outside 0 to
	 * 2 updates only the label and logo and leaves themeType and colors unchanged.
	 */
	private void updateGameTypeUi() {
		gameTypeLabel.setText(gameTypeNames[currentGameType]);
		logoImage.setImageResource(gameTypeImages[currentGameType]);
		if (currentGameType == 0) {
			themeType = 0;
			startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button1_normal));
			endNewGameButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button1_normal));
			undoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button1_normal));
			gameNewGameButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button1_normal));
			scoreBar.setBackgroundColor(getResources().getColor(R.color.blue));
		} else if (currentGameType == 1) {
			themeType = 1;
			startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button2_normal));
			endNewGameButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button2_normal));
			undoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button2_normal));
			gameNewGameButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button2_normal));
			scoreBar.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (currentGameType == 2){
			themeType = 2;
			startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button3_normal));
			endNewGameButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button3_normal));
			undoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button3_normal));
			gameNewGameButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button3_normal));
			scoreBar.setBackgroundColor(getResources().getColor(R.color.green));
		}
	}

	public MainActivity() {
		super();
	}
	// Runs the action that was deferred until the interstitial ad was shown or failed to show
	final Runnable pendingActionRunnable = new Runnable() {
        public void run() {
        	if (pendingAction == 0) {
				resetGame();
				showMenuScreen();
			} else if (pendingAction == 1) {
				startGame();
			} else if (pendingAction == 2) {
				showEndGameDialog(bubbleView.score, bubbleView.bestScore);
			} else if (pendingAction == 3) {
				resetGame();
				newGame();
			}
        }
	};
	
	/**
	 * Called before every newGame and before returning to the menu.
	 */
	public void resetGame() {
		bubbleView.cancelCallbacks();
		bubbleView.updateLabels();
	}

	/**
	 * Sizes come from the screen; for 1080x1920, padding is 80 (also the text size in px), buttons
	 * are 720x192 and margin is 48. The four views stack through BELOW rules on ids 201 to 204, so
	 * each id is set before another view's rule reads it.
	 */
	public void buildEndGameDialog(){		
		int padding = screenHeight / 24;
		int buttonWidth = screenWidth * 2 / 3;
		int buttonHeight = screenHeight / 10;
		int margin = screenHeight / 40;
		
		endGameDialog = new Dialog(this);
		endGameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ViewGroup dialogLayout =(ViewGroup)getLayoutInflater().inflate(R.layout.endgame_dialog,null);

		endScoreText = new TextView(this);
		endScoreText.setId(201);
		endScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
		endScoreText.setTextColor(getResources().getColor(R.color.brown));
		endScoreText.setTypeface(gameTypeface);
		endScoreText.setGravity(Gravity.CENTER);
		
		endRecordText = new TextView(this);
		endRecordText.setId(202);
		endRecordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
		endRecordText.setTextColor(getResources().getColor(R.color.brown));
		endRecordText.setTypeface(gameTypeface);
		endRecordText.setGravity(Gravity.CENTER);

		endNewGameButton = new Button(this);
		endNewGameButton.setId(203);
		endNewGameButton.setText(R.string.new_game);
		endNewGameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
		endNewGameButton.setTypeface(gameTypeface);
		endNewGameButton.setTextColor(getResources().getColor(R.color.white));
		endNewGameButton.setPadding(0, 0, 0, 0);
		endNewGameButton.setMinHeight(0);
		endNewGameButton.setMinWidth(0);
		endNewGameButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button1_normal));
		
		// startGame also increments PLAY_COUNT, so replaying from this dialog counts as a new
		// play.
		endNewGameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				endGameDialog.dismiss();
				startGame();
				bubbleView.invalidate();
			}
		});
	

		endMainMenuButton = new Button(this);
		endMainMenuButton.setId(204);
		endMainMenuButton.setText(R.string.main_menu);
		endMainMenuButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
		endMainMenuButton.setTypeface(gameTypeface);
		endMainMenuButton.setTextColor(getResources().getColor(R.color.white));
		endMainMenuButton.setPadding(0, 0, 0, 0);
		endMainMenuButton.setMinHeight(0);
		endMainMenuButton.setMinWidth(0);
		endMainMenuButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));

		endMainMenuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				endGameDialog.dismiss();
				showMenuScreen();
			}
		});
		
		// Score text sits at the top with a margin above and below, and the record text follows
		// below it.
		LayoutParams scoreDialogParams = new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
		scoreDialogParams.setMargins(0, margin, 0, margin);
		scoreDialogParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		scoreDialogParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		LayoutParams recordDialogParams = new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
		recordDialogParams.setMargins(0, 0, 0, margin);
		recordDialogParams.addRule(RelativeLayout.BELOW, endScoreText.getId());
		recordDialogParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		LayoutParams newGameDialogParams = new LayoutParams(buttonWidth, buttonHeight);
		newGameDialogParams.setMargins(0, 0, 0, 0);
		newGameDialogParams.addRule(RelativeLayout.BELOW, endRecordText.getId());
		newGameDialogParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		LayoutParams endMainMenuDialogParams = new LayoutParams(buttonWidth, buttonHeight);
		endMainMenuDialogParams.setMargins(0, 0, 0, 0);
		endMainMenuDialogParams.addRule(RelativeLayout.BELOW, endNewGameButton.getId());
		endMainMenuDialogParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		endScoreText.setLayoutParams(scoreDialogParams);
		endRecordText.setLayoutParams(recordDialogParams);
		endNewGameButton.setLayoutParams(newGameDialogParams);
		endMainMenuButton.setLayoutParams(endMainMenuDialogParams);

		dialogLayout.addView(endScoreText);
		dialogLayout.addView(endRecordText);
		dialogLayout.addView(endNewGameButton);
		dialogLayout.addView(endMainMenuButton);
		
		endGameDialog.setContentView(dialogLayout);
		// Not cancelable, so the player must pick one of the two buttons to leave the dialog.
		endGameDialog.setCancelable(false);
	}

	/**
	 * For a 1080-pixel width, baseSize is 1080*5/36 = 150, giving a 900x900 dialog with a 900x750
	 * image on top and two 450x150 buttons side by side under it.
	 */
	public void buildPromoDialog(){
		int baseSize = screenWidth * 5 / 36;
		int size = baseSize * 6;
		int imageHeight = baseSize * 5;
		int partSize = size / 2;
		promoDialogSize = size;
		promoDialog = new Dialog(this);
		promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		ViewGroup dialogLayout = new RelativeLayout(this);
		ImageView noButton = new ImageView(this);
		noButton.setId(101);
		noButton.setPadding(0, 0, 0, 0);
		noButton.setImageBitmap(RatePrompt.noButtonImage);
		// Adds one to NO_COUNT; showMenuScreen and onBackPressed require NO_COUNT below 1, so a
		// single refusal stops the promo until resetChoice runs.
		noButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				incrementNoCount();
				promoDialog.dismiss();
			}
		});
		
		ImageView yesButton = new ImageView(this);
		yesButton.setId(102);
		yesButton.setPadding(0, 0, 0, 0);
		yesButton.setImageBitmap(RatePrompt.yesButtonImage);
		// Storing CHOICE_TYPE 1 makes the CHOICE_TYPE == 0 checks fail, so the promo does not open
		// again.
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveChoiceType(1);
				promoDialog.dismiss();
				Intent marketIntent = new Intent();
				marketIntent.setAction(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(RatePrompt.promoUrl));
				startActivity(marketIntent);
			}
		});
		
		ImageView imageButton = new ImageView(this);
		imageButton.setId(103);
		imageButton.setImageBitmap(RatePrompt.promoImage);
		imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveChoiceType(1);
				promoDialog.dismiss();
				Intent marketIntent = new Intent();
				marketIntent.setAction(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(RatePrompt.promoUrl));
				startActivity(marketIntent);
			}
		});
		
		LayoutParams dParams = new LayoutParams(size, size);

		LayoutParams ibParams = new LayoutParams(size, imageHeight);
		ibParams.setMargins(0, 0, 0, 0);
		ibParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ibParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		LayoutParams nbParams = new LayoutParams(partSize, baseSize);
		nbParams.setMargins(0, 0, 0, 0);
		nbParams.addRule(RelativeLayout.BELOW, imageButton.getId());
		nbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		LayoutParams ybParams = new LayoutParams(partSize, baseSize);
		ybParams.setMargins(0, 0, 0, 0);
		ybParams.addRule(RelativeLayout.BELOW, imageButton.getId());
		ybParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		dialogLayout.setLayoutParams(dParams);
		imageButton.setLayoutParams(ibParams);
		noButton.setLayoutParams(nbParams);
		yesButton.setLayoutParams(ybParams);

		dialogLayout.addView(imageButton);
		dialogLayout.addView(noButton);
		dialogLayout.addView(yesButton);
		
		promoDialog.setContentView(dialogLayout);
		// A transparent window background leaves only the images visible around the content.
		promoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	/**
	 * The negative button has no listener, so "no" only closes the dialog and play continues.
	 */
	public void showQuitConfirm(){
		AlertDialog.Builder quitDialogBuilder = new AlertDialog.Builder(this);
		quitDialogBuilder.setTitle(R.string.game_quit_title)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Set before showing the interstitial so pendingActionRunnable knows to go back to
				// the menu.
				pendingAction = 0;
				if(!showInterstitialAd()) {
					resetGame();
					showMenuScreen();
				}
			}
		})
		.setNegativeButton(R.string.no, null);
		AlertDialog quitDialog = quitDialogBuilder.create();
		quitDialog.show();
	}
	
	/**
	 * On 1080x1920 at density 3: topLineHeight 108, text 54, padding 21, buttons 360x108, banner
	 * 150. Since 1920/3 = 640 dp is not over 720, the 50 dp banner stays, and the tall ratio gives
	 * gameHeight = 1920 - (108 + 108 + 150 + 42) = 1512. Shorter screens get a square width x
	 * width game area.
	 */
	public void buildGameScreen() {
		gameLayout = new RelativeLayout(this);

		int height = screenHeight;
		int width = screenWidth;
		
		Log.i("---", height + "---" + width);
		
		int topLineHeight = width / 10;
		int topLineTextHeight = topLineHeight * 5 / 10;
		int padding = width / 50;
		int buttonHeight = topLineHeight;
		int buttonWidth = width / 3;
		// The banner slot is 50 dp, or 90 dp only on tall screens whose height exceeds 720 dp.
		int bannerSize = (int) Math.ceil((50 * displayMetrics.density));
		if (screenRatio >= tallScreenRatio) {
			if (height / displayMetrics.density > 720) {
				bannerSize = (int) Math.ceil((90 * displayMetrics.density));
			}
		}
		int gameHeight = 0;
		if (screenRatio >= tallScreenRatio) {
			gameHeight = height - (topLineHeight + buttonHeight + bannerSize + padding * 2);
		} else {
			gameHeight = width;
		}
		scoreBar = new RelativeLayout(this);
		scoreBar.setId(101);
		scoreBar.setBackgroundColor(getResources().getColor(R.color.blue));

		scoreLabel = new TextView(this);
		scoreLabel.setId(102);
		scoreLabel.setText(R.string.score);
		scoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, topLineTextHeight);
		scoreLabel.setTextColor(getResources().getColor(R.color.white));
		scoreLabel.setTypeface(gameTypeface);
		scoreLabel.setGravity(Gravity.CENTER);
		scoreLabel.setPadding(padding, 0, 0, 0);

		recordLabel = new TextView(this);
		recordLabel.setId(103);
		recordLabel.setText(R.string.record);
		recordLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, topLineTextHeight);
		recordLabel.setTextColor(getResources().getColor(R.color.white));
		recordLabel.setTypeface(gameTypeface);
		recordLabel.setGravity(Gravity.CENTER);
		recordLabel.setPadding(0, 0, 0, 0);

		classicLabel = new TextView(this);
		classicLabel.setId(104);
		classicLabel.setText(R.string.classic);
		classicLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, topLineTextHeight);
		classicLabel.setTextColor(getResources().getColor(R.color.white));
		classicLabel.setTypeface(gameTypeface);
		classicLabel.setGravity(Gravity.CENTER);
		classicLabel.setPadding(0, 0, padding, 0);

		// The bubble view is given the score bar labels so it can update them itself.
		bubbleView = new BubbleView(this, this, width, gameHeight);
		bubbleView.scoreView = scoreLabel;
		bubbleView.recordView = recordLabel;
		bubbleView.modeView = classicLabel;
		bubbleView.setId(105);

		buttonBar = new RelativeLayout(this);
		buttonBar.setId(106);
		
		gameNewGameButton = new Button(this);
		gameNewGameButton.setId(107);
		gameNewGameButton.setText(R.string.new_game);
		gameNewGameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, topLineTextHeight);
		gameNewGameButton.setTypeface(gameTypeface);
		gameNewGameButton.setTextColor(getResources().getColor(R.color.white));
		gameNewGameButton.setPadding(0, 0, 0, 0);
		gameNewGameButton.setMinHeight(0);
		gameNewGameButton.setMinWidth(0);
		gameNewGameButton.setOnTouchListener(this);
		gameNewGameButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button1_normal));
		
		undoButton = new Button(this);
		undoButton.setId(108);
		undoButton.setText(R.string.undo);
		undoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, topLineTextHeight);
		undoButton.setTypeface(gameTypeface);
		undoButton.setTextColor(getResources().getColor(R.color.white));
		undoButton.setPadding(0, 0, 0, 0);
		undoButton.setMinHeight(0);
		undoButton.setMinWidth(0);
		undoButton.setOnTouchListener(this);
		undoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button1_normal));
		
		LayoutParams gameLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		LayoutParams scoreBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, topLineHeight);

		LayoutParams scoreLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scoreLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		scoreLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);

		LayoutParams recordLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		recordLabelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		LayoutParams classicLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		classicLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		classicLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
				
		LayoutParams bubbleViewLayoutParams = new LayoutParams(width, gameHeight);
		// The padding margins above and below the game area match the 2 * padding term in the
		// gameHeight formula.
		bubbleViewLayoutParams.setMargins(0, padding, 0, padding);
		bubbleViewLayoutParams.addRule(RelativeLayout.BELOW, scoreBar.getId());
		
		
		LayoutParams buttonBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, topLineHeight);
		// Chained below bubbleView, so the button bar's position follows the computed gameHeight.
		buttonBarParams.addRule(RelativeLayout.BELOW, bubbleView.getId());
		
		LayoutParams gameNewGameButtonParams = new LayoutParams(buttonWidth, buttonHeight);
		gameNewGameButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		LayoutParams undoButtonParams = new LayoutParams(buttonWidth, buttonHeight);
		undoButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		gameLayout.setLayoutParams(gameLayoutParams);
		scoreBar.setLayoutParams(scoreBarParams);
		scoreLabel.setLayoutParams(scoreLabelParams);
		recordLabel.setLayoutParams(recordLabelParams);
		classicLabel.setLayoutParams(classicLabelParams);
		bubbleView.setLayoutParams(bubbleViewLayoutParams);
		buttonBar.setLayoutParams(buttonBarParams);
		gameNewGameButton.setLayoutParams(gameNewGameButtonParams);
		undoButton.setLayoutParams(undoButtonParams);

		scoreBar.addView(scoreLabel);
		scoreBar.addView(recordLabel);
		scoreBar.addView(classicLabel);
		
		buttonBar.addView(gameNewGameButton);
		buttonBar.addView(undoButton);

		// Both branches build the same bottom banner and differ only in the size constant passed
		// to setAdSize.
		if(screenRatio >= tallScreenRatio) {
			gameBannerAd = new i(MainActivity.this);
			gameBannerAd.setAdUnitId(gameBannerAdUnitId);
			gameBannerAd.setAdSize(com.google.android.gms.ads.g.g);
			LayoutParams bannerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			gameBannerAd.setLayoutParams(bannerLayoutParams);
			f adRequest = new f.a_2().c();
			gameBannerAd.b(adRequest);
			gameLayout.addView(gameBannerAd);
		} else {
			gameBannerAd = new i(MainActivity.this);
			gameBannerAd.setAdUnitId(gameBannerAdUnitId);
			gameBannerAd.setAdSize(com.google.android.gms.ads.g.a);
			LayoutParams bannerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			gameBannerAd.setLayoutParams(bannerLayoutParams);
			f adRequest = new f.a_2().c();
			gameBannerAd.b(adRequest);
			gameLayout.addView(gameBannerAd);
		}
		
		// The banner is added before the other views, so any of them that overlap it are drawn on
		// top.
		gameLayout.addView(scoreBar);
		gameLayout.addView(bubbleView);
		gameLayout.addView(buttonBar);
		
		// Added visible; showMenuScreen at the end of onCreate hides it.
		rootLayout.addView(gameLayout);
	
	}

	/**
	 * Starts the first interstitial load immediately; the initialization callback does nothing.
	 */
	public void initAds(){
		MobileAds.a(this, new com.google.android.gms.ads.e0.c_2() {
			@Override
			public void a(com.google.android.gms.ads.e0.b_2 initializationStatus) {}
		});
		loadInterstitialAd();
	}
	
	/**
	 * On 1080x1920 at density 3: logo 486, logoToLabel 128 (also the button height), text size 67
	 * and banner 150. Because 1.78 >= 1.5, bonusToLogoSize becomes 106 and labelBottomMargin 160,
	 * so the logo starts 256 px from the top.
	 */
	public void buildMenuScreen(){
		int height = screenHeight;
		int width = screenWidth;

		int bonusToLogoSize = height / 60;
		int logoSize = width * 9 / 20;
		int logoToLabel = height / 15;
		int padding = width / 16;
		int labelSize = width * 8 / 20;
		int arrowWidth = height / 16;
		int arrowHeight = height / 24;
		int labelSpace = height / 80;
		int buttonGap = height / 25;
		int buttonWidth = width * 3 / 5;
		int labelBottomMargin = buttonGap;

		int bannerSize = (int) Math.ceil((50 * displayMetrics.density));
		// Unlike buildGameScreen, the 90 dp banner here depends only on height in dp, not on the
		// screen ratio.
		if (height / displayMetrics.density > 720) {
			bannerSize = (int) Math.ceil((90 * displayMetrics.density));
		}
		
		if (screenRatio >= tallScreenRatio) {
			bonusToLogoSize = height / 18;
			labelBottomMargin = height / 12;
		}

		int logoToTop = bonusToLogoSize + bannerSize;
		
		menuLayout = new RelativeLayout(this);

		logoImage = new ImageView(this);
		logoImage.setId(1);

		gameTypeLabel = new TextView(this);
		gameTypeLabel.setId(2);
		gameTypeLabel.setText(gameTypeNames[currentGameType]);
		gameTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
		gameTypeLabel.setTextColor(getResources().getColor(R.color.brown));
		gameTypeLabel.setGravity(Gravity.CENTER);
		gameTypeLabel.setTypeface(gameTypeface);
		gameTypeLabel.setOnTouchListener(this);

		arrowLeft = new ImageView(this);
		// Ids 3 to 6 set here are the ones onTouch matches for the arrows, start and high-score
		// buttons.
		arrowLeft.setId(3);
		arrowLeft.setOnTouchListener(this);
		arrowLeft.setImageResource(R.drawable.arrow_left);
		arrowLeft.setAlpha(200);

		arrowRight = new ImageView(this);
		arrowRight.setId(4);
		arrowRight.setOnTouchListener(this);
		arrowRight.setImageResource(R.drawable.arrow_right);
		arrowRight.setAlpha(200);

		startButton = new Button(this);
		startButton.setId(5);
		startButton.setText(R.string.start_game);
		startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
		startButton.setTypeface(gameTypeface);
		startButton.setTextColor(getResources().getColor(R.color.text_white));
		startButton.setPadding(0, 0, 0, 0);
		startButton.setMinHeight(0);
		startButton.setMinWidth(0);
		startButton.setOnTouchListener(this);
		startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button1_normal));

		highScoresButton= new Button(this);
		highScoresButton.setId(6);
		highScoresButton.setText(R.string.high_scores);
		highScoresButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
		highScoresButton.setTypeface(gameTypeface);
		highScoresButton.setTextColor(getResources().getColor(R.color.text_white));
		highScoresButton.setPadding(0, 0, 0, 0);
		highScoresButton.setMinHeight(0);
		highScoresButton.setMinWidth(0);
		highScoresButton.setOnTouchListener(this);
		highScoresButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));

		// The menu banner is pinned to the top, which is why logoToTop includes bannerSize.
		menuBannerAd = new i(MainActivity.this);
		menuBannerAd.setAdUnitId(menuBannerAdUnitId);
		menuBannerAd.setAdSize(com.google.android.gms.ads.g.g);
		LayoutParams layoutParams= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		menuBannerAd.setLayoutParams(layoutParams);
		f adRequest = new f.a_2().c();

		menuBannerAd.b(adRequest);
		menuLayout.addView(menuBannerAd);

		LayoutParams menuLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		LayoutParams logoLayoutParams = new LayoutParams(logoSize, logoSize);
		logoLayoutParams.setMargins(0, logoToTop, 0, logoToLabel);
		logoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		LayoutParams labelLayoutParams = new LayoutParams(labelSize, LayoutParams.WRAP_CONTENT);
		labelLayoutParams.setMargins(labelSpace, 0, labelSpace, labelBottomMargin);
		labelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		labelLayoutParams.addRule(RelativeLayout.BELOW, logoImage.getId());

		LayoutParams arrowLeftParams = new LayoutParams(arrowWidth, arrowHeight);
		arrowLeftParams.setMargins(0, 0, 0, 0);
		// Both arrows sit below the logo and flank the label through LEFT_OF and RIGHT_OF rules.
		arrowLeftParams.addRule(RelativeLayout.LEFT_OF, gameTypeLabel.getId());
		arrowLeftParams.addRule(RelativeLayout.BELOW, logoImage.getId());

		LayoutParams arrowRightParams = new LayoutParams(arrowWidth, arrowHeight);
		arrowRightParams.setMargins(0, 0, 0, 0);
		arrowRightParams.addRule(RelativeLayout.RIGHT_OF, gameTypeLabel.getId());
		arrowRightParams.addRule(RelativeLayout.BELOW, logoImage.getId());

		LayoutParams startButtonParams = new LayoutParams(buttonWidth, logoToLabel);
		startButtonParams.setMargins(0, buttonGap, 0, 0);
		startButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		startButtonParams.addRule(RelativeLayout.BELOW, gameTypeLabel.getId());
		
		LayoutParams highScoresButtonParams = new LayoutParams(buttonWidth, logoToLabel);
		highScoresButtonParams.setMargins(0, buttonGap, 0, 0);
		highScoresButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		highScoresButtonParams.addRule(RelativeLayout.BELOW, startButton.getId());

		menuLayout.setLayoutParams(menuLayoutParams);
		logoImage.setLayoutParams(logoLayoutParams);
		gameTypeLabel.setLayoutParams(labelLayoutParams);
		arrowLeft.setLayoutParams(arrowLeftParams);
		arrowRight.setLayoutParams(arrowRightParams);
		startButton.setLayoutParams(startButtonParams);
		highScoresButton.setLayoutParams(highScoresButtonParams);

		menuLayout.addView(logoImage);
		menuLayout.addView(gameTypeLabel);
		menuLayout.addView(arrowLeft);
		menuLayout.addView(arrowRight);
		menuLayout.addView(startButton);
		menuLayout.addView(highScoresButton);

		rootLayout.addView(menuLayout);
	}

	public void newGame(){		
		bubbleView.restart();
	}
	
	/**
	 * Only reached from onTouch when the current score is positive, so an unscored game restarts
	 * without asking.
	 */
	public void showNewGameConfirm() {
		AlertDialog.Builder newGameDialogBuilder = new AlertDialog.Builder(this);
		newGameDialogBuilder.setTitle(R.string.new_game_sure_title)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// 3 makes pendingActionRunnable reset and start a fresh game once the interstitial
				// finishes its part.
				pendingAction = 3;
				if(!showInterstitialAd()) {
					resetGame();
					newGame();
				}
			}
		})
		.setNegativeButton(R.string.no, null);
		AlertDialog newGameDialog = newGameDialogBuilder.create();
		newGameDialog.show();
	}
	
	/**
	 * For 1080x1920 the dialog is 900x768, with a 192 px icon, 38 px margins, 48 px title text,
	 * 109 px stars 10 px apart and 225x90 buttons. buttonMargin, 45, is both the bottom margin and
	 * the button text size.
	 */
	public void buildRateDialog() {
		int width = screenWidth * 5 / 6;
		int height = screenHeight * 2 / 5;
		int iconSize = height / 4;
		dialogWidth = width;
		dialogHeight = height;
		int margin = iconSize / 5;
		int titleSideMargin = screenWidth / 24;
		int titleTextSize = iconSize / 4;
		int starSize = iconSize * 4 / 7;
		int starGap = starSize / 10;
		int buttonWidth = width / 4;
		int buttonHeight = buttonWidth * 2 / 5;
		int buttonPadding = buttonWidth / 3;
		int buttonMargin = buttonHeight / 2;
		
		rateDialog = new Dialog(this);
		rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		ViewGroup dialogLayout = new RelativeLayout(this);
		dialogLayout.setBackgroundColor(getResources().getColor(R.color.text_white));
		ImageView iconImage = new ImageView(this);
		iconImage.setId(601);
		iconImage.setImageResource(R.drawable.icon);
		
		TextView titleText = new TextView(this);
		titleText.setId(602);
		titleText.setText(R.string.app_quit_title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		titleText.setTextColor(getResources().getColor(R.color.text_black));
		titleText.setGravity(Gravity.CENTER);		
		
		starImage1 = new ImageView(this);
		starImage1.setId(603);
		starImage1.setImageResource(R.drawable.star_gray);
		// Fires on every touch event on the star, not only on release; repeated calls to
		// setRateStars with the same value give the same result.
		starImage1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setRateStars(1);
				return true;
			}
		});
		
		starImage2 = new ImageView(this);
		starImage2.setId(604);
		starImage2.setImageResource(R.drawable.star_gray);
		starImage2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setRateStars(2);
				return true;
			}
		});

		starImage3 = new ImageView(this);
		starImage3.setId(605);
		starImage3.setImageResource(R.drawable.star_gray);
		starImage3.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setRateStars(3);
				return true;
			}
		});

		starImage4 = new ImageView(this);
		starImage4.setId(606);
		starImage4.setImageResource(R.drawable.star_gray);
		starImage4.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setRateStars(4);
				return true;
			}
		});

		starImage5 = new ImageView(this);
		starImage5.setId(607);
		starImage5.setImageResource(R.drawable.star_gray);
		starImage5.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setRateStars(5);
				return true;
			}
		});

		TextView okBtn = new TextView(this);
		okBtn.setId(608);
		okBtn.setText(R.string.yes);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonMargin);
		okBtn.setTextColor(getResources().getColor(R.color.text_white));
		okBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rate_blue_button));
		okBtn.setGravity(Gravity.CENTER);
		// Returns false without acting while no star is chosen. Once rated, RATE_TYPE becomes 2;
		// four or five stars open the rating page, while one to three show the thank-you toast.
		okBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rateStars == 0)
					return false;
				saveRateType(2);
				if (rateStars > 3) {
					Intent marketIntent = new Intent();
					marketIntent.setAction(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse(RatePrompt.rateUrlBase + RatePrompt.rateUrlPath));
					startActivity(marketIntent);
				}
				else {
					showSuccessToast();
				}
				rateDialog.dismiss();
				return true;
			}
		});
		
		TextView laterBtn = new TextView(this);
		laterBtn.setId(609);
		laterBtn.setText(R.string.later);
		laterBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonMargin);
		laterBtn.setTextColor(getResources().getColor(R.color.text_white));
		laterBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rate_gray_button));
		laterBtn.setGravity(Gravity.CENTER);
		laterBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Storing RATE_TYPE 0 keeps the prompt eligible, but ratePromptShown still blocks
				// it for this activity instance.
				saveRateType(0);
				rateDialog.dismiss();
				return true;
			}
		});

		TextView cancelBtn = new TextView(this);
		cancelBtn.setId(610);
		cancelBtn.setText(R.string.no);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonMargin);
		cancelBtn.setTextColor(getResources().getColor(R.color.text_white));
		cancelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rate_gray_button));
		cancelBtn.setGravity(Gravity.CENTER);
		cancelBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// RATE_TYPE 1 makes the getRateType() == 0 checks fail, so the prompt does not
				// open again.
				saveRateType(1);
				rateDialog.dismiss();
				return true;
			}
		});
		
		LayoutParams dParams = new LayoutParams(width, height);

		LayoutParams iParams = new LayoutParams(iconSize, iconSize);
		iParams.setMargins(0, margin, 0, 0);
		iParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		LayoutParams tParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tParams.setMargins(titleSideMargin, margin, titleSideMargin, margin);
		tParams.addRule(RelativeLayout.BELOW, iconImage.getId());
		tParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Star 3 is centered; 4 and 5 chain to its right and 2 and 1 to its left, so the row stays
		// centered whatever the star size.
		LayoutParams star3Params = new LayoutParams(starSize, starSize);
		star3Params.setMargins(starGap, 0, starGap, 0);
		star3Params.addRule(RelativeLayout.BELOW, titleText.getId());
		star3Params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		LayoutParams star4Params = new LayoutParams(starSize, starSize);
		star4Params.setMargins(0, 0, starGap, 0);
		star4Params.addRule(RelativeLayout.BELOW, titleText.getId());
		star4Params.addRule(RelativeLayout.RIGHT_OF, starImage3.getId());

		LayoutParams star5Params = new LayoutParams(starSize, starSize);
		star5Params.setMargins(0, 0, 0, 0);
		star5Params.addRule(RelativeLayout.BELOW, titleText.getId());
		star5Params.addRule(RelativeLayout.RIGHT_OF, starImage4.getId());

		LayoutParams star2Params = new LayoutParams(starSize, starSize);
		star2Params.setMargins(starGap, 0, 0, 0);
		star2Params.addRule(RelativeLayout.BELOW, titleText.getId());
		star2Params.addRule(RelativeLayout.LEFT_OF, starImage3.getId());

		LayoutParams star1Params = new LayoutParams(starSize, starSize);
		star1Params.setMargins(0, 0, 0, 0);
		star1Params.addRule(RelativeLayout.BELOW, titleText.getId());
		star1Params.addRule(RelativeLayout.LEFT_OF, starImage2.getId());
		
		LayoutParams okParams = new LayoutParams(buttonWidth, buttonHeight);
		okParams.setMargins(0, 0, 0, buttonMargin);
		okParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// laterBtn is centered, with cancel to its left and ok to its right.
		okParams.addRule(RelativeLayout.RIGHT_OF, laterBtn.getId());
		
		LayoutParams laterParams = new LayoutParams(buttonWidth, buttonHeight);
		// The centered later button's side margins set the gap between it and the cancel and yes
		// buttons anchored to either side of it.
		laterParams.setMargins(buttonPadding, 0, buttonPadding, buttonMargin);
		laterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		laterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		LayoutParams cancelParams = new LayoutParams(buttonWidth, buttonHeight);
		cancelParams.setMargins(0, 0, 0, buttonMargin);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cancelParams.addRule(RelativeLayout.LEFT_OF, laterBtn.getId());

		dialogLayout.setLayoutParams(dParams);
		iconImage.setLayoutParams(iParams);
		titleText.setLayoutParams(tParams);
		starImage1.setLayoutParams(star1Params);
		starImage2.setLayoutParams(star2Params);
		starImage3.setLayoutParams(star3Params);
		starImage4.setLayoutParams(star4Params);
		starImage5.setLayoutParams(star5Params);
		okBtn.setLayoutParams(okParams);
		laterBtn.setLayoutParams(laterParams);
		cancelBtn.setLayoutParams(cancelParams);
		
		dialogLayout.addView(iconImage);
		dialogLayout.addView(titleText);
		dialogLayout.addView(starImage1);
		dialogLayout.addView(starImage2);
		dialogLayout.addView(starImage3);
		dialogLayout.addView(starImage4);
		dialogLayout.addView(starImage5);
		
		dialogLayout.addView(cancelBtn);
		dialogLayout.addView(laterBtn);
		dialogLayout.addView(okBtn);
		
		rateDialog.setContentView(dialogLayout);
		rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
	}

	/**
	 * Returns true when a held ad was shown or failed to show; the caller's action then runs from
	 * pendingActionRunnable. On false nothing was shown and a new load starts, so the caller must
	 * act itself.
	 */
	public boolean showInterstitialAd() {
		// A true return only means the held ad was handed over; the pending action then waits on
		// one of the ad callbacks.
		if (interstitialAd != null) {
			interstitialAd.e(this);
			return true;
		}
		// Starts a fresh load so that a later call can find an ad.
		loadInterstitialAd();
		return false;
	}

	/**
	 * Each getter re-reads its preference file; a missing key reads as 0, which the prompt checks
	 * treat as "not decided yet".
	 */
	public int getChoiceType() {
		preferences = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
		return preferences.getInt("CHOICE_TYPE", 0);
	}

	public int getNoCount() {
		preferences = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
		return preferences.getInt("NO_COUNT", 0);
	}
	
	public int getPlayCount() {
		preferences = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
		return preferences.getInt("PLAY_COUNT", 0);
	}

	public int getCode() {
		preferences = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
		return preferences.getInt("CODE", 0);
	}

	public int getRateType() {
		preferences = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
		return preferences.getInt("RATE_TYPE", 0);
	}

	/**
	 * Must run before any build method, since they read the screen sizes and the game type arrays.
	 * The typeface is chosen from the first two characters of the default locale string, e.g.
	 * "ru_RU" gives "ru".
	 */
	public void loadResources(){
		gameTypeNames = getResources().getStringArray(R.array.game_types);		
		gameTypeImages = new int[gameTypeNames.length];
		gameTypeImages[0] = R.drawable.logo1;
		gameTypeImages[1] = R.drawable.logo2;
		gameTypeImages[2] = R.drawable.logo3;
	
		String lang = Locale.getDefault().toString().substring(0, 2);
		if (lang.equals("ru"))
			gameTypeface = Typeface.createFromAsset(getAssets(), "PTN57F.ttf");
		else
			gameTypeface = Typeface.createFromAsset(getAssets(), "miss.ttf");			
		
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		displayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
	    // Cast before dividing to avoid integer division; 1920/1080 gives about 1.78, where
	    // integer division would give 1.
	    screenRatio = (double)screenHeight / screenWidth;
	}

	/**
	 * Each load either stores the ad and registers its callbacks, or clears interstitialAd and
	 * asks again at once, so a new load follows every failure. After an ad is held, dismissal and
	 * failure to show both clear the field and start the next load.
	 */
	public void loadInterstitialAd() {
		f adRequest = new f.a_2().c();
	        com.google.android.gms.ads.f0.a_2.b(this, interstitialAdUnitId, adRequest, new com.google.android.gms.ads.f0.b_2() {
				@Override
				public void a(m error) {
					Log.i("", error.c());
					interstitialAd = null;
					loadInterstitialAd();
				}
				@Override
				public void b(com.google.android.gms.ads.f0.a_2 ad) {
					interstitialAd = ad;
					Log.i("", "onAdLoaded");
					ad.c(new l() {
						@Override
						public void b() {
							interstitialAd = null;
							Log.d("TAG", "The ad was dismissed.");
							loadInterstitialAd();
						}
						@Override
						public void c(com.google.android.gms.ads.a_2 adError) {
							interstitialAd = null;
							Log.d("TAG", "The ad failed to show.");
							loadInterstitialAd();
							// The caller left its action to this ad, so it runs now.
							handler.post(pendingActionRunnable);
						}
						@Override
						public void e() {
							// The pending action is posted after the shown callback, not after
							// dismissal, so the screen changes beneath the ad while it is still on
							// display.
							handler.postDelayed(pendingActionRunnable, adDelayMillis);
							Log.d("TAG", "The ad was shown.");
						}
					});
				}
		});
	}
	
	/**
	 * Setting currentScreen to 1 makes the back key ask for quit confirmation.
	 */
	public void showGameScreen() {
		currentScreen = 1;
		menuLayout.setVisibility(View.GONE);
		gameLayout.setVisibility(View.VISIBLE);
		if (overlayLayout != null)
			overlayLayout.setVisibility(View.GONE);
	}

	/**
	 * Does nothing without gamesClient; the failure listener is empty, so a failed request is
	 * ignored.
	 */
	public void showLeaderboard() {
		if (gamesClient != null) {
			gamesClient.a()
				.g(new c.a.a.b.i.f<Intent>() {
					@Override
					public void a(Intent intent) {
						startActivityForResult(intent,
								leaderboardRequestCode);
					}
				})
				.e(new c.a.a.b.i.e_2() {
					@Override
					public void e(Exception e) {
					}
				});
		}
	}

	/**
	 * The promo takes precedence over the rate dialog, and both need PLAY_COUNT of at least
	 * playCountThreshold, so only one of them opens per return to the menu.
	 */
	public void showMenuScreen() {
		currentScreen = 0;
		menuLayout.setVisibility(View.VISIBLE);
		gameLayout.setVisibility(View.GONE);
		if (overlayLayout != null)
			overlayLayout.setVisibility(View.VISIBLE);
		if (!promoShown && promoDialog != null && getChoiceType() == 0 && getNoCount() < 1 && getPlayCount() >= playCountThreshold)
			showPromoDialog();
		else if (!ratePromptShown && getRateType() == 0 && getPlayCount() >= playCountThreshold)
			showRatePrompt();
	}

	/**
	 * Puts both CHOICE keys back to 0, making the promo eligible again.
	 */
	public void resetChoice() {
		preferences = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("CHOICE_TYPE", 0);
		editor.putInt("NO_COUNT", 0);
		editor.commit();
	}
	
	public void saveChoiceType(int type) {
		preferences = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("CHOICE_TYPE", type);
		editor.commit();
	}

	/**
	 * Reads the stored value then writes it plus one; commit writes synchronously before
	 * returning.
	 */
	public void incrementNoCount() {
		preferences = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("NO_COUNT", getNoCount() + 1);
		editor.commit();
	}

	public void incrementPlayCount() {
		preferences = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("PLAY_COUNT", getPlayCount() + 1);
		editor.commit();
	}
	
	public void saveCode(int code) {
		preferences = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("CODE", code);
		editor.commit();
	}

	public void saveRateType(int type) {
		preferences = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("RATE_TYPE", type);
		editor.commit();
	}

	/**
	 * 2 makes pendingActionRunnable open the end-game dialog once the interstitial path completes.
	 */
	public void showEndGame(){
		pendingAction = 2;
		if(!showInterstitialAd()) {
			showEndGameDialog(bubbleView.score, bubbleView.bestScore);
		}
	}
	
	/**
	 * The raw score is submitted while the dialog shows the larger of the two values; with record
	 * 120 and score 150 it shows 150 for both. Requires buildEndGameDialog to have run.
	 */
	public void showEndGameDialog(int score, int record) {
		submitScore(score);
		if (record < score)
			record = score;
		
		endScoreText.setText(getResources().getString(R.string.score) + ": " + score);
		endRecordText.setText(getResources().getString(R.string.record) + ": " + record);
		
		endGameDialog.show();
	}	
	
	/**
	 * Acts as a toggle: a second call while it is showing closes it instead. The window is sized
	 * after show() so promoDialogSize applies to the displayed window.
	 */
	public void showPromoDialog() {
		if (promoDialog.isShowing())
			promoDialog.dismiss();
		else {
			promoShown = true;
			promoDialog.show();
			promoDialog.getWindow().setLayout(promoDialogSize, promoDialogSize);
		}
	}	

	/**
	 * When signed out, the leaderboard is deferred to onSignedIn through signInPending.
	 */
	public void onHighScoresClicked() {
		if (isSignedIn()) {
			showLeaderboard();
		} else {
			signInPending = true;
			startSignInIntent();
		}
	}

	public void showRatePrompt() {
		ratePromptShown = true;
		rateDialog.show();
		rateDialog.getWindow().setLayout(dialogWidth, dialogHeight);
	}

	/**
	 * The toast uses a custom layout raised by a third of the screen height from the bottom.
	 */
	public void showSuccessToast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, findViewById(R.id.custom_toast_container));
		TextView text = layout.findViewById(R.id.text);
		text.setText(getResources().getText(R.string.successful));
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.BOTTOM, 0, screenHeight / 3);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Runs on every onResume so gamesClient follows the current account; the result branch passes
	 * the account to onSignedIn, and the other branch logs and calls onSignedOut.
	 */
	private void signInSilently() {
		Log.d("SIGN", "signInSilently()");
		signInClient.y()
			.b(this,
					new d_2<GoogleSignInAccount>() {
						@Override
						public void a(c.a.a.b.i.i<GoogleSignInAccount> task) {
							if (task.q()) {
								Log.d("SIGN", "signInSilently(): success");
								onSignedIn(task.m());
							} else {
								Log.d("SIGN",
										"signInSilently(): failure",
										task.l());
								onSignedOut();
							}
						}
					});
	}

	/**
	 * The result returns through onActivityResult under RC_SIGN_IN.
	 */
	private void startSignInIntent() {
		startActivityForResult(signInClient.v(),
				RC_SIGN_IN);
	}

	/**
	 * Only sign-in results are handled; if reading the account throws, the flow ends in
	 * onSignedOut, which also clears signInPending.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		Log.d("SIGN", "onActivityResult()");
		if (requestCode == RC_SIGN_IN) {
			c.a.a.b.i.i<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2
					.d(intent);
			try {
				GoogleSignInAccount account = task
						.n(com.google.android.gms.common.api.b_2.class);
				onSignedIn(account);
			} catch (com.google.android.gms.common.api.b_2 apiException) {
				onSignedOut();
			}
		}
	}
	
	/**
	 * On the menu the promo check here, unlike the one in showMenuScreen, ignores PLAY_COUNT; the
	 * activity's default back handling runs only when neither prompt opens. During play, back asks
	 * before quitting.
	 */
	@Override
	public void onBackPressed() {
		if (currentScreen == 0) {
			if (!promoShown && promoDialog != null && getChoiceType() == 0 && getNoCount() < 1)
				showPromoDialog();
			else if (ratePromptShown == false && getRateType() == 0 && getPlayCount() >= playCountThreshold)
				showRatePrompt();
			else
			    super.onBackPressed();
		} else if (currentScreen == 1) {
			showQuitConfirm();
		}
	}
	
	/**
	 * Order matters: signInClient exists before onResume signs in silently, loadResources precedes
	 * every build, and the dialogs exist before showMenuScreen may open one. showMenuScreen runs
	 * last and hides the game layout added during building.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		rootLayout = findViewById(R.id.main);
		// Create the Google sign-in client for Games
		signInClient = com.google.android.gms.auth.api.signin.a_2.a(this,
				new GoogleSignInOptions.a_2(
						GoogleSignInOptions.l).a());
		initAds();
		loadResources();
		buildMenuScreen();
		buildGameScreen();
		buildEndGameDialog();
		buildRateDialog();

		gameTypeLabel.setText(gameTypeNames[currentGameType]);
		logoImage.setImageResource(gameTypeImages[currentGameType]);

		initialized = true;

		// Rate initialization
		RatePrompt rate = new RatePrompt(this);
		rate.load();

		showMenuScreen();
	}

	@Override
	protected void onDestroy() {
		// Releases the bubble view's sounds once the activity is destroyed.
		super.onDestroy();
		bubbleView.releaseSounds();
	}

	@Override
	public void onResume(){
		super.onResume();
		signInSilently();
	}

	/**
	 * Always returns true, so every event on these views is consumed; actions fire only on
	 * ACTION_UP. The left arrow wraps backwards: with three types, (0 - 1 + 3) % 3 = 2.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Down events are consumed but do nothing, so the buttons act only on release.
            case MotionEvent.ACTION_DOWN: {
            }break;
            case MotionEvent.ACTION_UP: {
            	switch(v.getId()){
                	case 3:
                		currentGameType = (currentGameType - 1 + gameTypeNames.length) % (gameTypeNames.length);
                		updateGameTypeUi();
                		break;
                	case 4:
                		currentGameType = (currentGameType + 1) % (gameTypeNames.length);
                		updateGameTypeUi();
                		break;
                	case 5:
                		// 1 makes pendingActionRunnable call startGame once the interstitial path
                		// completes.
                		pendingAction = 1;
                		if(!showInterstitialAd()) {
                			startGame();
                		}
                		break;
                	case 6:
                		onHighScoresClicked();
                		break;
                	// A positive score asks for confirmation first; otherwise the game restarts at
                	// once without an interstitial.
                	case 107:
						if (bubbleView.score > 0)
							showNewGameConfirm();
						else {
							resetGame();
							newGame();
						}
						break;
					case 108:
						bubbleView.undo();
						break;
					default:
						break;
                }
            } break;
        }
		return true;
	}
	
	/**
	 * Does nothing unless both signed in and gamesClient is set; themeType 0 and 1 pick their own
	 * leaderboards and any other value uses the third.
	 */
	void submitScore(int score) {
		if (isSignedIn() && gamesClient != null) {
			int id;
			String lb;
			if (themeType == 0) {
				id = R.string.leaderboard_classic;
			} else if (themeType == 1){
				id = R.string.leaderboard_tap_count;
			} else {
				id = R.string.leaderboard_column_shift;
			}
			lb = getString(id);
			gamesClient.c(lb, score);
		}
	}

	/**
	 * Turns the first n stars yellow and the rest gray; e.g. n = 3 turns stars 1 to 3 yellow and 4
	 * and 5 gray. A value outside 1 to 5 is stored but leaves the images unchanged.
	 */
	public void setRateStars(int n) {
		rateStars = n;
		if (n == 1) {
			starImage1.setImageResource(R.drawable.star_yellow);
			starImage2.setImageResource(R.drawable.star_gray);
			starImage3.setImageResource(R.drawable.star_gray);
			starImage4.setImageResource(R.drawable.star_gray);
		} else if (n == 2) {
			starImage1.setImageResource(R.drawable.star_yellow);
			starImage2.setImageResource(R.drawable.star_yellow);
			starImage3.setImageResource(R.drawable.star_gray);
			starImage4.setImageResource(R.drawable.star_gray);
		} else if (n == 3) {
			starImage1.setImageResource(R.drawable.star_yellow);
			starImage2.setImageResource(R.drawable.star_yellow);
			starImage3.setImageResource(R.drawable.star_yellow);
			starImage4.setImageResource(R.drawable.star_gray);
		} else if (n == 4) {
			starImage1.setImageResource(R.drawable.star_yellow);
			starImage2.setImageResource(R.drawable.star_yellow);
			starImage3.setImageResource(R.drawable.star_yellow);
			starImage4.setImageResource(R.drawable.star_yellow);
		} else if (n == 5) {
			starImage1.setImageResource(R.drawable.star_yellow);
			starImage2.setImageResource(R.drawable.star_yellow);
			starImage3.setImageResource(R.drawable.star_yellow);
			starImage4.setImageResource(R.drawable.star_yellow);
			starImage5.setImageResource(R.drawable.star_yellow);
			return;
		} else {
			return;
		}
		starImage5.setImageResource(R.drawable.star_gray);
	}
	
	/**
	 * PLAY_COUNT is incremented before play begins, so it counts started games, which is what the
	 * prompt thresholds compare against.
	 */
	public void startGame(){
		incrementPlayCount();
		resetGame();
		newGame();
		showGameScreen();
	}
}
