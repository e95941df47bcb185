package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.IBaseClass;

import java.util.List;

/**
 * Outcome of a content store delete: how many objects the server removed, and the objects asked for.
 */
public class DeleteResult {

    private int itemsDeleted;

    private List<IBaseClass> targets;

    public DeleteResult(int aItemsDeleted, List<IBaseClass> aTargets) {
        this.itemsDeleted = aItemsDeleted;
        this.targets = aTargets;
    }

    public int getItemsDeleted() {
        return itemsDeleted;
    }
}
