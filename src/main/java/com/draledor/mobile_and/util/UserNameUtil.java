/*
 * Builds user-facing name strings, falling back to the person string resource where a name is
 * missing.
 */
package com.draledor.mobile_and.util;

import android.content.Context;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.MentisUser;
import com.draledor.mobile_and.services.SessionManager;

import java.util.regex.Matcher;

public class UserNameUtil
{

	/**
	 * First name "First" and last name "Last" give "First L"; with no last name the result keeps a
	 * trailing space ("First "), and a null user gives "".
	 */
	public static String getShortName(MentisUser user)
	{
		String result = "";
		if (user != null)
		{
			result += (user.getFirstName() != null ? (user.getFirstName() + " ") : "");
			if (user.getLastName() != null)
			{
				result += user.getLastName().length() > 1 ? user.getLastName().substring(0, 1) : user.getLastName();
			}
		}
		return result;
	}


	/**
	 * token is a regular expression because replaceAll is used, so its metacharacters keep their
	 * regex meaning. A null replacement becomes the person string, and upper-casing uses the
	 * default locale.
	 */
	public static String replaceTerm(Context context, String originalText, String token, String replacement, boolean toUpperCase)
	{
		if (replacement == null)
		{
			replacement = context.getString(R.string.person);
		}
		// the replacement is inserted literally, so names with '$' or '\' are safe
		return originalText.replaceAll(token, Matcher.quoteReplacement(toUpperCase ? replacement.toUpperCase() : replacement));
	}


	/**
	 * Reads the dependent or the main user from the session manager; both must be set, since the
	 * first name is read from them directly.
	 */
	public static String getFirstNameOrDefault(Context context, SessionManager sessionManager, boolean isDependent)
	{
		String firstName = isDependent ? sessionManager.getDependent().getFirstName() : sessionManager.getMentisUser().getFirstName();

		if (firstName == null)
		{
			firstName = context.getString(R.string.person);
		}

		return firstName;
	}

}
