/*
 * Has a single abstract method, so a lambda can implement it.
 */
package com.calvenix.onet2.about;

/**
 * Callback of the about dialog: its licences button asks the host to show the open-licence
 * dialog.
 */
public interface iAboutClick {

    void showOpenLicenseDialog();
}
