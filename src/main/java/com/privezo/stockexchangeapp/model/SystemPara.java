/*
 * Wraps a single string value, with no key field of its own.
 */
package com.privezo.stockexchangeapp.model;

public class SystemPara {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
