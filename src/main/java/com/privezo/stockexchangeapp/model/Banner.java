/*
 * Data holder for one banner: the image to display and the URL to open when it is tapped, as the
 * explore tests show.
 */
package com.privezo.stockexchangeapp.model;

public class Banner {
    private String imgUrl;
    private String redirectUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
