/*
 * Response wrapper adding a single value of type T to the success flag and message.
 */
package com.privezo.stockexchangeapp.view;

public class GeneralResult<T> extends BaseResult {
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
