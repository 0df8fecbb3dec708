/*
 * Response wrapper adding a list of T items to the success flag and message.
 */
package com.privezo.stockexchangeapp.view;

import java.util.List;

public class ListResult<T> extends BaseResult {
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
