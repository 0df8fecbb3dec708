/*
 * Carries a snapshot of three market indices, each as a current point value, a point change and a
 * change ratio, exposed through plain getters and setters. The fields are boxed Double and have no
 * initializer, so any value not yet set reads as null rather than 0. Callers that unbox or format
 * a value must either set it first or check for null.
 */
package com.privezo.stockexchangeapp.model;

public class StockMarketIndex {

    // 上证综合指数
    private Double SHCompositeIndex; // 当前点数
    private Double SHCompositeIndexFloat; // 涨跌点数
    private Double SHCompositeIndexFloatRatio; // 涨跌幅

    // 深成分指
    private Double SIASA; // 当前点数
    private Double SIASAFloat; // 涨跌点数
    private Double SIASAFloatRatio; // 涨跌幅

    //创业板指数
    private Double GEMIndex; // 当前点数
    private Double GEMIndexFloat; // 涨跌点数
    private Double GEMIndexFloatRatio; // 涨跌幅

    /**
     * Returns null until setSHCompositeIndex has been called, as with every getter here.
     */
    public Double getSHCompositeIndex() {
        return SHCompositeIndex;
    }

    /**
     * Stores the value as given; no rounding or range check is applied, so a negative or null
     * value is kept as is.
     */
    public void setSHCompositeIndex(Double SHCompositeIndex) {
        this.SHCompositeIndex = SHCompositeIndex;
    }

    public Double getSHCompositeIndexFloat() {
        return SHCompositeIndexFloat;
    }

    public void setSHCompositeIndexFloat(Double SHCompositeIndexFloat) {
        this.SHCompositeIndexFloat = SHCompositeIndexFloat;
    }

    public Double getSHCompositeIndexFloatRatio() {
        return SHCompositeIndexFloatRatio;
    }

    public void setSHCompositeIndexFloatRatio(Double SHCompositeIndexFloatRatio) {
        this.SHCompositeIndexFloatRatio = SHCompositeIndexFloatRatio;
    }

    public Double getSIASA() {
        return SIASA;
    }

    public void setSIASA(Double SIASA) {
        this.SIASA = SIASA;
    }

    public Double getSIASAFloat() {
        return SIASAFloat;
    }

    public void setSIASAFloat(Double SIASAFloat) {
        this.SIASAFloat = SIASAFloat;
    }

    public Double getSIASAFloatRatio() {
        return SIASAFloatRatio;
    }

    public void setSIASAFloatRatio(Double SIASAFloatRatio) {
        this.SIASAFloatRatio = SIASAFloatRatio;
    }

    public Double getGEMIndex() {
        return GEMIndex;
    }

    public void setGEMIndex(Double GEMIndex) {
        this.GEMIndex = GEMIndex;
    }

    public Double getGEMIndexFloat() {
        return GEMIndexFloat;
    }

    public void setGEMIndexFloat(Double GEMIndexFloat) {
        this.GEMIndexFloat = GEMIndexFloat;
    }

    public Double getGEMIndexFloatRatio() {
        return GEMIndexFloatRatio;
    }

    public void setGEMIndexFloatRatio(Double GEMIndexFloatRatio) {
        this.GEMIndexFloatRatio = GEMIndexFloatRatio;
    }
}
