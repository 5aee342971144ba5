package com.evroro.ams.interfaces;

import com.evroro.ams.entities.Product;

/**
 * Stock and suggested quantities entered for a product in CheckQtyDialog.
 */
public interface CheckQtyInterface {
    /**
     * Quantities arrive as the entered text; implementers parse them.
     */
    void onQtyChecked(Product product, String qtyStock, String qtySuggest, int a, int b);
}
