/*
 * Writes a range row's value back when the user releases its seek bar, as the minimum plus the
 * bar's progress, and refreshes the caption shown above it.
 */
package ru.calbeto.taxi.driver.fragments;

import android.widget.SeekBar;
import android.widget.TextView;

import ru.calbeto.taxi.driver.ui.RangeItem;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class RangeSeekListener implements SeekBar.OnSeekBarChangeListener {
  final InputItemAdapter adapter;
  SeekBar seekBar;

  public RangeSeekListener(InputItemAdapter adapter, SeekBar seekBar) {
    this.adapter = adapter;
    this.seekBar = seekBar;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekbar) {
    // The position comes from the seek bar this listener was created with, whose id getView sets
    // to the row.
    int position = seekBar.getId();
    if (position < adapter.items.size()) {
      try {
        RangeItem item = (RangeItem) adapter.items.get(position);
        // With min 10 and progress 15, the stored value is 25, and the caption becomes "caption:
        // 25".
        item.setValue(item.min + seekbar.getProgress());
        ((TextView)seekbar.getTag()).setText(String.format("%s: %d", item.getCaption(), item.getRawValue()));
      }
      catch(Exception ex) {
        ErrorReporter2.reportError("Ошибка при обновлении элемента", ex);
      }
    }
  }
}
