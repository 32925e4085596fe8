/*
 * Feeds a spinner that switches between dependents. The closed spinner shows the chosen
 * dependent's name, tinted with MainActivity's colour scheme when one is set. Each dropdown row
 * shows a name, a relationship and a profile picture, and a bar plus bold text mark the dependent
 * that SessionManager holds as current. The same list object is both ArrayAdapter's backing data
 * and the field that both views index by position.
 */
package com.draledor.mobile_and.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.models.Dependent;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.ImageLoader;

import java.util.ArrayList;

public class DependentSpinnerAdapter extends ArrayAdapter<Object> {
    ArrayList<Dependent> dependents;
    LayoutInflater inflater;


    public DependentSpinnerAdapter(Context context, ArrayList<Dependent> dependents) {
        // Resource id 0 is passed because both getView and getDropDownView inflate their own
        // layouts instead of ArrayAdapter's default text view.
        super(context, 0, (ArrayList)dependents);
        this.dependents = dependents;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Only the closed spinner uses the top template; dropdown rows use a separate item
            // template.
            convertView = inflater.inflate(R.layout.dependent_spinner_top_template, parent, false);
        }
        TextView tv = (TextView)convertView.findViewById(R.id.current_dependant_dropdown_text);
        tv.setText(dependents.get(position).getName());

        // The colour scheme is a static field on MainActivity. While it is null, the text and
        // selector keep the layout's colours or whatever an earlier bind of a recycled view left.
        if(MainActivity.colorScheme != null) {
            int viewColor = convertView.getResources().getColor(MainActivity.colorScheme.primaryColor);
            tv.setTextColor(viewColor);

            ImageView selectorImg = (ImageView) convertView.findViewById(R.id.current_dependant_dropdown_selector);
            if (selectorImg != null) {
                // MULTIPLY blends the primary colour into the selector image rather than replacing
                // its pixels. The null check lets layouts without a selector image still bind.
                selectorImg.setColorFilter(viewColor, PorterDuff.Mode.MULTIPLY);
            }
        }

        return convertView;

    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.dependent_spinner_item_template, parent, false);
        }
        // Matching is by uid, so a different Dependent object for the same person still counts as
        // current. SessionManager must already hold a dependent with a non-null uid, or this line
        // throws NullPointerException.
        boolean isCurrentSelectedAccount = SessionManager.getInstance().getDependent().getUid().equals(dependents.get(position).getUid());

        TextView tv = (TextView)convertView.findViewById(R.id.dependant_dropdown_text);
        TextView relationshipView = (TextView) convertView.findViewById(R.id.dependant_dropdown_relationship);
        ImageView profileImage = (ImageView) convertView.findViewById(R.id.dependant_dropdown_image);
        tv.setText(dependents.get(position).getName());
        relationshipView.setText(dependents.get(position).getRelationship());

        ImageLoader.loadProfilePicture(getContext(), dependents.get(position), profileImage);

        View v = convertView.findViewById(R.id.dependent_selected_account_bar);
        // The bar and the typeface are set on both branches, so a recycled row drops the marks of
        // the dependent it showed before. INVISIBLE keeps the bar's space, so rows stay aligned.
        v.setVisibility(!isCurrentSelectedAccount ? View.INVISIBLE : View.VISIBLE);

        tv.setTypeface(null, isCurrentSelectedAccount ? Typeface.BOLD : Typeface.NORMAL);

        return convertView;
    }


}
