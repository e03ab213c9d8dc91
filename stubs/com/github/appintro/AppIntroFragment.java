// Stands in for com.github.appintro.AppIntroFragment of AppIntro 6 (com.github.AppIntro:AppIntro),
// which no registry here serves. Only newInstance(title, description, imageDrawable, bgColor,
// titleColor, descColor), which the app calls.
package com.github.appintro;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A slide showing a title, an image (none when imageDrawable is 0) and a description on a
 * background colour. The views are built in code from the arguments.
 */
public final class AppIntroFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_IMAGE = "imageDrawable";
    private static final String ARG_BG_COLOR = "bgColor";
    private static final String ARG_TITLE_COLOR = "titleColor";
    private static final String ARG_DESC_COLOR = "descColor";

    public static AppIntroFragment newInstance(CharSequence title, CharSequence description,
                                               int imageDrawable, int bgColor, int titleColor,
                                               int descColor) {
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_DESCRIPTION, description);
        args.putInt(ARG_IMAGE, imageDrawable);
        args.putInt(ARG_BG_COLOR, bgColor);
        args.putInt(ARG_TITLE_COLOR, titleColor);
        args.putInt(ARG_DESC_COLOR, descColor);
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());

        // AppIntro's own slide inflates its bundled XML layout and supports more options, such as
        // fonts and a background drawable; this stub builds a plain vertical layout with fixed
        // sizes instead.
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(args.getInt(ARG_BG_COLOR));

        TextView title = new TextView(requireContext());
        title.setText(args.getCharSequence(ARG_TITLE));
        title.setTextColor(args.getInt(ARG_TITLE_COLOR));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int image = args.getInt(ARG_IMAGE);
        if (image != 0) {
            ImageView imageView = new ImageView(requireContext());
            imageView.setImageResource(image);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
            imageParams.topMargin = padding;
            imageParams.bottomMargin = padding;
            root.addView(imageView, imageParams);
        }

        TextView description = new TextView(requireContext());
        description.setText(args.getCharSequence(ARG_DESCRIPTION));
        description.setTextColor(args.getInt(ARG_DESC_COLOR));
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = padding;
        root.addView(description, descParams);
        return root;
    }
}
