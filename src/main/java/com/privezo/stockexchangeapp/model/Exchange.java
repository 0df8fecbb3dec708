/*
 * Plain bean for one holding: stock code and name, share count, price, the amount frozen for it,
 * the change ratio and a date string. It does no validation or arithmetic, and every field is a
 * boxed type that stays null until set, so readers must check before unboxing.
 */
package com.privezo.stockexchangeapp.model;

/**
 * A holding of the logged-in user; date is yyyyMMdd.
 */
public class Exchange {
    private String code;
    private String name;
    private Integer quantity;
    private Double price;
    /**
     * A Double here, whereas ExchangeLog keeps its freeze amount as a BigDecimal, so moving values
     * between them needs care with rounding.
     */
    private Double freezeAmount;
    private Double floatRatio;
    /**
     * Kept as text rather than a Date, so any parsing or comparison is left to callers.
     */
    private String date;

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

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getFreezeAmount() {
        return freezeAmount;
    }

    public void setFreezeAmount(Double freezeAmount) {
        this.freezeAmount = freezeAmount;
    }

    public Double getFloatRatio() {
        return floatRatio;
    }

    public void setFloatRatio(Double floatRatio) {
        this.floatRatio = floatRatio;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
