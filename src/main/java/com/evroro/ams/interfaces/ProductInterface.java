package com.evroro.ams.interfaces;

import com.evroro.ams.entities.Product;

/**
 * Changes in a product list: a quantity was entered, or a product's media file is to be opened.
 */
public interface ProductInterface {
    /**
     * Carries no product; implementers re-read the list to see what changed.
     */
    void onProductSelect();
    void openFile(Product item);
}
