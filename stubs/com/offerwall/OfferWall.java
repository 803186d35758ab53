// Stand-in for the offer wall, an ad and billing service where users earn points by taking
// offers: it keeps the points (0 to start with), spends them, and shows a wall with no offers.
// Nothing in the app adds points; only a test's own call of awardPoints does.
package com.offerwall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class OfferWall {
	static SharedPreferences points(Context ctx) {
		return ctx.getSharedPreferences("offerwall", 0);
	}

	public static int getPoints(Context ctx) {
		return points(ctx).getInt("points", 0);
	}

	/** Refused, and nothing spent, when the points fall short. */
	public static boolean spendPoints(Context ctx, int amount) {
		int points = getPoints(ctx);
		if (points < amount) {
			return false;
		}
		points(ctx).edit().putInt("points", points - amount).commit();
		return true;
	}

	public static void showOffers(Context ctx) {
		new AlertDialog.Builder(ctx).setTitle("赚取积分").setMessage("暂时没有可以完成的任务")
				.setPositiveButton("关闭", null).show();
	}

	/** What the service does when a user completes an offer. */
	public static void awardPoints(Context ctx, int amount) {
		points(ctx).edit().putInt("points", getPoints(ctx) + amount).commit();
	}
}
