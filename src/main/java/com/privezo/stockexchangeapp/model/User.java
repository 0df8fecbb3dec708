/*
 * Serializable bean for a user account, the form in which ExchangeLog embeds its user: name,
 * balance, frozen amount and counts of won, lost and total trades. Balance is a BigDecimal while
 * freezeAmount is a Double.
 */
package com.privezo.stockexchangeapp.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class User implements Serializable {
    private String name;
    private BigDecimal balance;
    private Double freezeAmount;
    /**
     * Boxed Integers, null until set, so any ratio computed from win, lose and exchangeCount needs
     * both a null check and a zero check.
     */
    private Integer win;
    private Integer lose;
    private Integer exchangeCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public Double getFreezeAmount() {
        return freezeAmount;
    }

    public void setFreezeAmount(Double freezeAmount) {
        this.freezeAmount = freezeAmount;
    }

    public Integer getWin() {
        return win;
    }

    public void setWin(Integer win) {
        this.win = win;
    }

    public Integer getLose() {
        return lose;
    }

    public void setLose(Integer lose) {
        this.lose = lose;
    }

    public Integer getExchangeCount() {
        return exchangeCount;
    }

    public void setExchangeCount(Integer exchangeCount) {
        this.exchangeCount = exchangeCount;
    }
}
