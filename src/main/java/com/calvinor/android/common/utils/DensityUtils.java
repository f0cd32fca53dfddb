/*
 * Converts dip to pixels and styles HTML text for views.
 */
package com.calvinor.android.common.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public final class DensityUtils {

	public static int dipToPx(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating, so the result rounds to nearest: 3 dip at density 1.5 is
		// 4.5, plus 0.5 gives 5.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * Renders the HTML text in one size and colour; its links stay as URLSpans.
	 */
	public static Spanned toStyledText(Context context, String html, int sizePx, int color) {
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
		// Both spans cover the whole text and are inclusive at both ends, so text inserted at
		// either end takes the same size and colour. sizePx is in pixels.
		text.setSpan(new AbsoluteSizeSpan(sizePx), 0, text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		text.setSpan(new ForegroundColorSpan(color), 0, text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return text;
	}
}
