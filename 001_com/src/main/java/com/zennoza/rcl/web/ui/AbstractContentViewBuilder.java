package com.zennoza.rcl.web.ui;

import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.DefaultContentNodeVisitor;
import com.zennoza.rcl.core.RclLocale;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This visitor class creates an ordered list of
 * ContentViewCategory objects. Each this object will contain a list
 * of ContentViewItems according to the implementation of
 * getFolderViewCategories().
 */
abstract class AbstractContentViewBuilder extends DefaultContentNodeVisitor {
    /**
     * aFolders must hold only ContentFolder objects. Only the visible contents of each folder are
     * visited. Subclasses then build and order the categories, and only the items inside each
     * category are sorted here.
     */
    public List buildView(List aFolders, RclLocale aRclLocale) {
        ContentFolder eachFolder = null;
        Iterator itor = aFolders.iterator();
        while (itor.hasNext()) {
            eachFolder = (ContentFolder) itor.next();
            eachFolder.acceptVisible(this, aRclLocale);
        }

        List categories = getFolderViewCategories(aRclLocale);

        // Sorting runs after all folders are visited, so items from several folders are ordered
        // together.
        sortCategoryItems(categories, getComparator(aRclLocale));
        return categories;
    }

    /**
     * Retrieve a list of categories... Must be implemented by child
     * classes to represent the buckets for this implementation
     */
    protected abstract List getFolderViewCategories(RclLocale aRclLocale);

    protected abstract Comparator getComparator(RclLocale aRclLocale);

    /**
     * @param aCategories a list of ContentViewCategories
     */
    public void sortCategoryItems(List aCategories, Comparator aContentNodeComparator) {
        ContentViewCategory eachCategory = null;
        Iterator itor = aCategories.iterator();
        while (itor.hasNext()) {
            eachCategory = (ContentViewCategory) itor.next();
            Collections.sort(eachCategory.getItems(), aContentNodeComparator);
        }
    }

    /**
     * Views are for a single folder - no recursion necessary.
     */
    public boolean shouldRecurseSubFolders() {
        return false;
    }


}
