/*
 * Serializable bean for one trade record, linking the stock, the trade type, the share count, a
 * coupon by id, the money amounts, a creation time and the user who made it. Money fields are
 * BigDecimal while profit is a Double. Every field it holds must itself be serializable for Java
 * serialisation of this class to succeed, which Date and User both are.
 */
package com.privezo.stockexchangeapp.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One trade: type 1 buy, 2 sale, 3 hold.
 */
public class ExchangeLog implements Serializable {
    private String code;
    private String name;
    /**
     * Boxed and unchecked, so any integer, or null, can be stored; only the values in the class
     * comment carry meaning.
     */
    private Integer type;
    private Integer quantity;
    /**
     * Refers to Coupon.getId rather than holding a Coupon; as a boxed Long it can be null.
     */
    private Long couponId;
    private BigDecimal price;
    private BigDecimal amount;
    /**
     * freezeAmount and unfreezeAmount are separate fields; the class does not derive either from
     * amount or from each other.
     */
    private BigDecimal freezeAmount;
    private BigDecimal unfreezeAmount;
    /**
     * A Double rather than a BigDecimal, unlike the money fields above, so arithmetic mixing them
     * needs a conversion.
     */
    private Double profit;
    private Date createTime;
    /**
     * Serialised along with the log; User implements Serializable, which this requires.
     */
    private User user;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Long getCouponId() {
        return couponId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getFreezeAmount() {
        return freezeAmount;
    }

    public void setFreezeAmount(BigDecimal freezeAmount) {
        this.freezeAmount = freezeAmount;
    }

    public BigDecimal getUnfreezeAmount() {
        return unfreezeAmount;
    }

    public void setUnfreezeAmount(BigDecimal unfreezeAmount) {
        this.unfreezeAmount = unfreezeAmount;
    }

    public Double getProfit() {
        return profit;
    }

    public void setProfit(Double profit) {
        this.profit = profit;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
