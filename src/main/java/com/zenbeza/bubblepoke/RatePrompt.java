/*
 * Fills static fields that the rate and promo dialogs read: the store link from the package name,
 * and the promo link and three images from resources. load() compares the promo code resource with
 * the code MainActivity saved, and on any difference clears the saved choice and saves the
 * resource's code before building the promo dialog.
 */
package com.zenbeza.bubblepoke;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Holds what the rate and promo dialogs of MainActivity show: this game's store page, and the
 * promo taken from the app's own resources.
 */
public class RatePrompt {
	/**
	 * Static, so every reader sees what the most recently constructed RatePrompt and its load()
	 * set.
	 */
	public static String rateUrlBase = "market://details?id=";
	public static String rateUrlPath;
	public static String promoUrl;
	public static Bitmap promoImage, yesButtonImage, noButtonImage;

	MainActivity activity;

	public RatePrompt(MainActivity activity) {
		this.activity = activity;
		rateUrlPath = activity.getPackageName();
	}

	public void load() {
		int code = activity.getResources().getInteger(R.integer.promo_code);
		promoUrl = activity.getString(R.string.promo_url);
		promoImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.promo);
		yesButtonImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.promo_yes);
		noButtonImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.promo_no);
		// A new promo is offered again, whatever was chosen for the last one.
		if (code != activity.getCode()) {
			activity.resetChoice();
			activity.saveCode(code);
		}
		activity.buildPromoDialog();
	}
}
