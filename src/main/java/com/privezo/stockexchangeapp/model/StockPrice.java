/*
 * Bean for a quote: current price, close price and a difference rate. The three values are boxed
 * Doubles that start null, and the class does not compute diffRate from the two prices.
 */
package com.privezo.stockexchangeapp.model;

public class StockPrice {
    private Double nowPrice;
    private Double closePrice;
    private Double diffRate;

    public Double getNowPrice() {
        return nowPrice;
    }

    public void setNowPrice(Double nowPrice) {
        this.nowPrice = nowPrice;
    }

    public Double getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(Double closePrice) {
        this.closePrice = closePrice;
    }

    public Double getDiffRate() {
        return diffRate;
    }

    public void setDiffRate(Double diffRate) {
        this.diffRate = diffRate;
    }
}
