/*
 * No-op visitor base: every visit method does nothing, so a subclass overrides only the node types
 * it cares about. It also tracks the current depth, which CompositeMetaDataNode.visitChildren
 * raises and lowers around each child list, and a cancel flag that stops traversal.
 */
package com.zennoza.rcl.crn.metadata;

public abstract
class AbstractMetaDataVisitor
    implements IPackageMetaDataVisitor {
    private int depth;
    private boolean isCancelled = false;
    
    public AbstractMetaDataVisitor() {
        super();
    }

    public int getDepth() { return depth; }

    public void adjustDepth(int aLevel) {depth += aLevel;}

    public void visit(MetaDataFolder aNode) {}

    public void visit(QueryItem aNode) {}

    public void visit(QueryItemFolder aNode) {}

    public void visit(QuerySubject aNode) {}

    public void visit(Filter aNode){}

    public void visit(Calculation aNode) {}

    public void visit(Dimension aNode){}

    public void visit(Hierarchy aNode){}

    public void visit(Level aNode){}

    public void visit(Measure aNode){}

    public void visit(MeasureFolder aNode){}

    public void visit(Member aNode){}

    public void visit(MemberFolder aNode){}

    public boolean isCancelled() {return isCancelled;}

    /**
     * One-way: nothing here clears the flag.
     */
    protected void setIsCancelled(){isCancelled = true;}

    public boolean shouldRecurse(IPackageMetaDataNode aCurrentNode) {return true;}
}
