/*
 * Keeps the input-size spinner's drop-down check mark in step with the user's choice by forwarding
 * the selected position to the spinner's InputSizeAdapter; no setting value is written.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Implements ScanSpinnerSelectListener. This class works for spinner(inputsize)
 */
class ScanSpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    final ScanSettingAdapter adapter;

    ScanSpinnerSelectListener(ScanSettingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Spinner spinner = (Spinner) adapterView;
        // The InputSizeAdapter is taken from the spinner itself, which must hold one.
        InputSizeAdapter adapter = (InputSizeAdapter) spinner.getAdapter();
        adapter.setSelectedPosition(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // do nothing. implements this method for interface
    }
}
