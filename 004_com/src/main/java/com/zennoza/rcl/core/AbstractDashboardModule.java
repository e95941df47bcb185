/*
 * Base class for dashboard modules that are stored as entities. It keeps each module's layout
 * (column, position and height), its name, and its parent, which is either a page or a composite
 * module. Every persistent-property operation is handed to one DelegatePropertySetSupport owned by
 * the instance. copyAbstractFields lets code in the package copy the layout, name and properties
 * into another module. equals and hashCode compare those layout fields plus the parent module's id
 * rather than the parent object itself.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.base.AbstractEntity;
import com.zennoza.rcl.base.DelegatePropertySetSupport;
import com.zennoza.rcl.base.IPersistentProperty;
import com.zennoza.rcl.base.IPersistentPropertySet;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.util.ILinkBuilderFactory;

import java.util.Collection;
import java.util.Set;

public abstract class AbstractDashboardModule extends AbstractEntity implements IDashboardModule, IPersistentPropertySet {

	private Long id;
	private int column;
	/**
	 * Starts at -1 rather than 0, so a module whose position was never set stays distinct from one
	 * placed at position 0. equals and hashCode both include this value.
	 */
	private int position = -1;
	private int height;
	private String name;
	private DashboardPage parentPage;
	private CompositeDashboardModule parentModule;
    /**
     * Each module owns its own delegate. copyAbstractFields passes the target's delegate to
     * copyPropertiesTo instead of assigning this one, so the two modules never share a delegate.
     */
    private DelegatePropertySetSupport propertySetSupport = new DelegatePropertySetSupport();


	public AbstractDashboardModule() {
		super();
	}

    public AbstractDashboardModule(String aName) {
        super();
        name = aName;
    }


	public Long getId() {
		return id;
	}

	public void setId(Long aId) {
		id = aId;
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	public int getColumn()  {
		return column;
	}

	public void setColumn(int aColumn) {
		column = aColumn;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int aPosition) {
		position = aPosition;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int aHeight) {
		height = aHeight;
	}

	public DashboardPage getParentPage() {
		return parentPage;
	}

	public void setParentPage(DashboardPage aParentPage) {
		parentPage = aParentPage;
	}

	public CompositeDashboardModule getParentModule() {
		return parentModule;
	}

	public void setParentModule(CompositeDashboardModule aParentModule) {
		parentModule = aParentModule;
	}

	/**
	 * Copies column, position, height, name and properties into aCopyToTarget. id, parentPage and
	 * parentModule are not copied, so the target keeps its own identity and parents.
	 */
	void copyAbstractFields(AbstractDashboardModule aCopyToTarget) {
		aCopyToTarget.setColumn(column);
        aCopyToTarget.setPosition(position);
        aCopyToTarget.setHeight(height);
		aCopyToTarget.setName(name);
        this.propertySetSupport.copyPropertiesTo(aCopyToTarget.propertySetSupport);
	}


    /**
     * Looks up the bean named rclCustomerEnvironment on every call; nothing is cached. If that
     * bean is not an IRclCustomerEnvironment, the cast fails with ClassCastException.
     */
    protected ILinkBuilderFactory getLinkBuilderFactory() {
        return ((IRclCustomerEnvironment) RclAppContext.getAppContext().getBean("rclCustomerEnvironment")).getLinkBuilderFactory();
    }


	/**
	 * Equal only when the superclass agrees and column, position, height and name match. Parents
	 * are compared by module id, so two different parent instances with the same id count as
	 * equal. This class's id, parentPage and properties are not compared here.
	 */
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(!(o instanceof AbstractDashboardModule))
			return false;
		if(!super.equals(o))
			return false;

		final AbstractDashboardModule that = (AbstractDashboardModule) o;

		if(column != that.column)
			return false;
		if(position != that.position)
			return false;
		if(height != that.height)
			return false;
		if(name != null ? !name.equals(that.name) : that.name != null)
			return false;

		// Parent Module
		final Long parentModuleId = parentModule != null ? parentModule.getId() : null;
		// A parent module whose id is null yields null here, so it compares the same as having no
		// parent module at all.
		final Long thatParentModuleId = that.parentModule != null ? that.parentModule.getId() : null;
		if(parentModuleId != null ? !parentModuleId.equals(thatParentModuleId) : thatParentModuleId != null)
			return false;

		return true;
	}


	/**
	 * Mixes the superclass hash with the same fields that equals checks, multiplying by 31 at each
	 * step, so objects that are equal always hash alike. A null name or parent id adds 0.
	 */
	public int hashCode() {
		int result;
		result = super.hashCode();
		result = 31 * result + column;
		result = 31 * result + position;
		result = 31 * result + height;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		final Long parentModuleId = parentModule != null ? parentModule.getId() : null;
		result = 31 * result + (parentModuleId != null ? parentModuleId.hashCode() : 0);
		return result;
	}


	/**
	 * Prints the parent module's id, or null, instead of the parent itself; parentPage and
	 * properties are left out.
	 */
	public String toString() {
		return "AbstractDashboardModule{" +
				"id=" + id +
				", column=" + column +
				", position=" + position +
				", height=" + height +
				", name='" + name + '\'' +
				", parentModuleId=" + (parentModule != null ? parentModule.getId() : null) +
				'}';
	}

    // Mapping for the Persistent Property Set interface methods
    public Set<IPersistentProperty> getProperties() {
        // From here on, every IPersistentPropertySet method forwards unchanged to
        // propertySetSupport. Behaviour for missing or duplicate names is whatever that delegate
        // does.
        return propertySetSupport.getProperties();
    }


    public void setProperties(Set<IPersistentProperty> aProps) {
        propertySetSupport.setProperties(aProps);
    }


    public Collection<String> getPropertyNames() {
        return propertySetSupport.getPropertyNames();
    }


    public boolean deleteProperty(String aName) {
        return propertySetSupport.deleteProperty(aName);
    }


    public IPersistentProperty getRequiredProperty(String aName) throws IllegalStateException {
        return propertySetSupport.getRequiredProperty(aName);
    }


    public String getRequiredPropertyValue(String aName) throws IllegalStateException {
        return propertySetSupport.getRequiredPropertyValue(aName);
    }


    public IPersistentProperty getProperty(String aName) {
        return propertySetSupport.getProperty(aName);
    }


    public String getPropertyValue(String aName) {
        return propertySetSupport.getPropertyValue(aName);
    }


    public String getPropertyValue(String aName, String aDefaultValue) {
        return propertySetSupport.getPropertyValue(aName, aDefaultValue);
    }


    public IPersistentProperty findProperty(String aName) {
        return propertySetSupport.findProperty(aName);
    }


    public IPersistentProperty addProperty(String aName, String aValue) {
        return propertySetSupport.addProperty(aName, aValue);
    }


    public IPersistentProperty setProperty(String aName, String aValue) {
        return propertySetSupport.setProperty(aName, aValue);
    }


    public IPersistentProperty addProperty(String aName, String aValue, String aLabelProperty, boolean aIsRequired) {
        return propertySetSupport.addProperty(aName, aValue, aLabelProperty, aIsRequired);
    }


    public IPersistentProperty setProperty(String aName, String aValue, final String aLabelProperty, final boolean aIsRequired) {
        return propertySetSupport.setProperty(aName, aValue, aLabelProperty, aIsRequired);
    }


    /**
     * Returns true if property is already in the set.
     */
    public boolean isPropertyDefined(String aName) {
        return propertySetSupport.isPropertyDefined(aName);
    }


    public IPersistentProperty createProperty(String aName, String aValue, String aLabelProperty, boolean aIsRequired) {
        return propertySetSupport.createProperty(aName, aValue, aLabelProperty, aIsRequired);
    }

}
