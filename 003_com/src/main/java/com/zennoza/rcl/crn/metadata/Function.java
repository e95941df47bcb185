/*
 * Leaf of the function tree, carrying a function's type, syntax, drop text, tip and a list of
 * examples. A visitor reaches it through FunctionGroup.accept, and groups compare their children
 * using this class's equals.
 */
package com.zennoza.rcl.crn.metadata;

import java.util.ArrayList;
import java.util.List;

public class Function
extends AbstractFunctionMetaDataNode {
    private String type;
    private String syntax;
    private String dropText;
    private String tip;

    /**
     * There is no setter or add method; callers fill it through the live list returned by
     * getExamples.
     */
    private List<FunctionExample> examples = new ArrayList<FunctionExample>();

    public Function(String aName,
                    String aType,
                    String aSyntax,
                    String aDropText,
                    String aTip
                    ) {
        super(aName);
        type = aType;
        syntax = aSyntax;
        dropText = aDropText;
        tip = aTip;
    }

    public String getType() {
        return type;
    }

    public String getSyntax() {
        return syntax;
    }

    public String getDropText() {
        return dropText;
    }

    public String getTip() {
        return tip;
    }

    public boolean isFunction() {
        return true;
    }

    public void setType(String aType) {
        type = aType;
    }

    public void setSyntax(String aSyntax) {
        syntax = aSyntax;
    }

    public void setDropText(String aDropText) {
        dropText = aDropText;
    }

    public void setTip(String aTip) {
        tip = aTip;
    }

    public List<FunctionExample> getExamples() {
        return examples;
    }




    public void accept(IFunctionMetaDataVisitor aVisitor) {
        aVisitor.visit(this);
    }

    /**
     * Equality covers only type, syntax, dropText and tip; the name, traversal order, parent and
     * examples are ignored, so two functions with different names but identical text compare
     * equal. A null field matches only null.
     */
    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (anObject == null || getClass() != anObject.getClass()) return false;

        Function function = (Function) anObject;

        if (dropText != null ? !dropText.equals(function.dropText) : function.dropText != null) return false;
        if (syntax != null ? !syntax.equals(function.syntax) : function.syntax != null) return false;
        if (tip != null ? !tip.equals(function.tip) : function.tip != null) return false;
        if (type != null ? !type.equals(function.type) : function.type != null) return false;

        return true;
    }

    /**
     * Uses the same four fields as equals, which keeps the two consistent. With only type set to
     * "a" and the rest null, the steps give 97, then 2813, 81577 and 2365733.
     */
    public int hashCode() {
        int result;
        result = (type != null ? type.hashCode() : 0);
        result = 29 * result + (syntax != null ? syntax.hashCode() : 0);
        result = 29 * result + (dropText != null ? dropText.hashCode() : 0);
        result = 29 * result + (tip != null ? tip.hashCode() : 0);
        return result;
    }
}
