/*
 * Bean for one row of the followed-stock list, passed between screens as the collectStock intent
 * extra, which the detail and buy screens read in the tests. Besides the quote fields it keeps a
 * reference to the row's SlideView.
 */
package com.privezo.stockexchangeapp.model;

import com.privezo.stockexchangeapp.util.SlideView;

import java.io.Serializable;

/**
 * A followed stock as the 自选 list shows it; the row's SlideView is not serialised.
 */
public class CollectStock implements Serializable {
    private String code;
    private String name;
    /**
     * Boxed Doubles, so price and floatRatio are null until set and must be checked before
     * unboxing.
     */
    private Double price;
    private Double floatRatio;
    private String state;
    /**
     * Boxed Boolean; an unset value reads as null, not false, so callers unboxing it must allow
     * for that.
     */
    private Boolean isHold;
    /**
     * transient: after passing through an intent extra, the copy the receiving screen gets has
     * slideView null.
     */
    private transient SlideView slideView;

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

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getFloatRatio() {
        return floatRatio;
    }

    public void setFloatRatio(Double floatRatio) {
        this.floatRatio = floatRatio;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Boolean getIsHold() {
        return isHold;
    }

    public void setIsHold(Boolean isHold) {
        this.isHold = isHold;
    }

    public SlideView getSlideView() {
        return slideView;
    }

    public void setSlideView(SlideView slideView) {
        this.slideView = slideView;
    }
}
