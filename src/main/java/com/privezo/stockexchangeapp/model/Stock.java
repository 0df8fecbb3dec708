/*
 * Bean pairing a stock's code and name with a follow flag; isCollect is a boxed Boolean, so an
 * unset flag reads as null rather than false.
 */
package com.privezo.stockexchangeapp.model;

public class Stock {
    private String code;
    private String name;
    private Boolean isCollect;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(Boolean isCollect) {
        this.isCollect = isCollect;
    }
}
