/*
 * A LinearLayout for an app-rating prompt that inflates view_app_rating into itself and shows the
 * app's icon and label. Its setters attach click listeners to its three buttons. The constructor
 * runs setup, which inflates and binds the views before anything reads them, so the listener
 * setters work on any constructed instance. Only a Context constructor is declared, so the view is
 * created in code.
 */
package com.valvivo.broken_screen_prank.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvivo.broken_screen_prank.R;

public class AppRatingView extends LinearLayout {
    ImageView appIcon;
    TextView titleLabel;
    TextView messageLabel;
    Button rateUsButton;
    Button cancelButton;
    Button exitButton;

    public AppRatingView(Context context) {
        super(context);
        setup(context);
    }

    /**
     * Caches the child views and applies asset fonts; Typeface.createFromAsset throws if a named
     * font file is absent from assets.
     */
    private void bindViews(View view) {
        appIcon = (ImageView) view.findViewById(R.id.ivApp);
        titleLabel = (TextView) view.findViewById(R.id.labelTitle);
        messageLabel = (TextView) view.findViewById(R.id.labelMessage);
        rateUsButton = (Button) view.findViewById(R.id.btnOK);
        cancelButton = (Button) view.findViewById(R.id.btnNeutral);
        exitButton = (Button) view.findViewById(R.id.btnCancel);

        titleLabel.setTypeface(Typeface.createFromAsset(getContext()
                .getAssets(), "fonts/patua_one.ttf"));
        messageLabel.setTypeface(Typeface.createFromAsset(getContext()
                .getAssets(), "fonts/roboto_regular.ttf"));
        rateUsButton.setTypeface(Typeface.createFromAsset(getContext()
                .getAssets(), "fonts/patua_one.ttf"));
        cancelButton.setTypeface(Typeface.createFromAsset(getContext()
                .getAssets(), "fonts/roboto_regular.ttf"));
        exitButton.setTypeface(Typeface.createFromAsset(getContext()
                .getAssets(), "fonts/roboto_regular.ttf"));
    }

    private void setup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's children are added to this view and this is
        // returned, so findViewById searches the inflated hierarchy.
        View contentView = inflater.inflate(R.layout.view_app_rating, this, true);
        bindViews(contentView);

        appIcon.setImageDrawable(getAppIcon(context));
        titleLabel.setText(getAppName(context));
    }

    public String getAppName(Context context) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Returns the app's label, or "Unknown" when the lookup of its own package fails.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "Unknown");
    }

    /**
     * Cancel maps to btnNeutral and exit to btnCancel, while rate us maps to btnOK.
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setExitClickListener(View.OnClickListener listener) {
        exitButton.setOnClickListener(listener);
    }

    public void setRateUsClickListener(View.OnClickListener listener) {
        rateUsButton.setOnClickListener(listener);
    }

    public Drawable getAppIcon(Context context) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Returns null when the lookup fails, and setImageDrawable(null) then leaves the icon view
        // empty.
        return ai != null ? ai.loadIcon(pm) : null;
    }
}
