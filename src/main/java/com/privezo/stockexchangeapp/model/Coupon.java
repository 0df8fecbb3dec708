/*
 * Holds one coupon's id and its amount as a BigDecimal; ExchangeLog refers to a coupon by this id
 * through couponId.
 */
package com.privezo.stockexchangeapp.model;

import java.math.BigDecimal;

public class Coupon {
    private Long id;
    private BigDecimal amount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
