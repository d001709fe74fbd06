/*
 * Adds the card number, bank name and card type to the common status fields.
 */
package com.lorritor.module;

/**
 * Answer of "bank_card_ocr".
 */
public class OCRBankResponse extends BaseResponse {
    public String bank_card_number;
    public String bank_name;
    public String card_type;
}
