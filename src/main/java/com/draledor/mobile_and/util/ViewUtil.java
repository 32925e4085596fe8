/*
 * Static view helpers: a top margin placed below the action bar, a tutorial launched once per type
 * and remembered in preferences, drawable lookups that log instead of throwing, and toolbar
 * tinting for a light or dark theme. ToolbarTheme carries the color resource that
 * applyToolbarTheme reads.
 */
package com.draledor.mobile_and.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.TutorialActivity;

public class ViewUtil
{


	/**
	 * The view's layout params must be MarginLayoutParams or the cast throws ClassCastException.
	 * At density 2 with a 56dp action bar (112 px), passing 8 gives 112 + 16 = 128 px. The margin
	 * changes the existing params in place and takes effect the next time the view is laid out.
	 */
	public static void setTopMarginWithActionBar(Context context, View view, int pixelsBelowActionBar)
	{
		int actionBarHeight = 0;

		//obtainStyledAttributes gets caller's theme only
		TypedArray arr = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
		// A theme without actionBarSize yields 0, so the margin is just the converted offset.
		actionBarHeight = (int) arr.getDimension(0, 0);
		arr.recycle();

		//convert pixelsBelowActionBar from dp to pixels
		int topMargin = (int) (actionBarHeight + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelsBelowActionBar, context.getResources()
				.getDisplayMetrics()));

		//apply top margin adjustment
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		mlp.setMargins(mlp.leftMargin, topMargin, mlp.rightMargin, mlp.bottomMargin);
	}

	/**
	 * LIGHT tints the toolbar white and DARK uses the blue label color.
	 */
	public enum ToolbarTheme
	{
		LIGHT(R.color.white), DARK(R.color.observation_label_blue);

		public int colorRes = 0;

		ToolbarTheme(int color)
		{
			this.colorRes = color;
		}


	}

	/**
	 * The key is per type, so type 3 uses "showTutorial3". A missing key reads as true, so the
	 * first call shows the tutorial. The flag is cleared with a synchronous commit before
	 * launching, so each type is shown at most once even if the tutorial is not finished.
	 */
	@SuppressLint("CommitPrefEdits")
	public static void showTutorialIfFirstUse(Context context, int type)
	{
		final String showKey = "showTutorial" + type;
		SharedPreferences sharedPref = context.getSharedPreferences("FirstUseTutorial", Context.MODE_PRIVATE);
		boolean show = sharedPref.getBoolean(showKey, true);

		if (show)
		{
			//disable tutorial
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(showKey, false);
			editor.commit();

			Intent intent = new Intent(context, TutorialActivity.class);
			intent.putExtra("TUTORIAL_TYPE", type);
			// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which
			// is not set here, so callers should pass an activity.
			context.startActivity(intent);
		}
	}

	/**
	 * Ids of 0 or below are ignored; when the lookup fails the image view keeps its current
	 * drawable and only a log line is written.
	 */
	public static void setImageDrawableSafe(Resources resources, ImageView imageView, int drawableResource)
	{
		if (drawableResource <= 0)
		{
			return;
		}

		try
		{
			final Drawable drawable = ResourcesCompat.getDrawable(resources, drawableResource, null);
			if (drawable != null)
			{
				imageView.setImageDrawable(drawable);
			}
			else
			{
				Log.e("ViewUtil", "ViewUtil.setImageViewDrawable failed to get drawable resource for id ");
			}
		}
		catch (Resources.NotFoundException e)
		{
			Log.e("ViewUtil", "ViewUtil.setImageViewDrawable can't get drawable resource for id", e);
		}
	}

	/**
	 * Returns null for ids of 0 or below and for missing resources, so callers must check for
	 * null.
	 */
	public static Drawable getDrawableSafe(Resources resources, int drawableResource)
	{
		if (drawableResource <= 0)
		{
			return null;
		}

		try
		{
			return ResourcesCompat.getDrawable(resources, drawableResource, null);
		}
		catch (Resources.NotFoundException e)
		{
			Log.e("ViewUtil", e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Does nothing for a null toolbar. Each of the three child views is looked up by id and tinted
	 * only if it exists and is visible; a hidden view keeps its old color even if it is shown
	 * later.
	 */
	public static void applyToolbarTheme(Context context, Toolbar toolbar, ToolbarTheme theme)
	{

		if (toolbar != null)
		{
			int color = context.getResources().getColor(theme.colorRes);

			Drawable backArrow = toolbar.getNavigationIcon();
			if (backArrow != null)
			{
				// MULTIPLY keeps the icon's shape and scales its colors by the theme color.
				backArrow.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			}
			TextView dropText = (TextView) toolbar.findViewById(R.id.current_dependant_dropdown_text);
			if (dropText != null && dropText.getVisibility() == View.VISIBLE)
			{
				dropText.setTextColor(color);
			}
			TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
			if (title != null && title.getVisibility() == View.VISIBLE)
			{
				title.setTextColor(color);
			}
			ImageView selector = (ImageView) toolbar.findViewById(R.id.current_dependant_dropdown_selector);
			if (selector != null && selector.getVisibility() == View.VISIBLE)
			{
				selector.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			}
		}

	}
}
