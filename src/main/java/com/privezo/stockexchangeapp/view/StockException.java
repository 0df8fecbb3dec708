/*
 * Unchecked exception carrying only a message, so throwers need no throws clause.
 */
package com.privezo.stockexchangeapp.view;

public class StockException extends RuntimeException {
    public StockException(String msg){
        super(msg);
    }
}
