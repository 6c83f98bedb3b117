/*
 * Receives the colour of each dot the wheel selects by touch, as an ARGB int.
 */
package com.valratro.fivexdesigns.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
