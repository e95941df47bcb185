package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * <p>A bundle of CrnObjectClassEnum values.
 * @see CrnProperties
 * @see CrnPropertyFactory
 * @see CrnObjectClassEnum
 */
public class CrnObjectClasses implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Always an unmodifiable view. add and subtract build a new bundle and never change this one.
     */
    private Collection classes;

    /**
     * The collection is wrapped, not copied, so later changes the caller makes to aClasses show
     * through this bundle.
     */
    public CrnObjectClasses(Collection aClasses) {
        classes = Collections.unmodifiableCollection(aClasses);
    }
    
    /**
     * Arrays.asList is backed by the array, so writing to aClasses afterwards changes this
     * bundle's contents.
     */
    public CrnObjectClasses(CrnObjectClassEnum[] aClasses) {
        this(Arrays.asList(aClasses));
    }

    public CrnObjectClasses(CrnObjectClassEnum aClass) {
        this(Collections.singletonList(aClass));
    }

    public Collection getClasses() {
        return classes;
    }

    public CrnObjectClassEnum[] asArray() {
        return (CrnObjectClassEnum[])classes.toArray(new CrnObjectClassEnum[classes.size()]);
    }
    
    public CrnObjectClasses add(CrnObjectClassEnum[] aClasses) {
        return add(new CrnObjectClasses(aClasses));
    }

    public CrnObjectClasses add(CrnObjectClassEnum aClasses) {
        return add(new CrnObjectClasses(aClasses));
    }
    
    public CrnObjectClasses add(CrnObjectClasses aOtherBundle) {
        // union keeps each class as many times as its larger count on either side. A class in both
        // bundles appears once unless one side already held it twice.
        return new CrnObjectClasses(CollectionUtils.union(classes, aOtherBundle.classes));
    }

    public CrnObjectClasses subtract(CrnObjectClassEnum[] aClasses) {
        return subtract(new CrnObjectClasses(aClasses));
    }
    
    public CrnObjectClasses subtract(CrnObjectClasses aOtherBundle) {
        // subtract removes one occurrence per element of the other bundle and ignores classes not
        // present. Example: {folder, report} minus {report, model} is {folder}.
        return new CrnObjectClasses(CollectionUtils.subtract(classes, aOtherBundle.classes));
    }

    public int getSize() {
        return classes.size();
    }
 
    /**
     * Matching uses equals. A null aClass yields false. A null element reached before a match
     * throws NullPointerException.
     */
    public boolean contains(final CrnObjectClassEnum aClass) {
        return null!= CollectionUtils.find(classes, new Predicate() {
            @Override
            public boolean evaluate(Object anObject) {
                return anObject.equals(aClass);
            }
        });
    }

    /**
     * Example: {folder, report}.containsAll({folder}) gives 2 == 1 + 1, so true; with {model} it
     * gives 2 == 2 + 1, so false. A class listed twice in aClasses but held once here also gives
     * false.
     */
    public boolean containsAll(CrnObjectClasses aClasses) {
        // all of aClasses are contained when subtracting them removes exactly their count
        return getSize() == (subtract(aClasses).getSize() + aClasses.getSize());
    }

    @Override
    public String toString() {
        return this.classes.toString();
    }

    /**
     * Generates a string suitable for use in an xpath search expression.
     * For example, for a bundle of CrnObjectClassEnum.folder and
     * CrnObjectClassEnum.report the generated string would be:
     * (@objectClass = 'XYZ' or @objectClass = 'ABC' )  where 
     * XYZ and ABC are the string values of the classes filtered on for Cognos
     */
    public String getXpathFilterClause(ICognosSession aCognosSession) {
        // Initial capacity is an estimate of 24 characters per class plus one; the buffer grows if
        // the values are longer.
        StringBuffer clause = new StringBuffer((classes.size() + 1) * 24);
        clause.append("(");
        
        CrnObjectClassEnum eachClass;
        for (Iterator itor = classes.iterator(); itor.hasNext();) {
            eachClass = (CrnObjectClassEnum) itor.next();
            // The quoted text is the session class enum's getValue(), not getName(). It is looked
            // up per class on each call.
            clause.append("@objectClass = '" + eachClass.getRawCrnClassEnum(aCognosSession).getValue() + "' or ");
        }
        
        // This removes " or" from the trailing "' or " but keeps its last space, so the clause
        // ends "'XYZ' )". With an empty bundle only "(" is present. The start index is then -3 and
        // delete throws StringIndexOutOfBoundsException, so at least one class is required.
        clause.delete(clause.length() - 4, clause.length() - 1);
        clause.append(")");
        return clause.toString();
    }
}
