/*
 * Small string helpers for labels: a time plus "created by" label, a bulleted list and a
 * fixed-format date.
 */
package com.draledor.mobile_and.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.services.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TextUtil
{

	/**
	 * Only the time of day is shown, in the device's 12- or 24-hour setting; a null date leaves it
	 * out. A null name falls back to the session user's name.
	 */
	public static String buildCreatedByLabel(Context context, Date date, String name)
	{
		java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
		String dateStr = "";
		if (date != null)
		{
			dateStr = timeFormat.format(date);
		}

		return dateStr + context.getString(R.string.created_by) + (name != null ? name : SessionManager.getInstance().getMentisUser().getName());
	}


	/**
	 * For ["a", "b"] the result is "• a\n• b"; a single element gets no bullet ("a"), and an empty
	 * array gives "".
	 */
	public static String joinBullets(String[] list)
	{
		String result = "";
		if (list.length > 1)
		{
			result += "\u2022 ";
		}

		for (int i = 0; i < list.length; i++)
		{
			result += list[i];

			if (i < (list.length - 1))
			{
				result += "\n\u2022 ";
			}
		}

		return result;
	}


	public static String formatDate(final Date date)
	{
		// Locale.US keeps the digits ASCII and the yyyy-MM-dd layout fixed whatever the device
		// locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return dateFormat.format(date);
	}
}
