/*
 * Wraps an AlertDialog.Builder whose content view is one ColorPickerView; each setter passes its
 * value on to the builder or the view and returns this, so calls can be chained. The positive
 * button reads the view's colour when it is clicked, so it gets the last dot touched, or the
 * initial colour if none was touched.
 */
package com.valratro.fivexdesigns.colorpickerbuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.valratro.fivexdesigns.colorpicker.ColorPickerView;
import com.valratro.fivexdesigns.colorpicker.OnColorSelectedListener;

/** Builds a dialog with a colour wheel; its positive button hands over the selected colour. */
public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private final ColorPickerView pickerView;

    /**
     * Private: instances are made through with().
     */
    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        pickerView = new ColorPickerView(context);
        builder.setView(pickerView);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int titleRes) {
        builder.setTitle(titleRes);
        return this;
    }

    /**
     * The wheel uses this to preselect a dot only when it is sized, so it belongs before the
     * dialog is shown; until a dot is touched it is also the colour the positive button hands
     * over.
     */
    public ColorPickerDialogBuilder initialColor(int color) {
        pickerView.setInitialColor(color);
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WheelType wheelType) {
        pickerView.setWheelType(wheelType);
        return this;
    }

    /**
     * Like the wheel type, the density takes effect only when the wheel is sized.
     */
    public ColorPickerDialogBuilder density(int density) {
        pickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        pickerView.setOnColorSelectedListener(listener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textRes, final ColorPickerClickListener listener) {
        builder.setPositiveButton(textRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int color = pickerView.getSelectedColor();
                // allColors holds only the selected colour.
                listener.onClick(dialog, color, new Integer[]{color});
            }
        });
        return this;
    }

    /**
     * The listener goes straight to the AlertDialog builder, so it gets the standard which value
     * and no colour.
     */
    public ColorPickerDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textRes, listener);
        return this;
    }

    public AlertDialog build() {
        return builder.create();
    }
}
