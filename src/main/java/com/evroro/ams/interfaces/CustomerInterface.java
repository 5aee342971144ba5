package com.evroro.ams.interfaces;

import com.evroro.ams.entities.Customer;

/**
 * Taps on a customer row or in the customer check-in dialog.
 */
public interface CustomerInterface {
    /**
     * A row tap; taps in the check-in dialog go to onCheckinCustomerSelected.
     */
    void onCustomerSelected(Customer customer);
    void onCheckinCustomerSelected(Customer customer);
    void onDeleted(Customer customer);
}
