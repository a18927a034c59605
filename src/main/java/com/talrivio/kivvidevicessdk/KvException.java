/*
 * Checked exception that holds its own message, which getMessage returns in place of the
 * superclass message.
 */
package com.talrivio.kivvidevicessdk;

/**
 *  KvException
 *  @brief  调Kivvi异常时抛出的异常类型
 */

public class KvException extends Exception {
    String message;

    public KvException(String ErrorMessage) {
        message = ErrorMessage;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
