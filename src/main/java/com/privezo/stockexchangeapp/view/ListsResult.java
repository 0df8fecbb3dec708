/*
 * Carries two lists of one element type alongside whatever BaseResult holds, with fluent setters
 * so a result can be filled in one chained expression.
 */
package com.privezo.stockexchangeapp.view;

import java.util.List;

public class ListsResult<T> extends BaseResult {
    private List<T> status;
    private List<T> currentNode;

    public List<T> getStatus() {
        return status;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through;
     * returning this allows setStatus(a).setCurrentNode(b).
     */
    public ListsResult<T> setStatus(List<T> status) {
        this.status = status;
        return this;
    }

    public List<T> getCurrentNode() {
        return currentNode;
    }

    public ListsResult<T> setCurrentNode(List<T> currentNode) {
        this.currentNode = currentNode;
        return this;
    }
}
