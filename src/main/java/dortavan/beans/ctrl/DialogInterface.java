package dortavan.beans.ctrl;

/**
 * A picker dialog (year, month, day, hour, minute) kept by a viewer; the viewer calls
 * removeSheet when it closes its own sheet.
 */
public interface DialogInterface {

  /**
   * Takes the dialog's sheet off the screen and drops what it holds.
   */
  void removeSheet();
}
