/*
 * Callback pair for a dialog's two buttons, each given the int selection.
 */
package com.callerix.cloudclassroom_hbwy.tools;

public interface DialogListener {
    public void negative(int select);
    public void positive(int select);
}
