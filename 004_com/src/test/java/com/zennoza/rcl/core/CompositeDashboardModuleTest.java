/*
 * Checks that removing a child from a composite dashboard module empties the parent's child list
 * and clears the child's link back to its parent. It also checks that removal still works when the
 * removed child has gained children of its own.
 */
package com.zennoza.rcl.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CompositeDashboardModuleTest {

	@Test
	public void aChildAddedToAModuleIsRemovedFromIt() {
		CompositeDashboardModule parent = new CompositeDashboardModule("parent");
		parent.setId(1L);
		CompositeDashboardModule child = new CompositeDashboardModule("child");
		child.setId(2L);
		parent.addChildModule(child);

		parent.removeChildModule(child);

		assertTrue(parent.getChildModules().isEmpty());
		assertNull(child.getParentModule());
	}

	@Test
	public void aCompositeThatGainsChildrenIsStillRemovedFromItsParent() {
		CompositeDashboardModule parent = new CompositeDashboardModule("parent");
		parent.setId(1L);
		CompositeDashboardModule composite = new CompositeDashboardModule("composite");
		composite.setId(2L);
		parent.addChildModule(composite);
		// The grandchild is added after the composite joined the parent, so the removal has to
		// find a composite whose own children changed since it was added.
		composite.addChildModule(new CompositeDashboardModule("child"));

		parent.removeChildModule(composite);

		assertTrue(parent.getChildModules().isEmpty());
	}
}
