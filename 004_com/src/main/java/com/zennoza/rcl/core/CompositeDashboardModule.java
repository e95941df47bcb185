/*
 * Dashboard module that holds a set of child modules and keeps each child's parent link in step
 * with that set. Adding a child points the child back at this module. Removal is by id: the child
 * is first detached from any other parent, then from this one. URLs come from the link builder for
 * the "blank" rel, looked up on each call, and cloning copies only the base-class fields.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.util.ILinkBuilder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A dashboard module that contains other modules.
 */
public class CompositeDashboardModule extends AbstractDashboardModule implements IDashboardModule {

    private static final Log log = LogFactory.getLog(CompositeDashboardModule.class);
    private static final Map<String, Object> emptyContext = Collections.emptyMap();
    /**
     * Backed by a HashSet, so a child added twice, as judged by its equals and hashCode, is kept
     * only once.
     */
    private Set<IDashboardModule> childModules = new HashSet();

    public CompositeDashboardModule() {
    }

    public CompositeDashboardModule(String aName) {
        super(aName);
    }

    public Set<IDashboardModule> getChildModules() {
        return childModules;
    }

    public void setChildModules(Set<IDashboardModule> childModules) {
        this.childModules = childModules;
    }

    /**
     * A child already in the set is not added again, but its parent is still reset to this module.
     */
    public void addChildModule(IDashboardModule aChild) {
        childModules.add(aChild);
        aChild.setParentModule(this);
    }

    /**
     * Delegates to the id-based overload, so a different instance that carries the same id is
     * removed too.
     */
    public void removeChildModule(IDashboardModule aChild) {
        removeChildModule(aChild.getId());
    }

    /**
     * Removes the first module whose id equals the given one; a null id throws
     * NullPointerException at equals. The break right after remove stops the for-each from
     * touching its iterator again after the set has changed.
     */
    public void removeChildModule(Long aChildModuleId) {
        for (IDashboardModule eachModule : childModules) {
            if (!aChildModuleId.equals(eachModule.getId())) {
                continue;
            }
            // When the child's recorded parent is another module, that parent's removeChildModule
            // is called first, so the child ends up with no parent in either place.
            if (eachModule.getParentModule() != null && eachModule.getParentModule() != this) {
                eachModule.getParentModule().removeChildModule(eachModule);
            }
            eachModule.setParentModule(null);
            childModules.remove(eachModule);
            break;
        }
    }

    /**
     * Looks up the customer environment bean by name on every call and returns the builder
     * registered for the "blank" rel.
     */
    public ILinkBuilder getUrl() {
        return ((IRclCustomerEnvironment) RclAppContext.getAppContext().getBean("rclCustomerEnvironment")).getLinkBuilderFactory().getLinkBuilderForRel("blank");
    }

    public ILinkBuilder getMaximizedUrl() {
        return getUrl();
    }

    /**
     * The clone gets only what copyAbstractFields sets. Its child set starts empty, and no
     * children are copied.
     */
    public IDashboardModule cloneModule() {
        CompositeDashboardModule clone = new CompositeDashboardModule();
        super.copyAbstractFields(clone);
        return clone;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CompositeDashboardModule)) return false;
        if (!super.equals(o)) return false;

        CompositeDashboardModule that = (CompositeDashboardModule) o;

        // Child modules take part in equality but not in hashing, so adding children keeps this
        // module's hash, and with it its place in a parent's set.
        return childModules != null ? childModules.equals(that.childModules) : that.childModules == null;
    }

    public int hashCode() {
        return super.hashCode();
    }
}
