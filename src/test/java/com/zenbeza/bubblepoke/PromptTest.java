/*
 * Drives MainActivity's promo and rate dialogs through SharedPreferences: CHOICE holds the promo
 * answer and refusal count, SCORE the play count, rate answer and promo code. Tests seed those
 * values, relaunch with launch() for a fresh activity over the same preferences, touch dialog
 * views by id, and read back the saved values and the started VIEW Intent.
 */
package com.zenbeza.bubblepoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PromptTest extends Screen {
	void playAndQuit() {
		startGame();
		activity.onBackPressed();
		// Confirms the quit dialog, so the game counts as played and the menu shows again.
		clickAlert(DialogInterface.BUTTON_POSITIVE);
	}

	String startedUrl() {
		// Throws a NullPointerException if no activity was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void ratePromptShowsOncePerActivityAfterTwoGamesUntilAnswered() {
		// Marks the promo as answered, so only the rate prompt can come up.
		prefs("CHOICE").edit().putInt("CHOICE_TYPE", 1).commit();
		playAndQuit();
		// One game is not enough for the rate prompt.
		assertFalse(activity.rateDialog.isShowing());
		playAndQuit();
		assertTrue(activity.rateDialog.isShowing());

		// With no star picked, view 608 keeps the dialog open and saves no answer.
		touch(activity.rateDialog.findViewById(608));
		assertTrue(activity.rateDialog.isShowing());
		assertFalse(prefs("SCORE").contains("RATE_TYPE"));

		// View 609 closes it, saves 0, and keeps it hidden for the rest of this activity.
		touch(activity.rateDialog.findViewById(609));
		assertFalse(activity.rateDialog.isShowing());
		assertEquals(0, prefs("SCORE").getInt("RATE_TYPE", -1));
		playAndQuit();
		assertFalse(activity.rateDialog.isShowing());

		launch();
		// A new activity asks again after answer 0.
		assertTrue(activity.rateDialog.isShowing());
		touch(activity.rateDialog.findViewById(610));
		// Answer 1 stops the prompt for later launches.
		assertEquals(1, prefs("SCORE").getInt("RATE_TYPE", -1));
		launch();
		assertFalse(activity.rateDialog.isShowing());
	}

	@Test
	public void ratingOpensTheStorePageForFourStarsOrMoreAndThanksForFewer() {
		activity.showRatePrompt();
		touch(activity.starImage3);
		// Three stars: answer 2 is saved and only a thank-you toast shows; no store page opens.
		touch(activity.rateDialog.findViewById(608));
		assertEquals(2, prefs("SCORE").getInt("RATE_TYPE", -1));
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals(activity.getString(R.string.successful), text.getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.showRatePrompt();
		touch(activity.starImage4);
		// Four stars open this package's store page and close the dialog.
		touch(activity.rateDialog.findViewById(608));
		assertEquals("market://details?id=com.zenbeza.bubblepoke", startedUrl());
		assertFalse(activity.rateDialog.isShowing());
	}

	@Test
	public void promoComesFirstAndYesOrTheImageOpensItsPageForGood() {
		// Two plays make both prompts due; the promo comes first at launch.
		prefs("SCORE").edit().putInt("PLAY_COUNT", 2).commit();
		launch();
		assertTrue(activity.promoDialog.isShowing());
		assertFalse(activity.rateDialog.isShowing());
		// View 102 opens the promo link and records CHOICE_TYPE 1.
		activity.promoDialog.findViewById(102).performClick();
		assertEquals(activity.getString(R.string.promo_url), startedUrl());
		assertEquals(1, prefs("CHOICE").getInt("CHOICE_TYPE", 0));
		launch();
		assertFalse(activity.promoDialog.isShowing());
		// With the promo answered, the next launch shows the rate prompt.
		assertTrue(activity.rateDialog.isShowing());

		prefs("CHOICE").edit().putInt("CHOICE_TYPE", 0).commit();
		launch();
		// View 103 does the same as 102.
		activity.promoDialog.findViewById(103).performClick();
		assertEquals(activity.getString(R.string.promo_url), startedUrl());
		assertEquals(1, prefs("CHOICE").getInt("CHOICE_TYPE", 0));
	}

	@Test
	public void backOnTheMenuShowsADuePromptBeforeLeaving() {
		// With nothing seeded, back on the menu brings up the promo instead of leaving.
		activity.onBackPressed();
		assertTrue(activity.promoDialog.isShowing());
		// View 101 declines and counts one refusal; the next back leaves.
		activity.promoDialog.findViewById(101).performClick();
		assertEquals(1, prefs("CHOICE").getInt("NO_COUNT", 0));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		prefs("SCORE").edit().putInt("PLAY_COUNT", 2).commit();
		launch();
		assertFalse(activity.promoDialog.isShowing());
		activity.onBackPressed();
		// After that refusal the promo stays hidden at launch, and back brings up the due rate
		// prompt instead.
		assertTrue(activity.rateDialog.isShowing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNewPromoCodeOffersThePromoAgain() {
		int code = activity.getResources().getInteger(R.integer.promo_code);
		prefs("SCORE").edit().putInt("CODE", code).commit();
		prefs("CHOICE").edit().putInt("CHOICE_TYPE", 1).putInt("NO_COUNT", 2).commit();
		launch();
		// A saved code equal to the resource's leaves the answer and refusals alone.
		assertEquals(1, prefs("CHOICE").getInt("CHOICE_TYPE", 0));
		assertEquals(2, prefs("CHOICE").getInt("NO_COUNT", 0));

		prefs("SCORE").edit().putInt("CODE", code + 1).commit();
		launch();
		// A saved code that differs clears both and stores the resource's code.
		assertEquals(0, prefs("CHOICE").getInt("CHOICE_TYPE", -1));
		assertEquals(0, prefs("CHOICE").getInt("NO_COUNT", -1));
		assertEquals(code, prefs("SCORE").getInt("CODE", 0));
	}
}
