/*
 * Holds UI colours and the blur flag, each starting at a fixed default. Only the background colour
 * and blur have setters, so the button, section, list and on colours keep their defaults. Callers
 * make fresh instances, so a change to one instance reaches no other.
 */
package com.prisalor.model;

import android.graphics.Color;

public class UiSettings {
    private int mBgColor = Color.WHITE;
    /**
     * False by default, so ImageFetcher shows images unblurred unless a caller sets it.
     */
    private boolean mUseBlurEffect;
    private int mButtonBgColor = Color.rgb(0x3F, 0x51, 0xB5);
    private int mButtonTextColor = Color.WHITE;
    private int mSectionTextColor = Color.DKGRAY;
    private int mListBgColor = Color.WHITE;
    private int mTurnOnColor = Color.rgb(0x4C, 0xAF, 0x50);

    public int getBgColor() {
        return mBgColor;
    }

    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
    }

    public boolean isUseBlurEffect() {
        return mUseBlurEffect;
    }

    public void setUseBlurEffect(boolean useBlurEffect) {
        mUseBlurEffect = useBlurEffect;
    }

    public int getButtonBgColor() {
        return mButtonBgColor;
    }

    public int getButtonTextColor() {
        return mButtonTextColor;
    }

    public int getSectionTextColor() {
        return mSectionTextColor;
    }

    public int getListBgColor() {
        return mListBgColor;
    }

    public int getTurnOnColor() {
        return mTurnOnColor;
    }
}
