package com.prisalor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.app_d55695.layout.R;
import com.prisalor.model.UiSettings;

public class ViewUtils {
    public static void showNoDataToast(Context context) {
        Toast.makeText(context, R.string.no_data, Toast.LENGTH_SHORT).show();
    }

    public static void showNetwortErrorToast(Context context) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    public static void closeKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * On: the track in the on colour and the knob at its end; off: a grey track and the knob at
     * its start. The knob lies in a FrameLayout over the track.
     */
    public static void updateTurnOnOffViewState(boolean on, ImageView circle, ImageView background,
                                                UiSettings uiSettings) {
        background.setColorFilter(on ? uiSettings.getTurnOnColor() : Color.LTGRAY);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) circle.getLayoutParams();
        layoutParams.gravity = (on ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL;
        circle.setLayoutParams(layoutParams);
    }
}
