/*
 * Called by the dialog's positive button with the selected colour; the builder passes that same
 * colour alone as allColors.
 */
package com.valratro.fivexdesigns.colorpickerbuilder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
