/*
 * Static view helpers that screens use to fill dropdowns from string arrays, check required
 * fields, show or hide and enable or disable groups of views, blank out forms, and put dealer and
 * user data into Intents under fixed keys. Each validator checks every view instead of stopping at
 * the first empty one, so all empty fields get an error in one pass and the result is false if any
 * was empty. Views must be of the type a helper casts to, or a ClassCastException is thrown.
 */
package com.ixvelio.mysalesbuddy.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.ixvelio.mysalesbuddy.R;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.User;

public class ViewUtils {
    public static void populateAutoCompleteTextView(Context context, Activity activity, int textArrayResId, int autoCompleteTextViewResId){
        // A raw ArrayAdapter: each string in the array resource becomes one row using the
        // dropdown_menu_popup_item layout.
        ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.dropdown_menu_popup_item, context.getResources().getStringArray(textArrayResId));
        // The view is looked up in the activity, while the strings come from context's resources.
        AutoCompleteTextView autoCompleteTextView = activity.findViewById(autoCompleteTextViewResId);
        autoCompleteTextView.setAdapter(arrayAdapter);
    }



    /**
     * Every argument must be an AppCompatAutoCompleteTextView. Zero views return true, and errors
     * already set on fields that are now filled are not cleared.
     */
    public static boolean validateAllAutoCompleteTextViews(View... views){
        boolean isValid = true;
        AppCompatAutoCompleteTextView tmpTextView = null;
        for(View textView : views){
            tmpTextView = (AppCompatAutoCompleteTextView) textView;
            if (TextUtils.isEmpty(tmpTextView.getText().toString())) {
                tmpTextView.setError("This is required.");
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * AutoCompleteTextView extends EditText, so this also accepts autocomplete fields.
     */
    public static boolean validateAllEditTextViews(View... views){
        boolean isValid = true;
        EditText tmpTextView = null;
        for(View textView : views){
            tmpTextView = (EditText) textView;
            if (TextUtils.isEmpty(tmpTextView.getText().toString())) {
                tmpTextView.setError("This is required.");
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * The instanceof check picks the cast, so any view that is not an
     * AppCompatAutoCompleteTextView must be an EditText.
     */
    public static boolean validateAllMixedTextViews(View... views){
        boolean isValid = true;
        boolean isAutoCompleteTextView = false;
        for(View textView : views){
            isAutoCompleteTextView = textView instanceof AppCompatAutoCompleteTextView;
            if (TextUtils.isEmpty(isAutoCompleteTextView ? ((AppCompatAutoCompleteTextView) textView).getText().toString() : ((EditText) textView).getText().toString())) {
                if(isAutoCompleteTextView) {
                    ((AppCompatAutoCompleteTextView) textView).setError("This is required.");
                } else {
                    ((EditText) textView).setError("This is required.");
                }
                isValid = false;
            }
        }
        return isValid;
    }

    public static boolean validateAllEditTexts(View... views){
        boolean isValid = true;
        EditText tmpEditText = null;
        for(View v : views){
            tmpEditText = (EditText) v;
            if (TextUtils.isEmpty(tmpEditText.getText().toString())) {
                tmpEditText.setError("This is required.");
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * VISIBLE undoes a previous GONE from hideButton.
     */
    public static void displayButton(View... buttons){
        for(View button : buttons){
            button.setVisibility(View.VISIBLE);
        }
    }
    /**
     * GONE also removes the views from layout, so neighbouring views take up their space, unlike
     * INVISIBLE.
     */
    public static void hideButton(View... buttons){
        for(View button : buttons){
            button.setVisibility(View.GONE);
        }
    }
    /**
     * setEnabled on a ViewGroup does not disable its children, so each control must be passed
     * itself.
     */
    public static void disableUI(View... views){
        for(View view : views){
            view.setEnabled(false);
        }
    }
    public static void enableUI(View... views){
        for(View view : views){
            view.setEnabled(true);
        }
    }

    /**
     * Setting null clears the text, and every view must be an EditText.
     */
    public static void makeAllFieldBlank(View... views){
        EditText editText = null;
        for(View view : views){
            editText = (EditText) view;
            editText.setText(null);
        }
    }

    /**
     * The receiving screen must read these exact key strings; the same Intent is returned so the
     * call can be chained.
     */
    public static Intent populateNecessaryIntent(Intent intent, String make, String dealerCode, String dealerId, String userId){
        intent.putExtra("userId", userId);
        intent.putExtra("dealerId", dealerId);
        intent.putExtra("dealerCode", dealerCode);
        intent.putExtra("make", make);
        return intent;
    }

    /**
     * These putExtra overloads are resolved at compile time, so Dealer and User must be Parcelable
     * or Serializable.
     */
    public static Intent populateNecessaryIntent(Intent intent, Dealer dealer, User user){
        intent.putExtra("dealer", dealer);
        intent.putExtra("user", user);
        return intent;
    }

    /**
     * Walks the tree depth first, clearing text fields at every level of nesting, not only direct
     * children.
     */
    public static void clearForm(ViewGroup vg){
        int count = vg.getChildCount();
        View v;

        for(int i=0; i<count; i++){
            v = vg.getChildAt(i);
            if(v instanceof EditText){
                ((EditText)v).setText(null);
            } else if(v instanceof AutoCompleteTextView){
                ((AutoCompleteTextView)v).setText(null);
            }

            // Recursion goes only into groups that have children, and its depth equals the nesting
            // depth of the layout.
            if(v instanceof ViewGroup
                    && ((ViewGroup) v).getChildCount() > 0){
                clearForm((ViewGroup) v);
            }
        }
    }
}
