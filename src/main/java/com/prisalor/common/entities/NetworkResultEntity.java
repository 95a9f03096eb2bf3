/*
 * Holds whether a server answer carried correct data, along with a background string that callers
 * set.
 */
package com.prisalor.common.entities;

public class NetworkResultEntity {
    private boolean mHasCorrectData;
    private String mBackground;

    public boolean hasCorrectData() {
        return mHasCorrectData;
    }

    public void setHasCorrectData(boolean hasCorrectData) {
        mHasCorrectData = hasCorrectData;
    }

    public void setBackground(String background) {
        mBackground = background;
    }
}
