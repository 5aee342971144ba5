package com.evroro.ams.interfaces;

/**
 * Answers of the app's dialogs: WarnDialog's button calls warnDialog, SuccessDialog's successDialog, YesNoDialog's yesOption or noOption.
 */
public interface PopupInterface {
    /**
     * Implementers get all four callbacks; each dialog calls only the ones named above.
     */
    void warnDialog();
    void successDialog();
    void yesOption();
    void noOption();
}
