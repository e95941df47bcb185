/*
 * Leaf node for a measure element in the DMR metadata tree, holding its column, type, size,
 * precision and aggregation attributes. createInstance checks the element name, lets the inherited
 * initializeBaseAttributes read the common attributes, then copies each measure attribute into a
 * field. It parses size and precision as ints. accept visits only this node, and the @XmlElement
 * getters expose the fields to JAXB.
 */
package com.zennoza.rcl.crn.metadata;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Represents the <code>measure</code> element for DMR metadata.
 * 
 */
@XmlRootElement
public class Measure extends AbstractMetaDataNode
{
	private static final Log log = LogFactory.getLog(Measure.class);
	
	static final String ELEMENT_NAME = "measure";
	
	private String dataType;
	private String columnName;
	private int size;
	private String usage;
	private int precision;
	private String semiAggregate;
	private String regularAggregate;
	/**
	 * Never set by createInstance, so it stays false unless setNullable is called.
	 */
	private boolean isNullable;
	/**
	 * Set by createInstance and exposed to JAXB, but not printed by toString.
	 */
	private String expression;

	/**
	 * No-argument constructor, which JAXB needs to instantiate the class.
	 */
	public Measure()
	{
	}
	
	/**
	 * creates a new instance WITHOUT initializing it
	 */
	public Measure(String aName)
	{
		super(aName);
	}
	
	/**
	 * JAXB derives the element name dbColumnName from this getter, even though the field is
	 * columnName.
	 */
	@XmlElement
	public String getDbColumnName()
	{
		return columnName;
	}	

	/**
	 * @param aColumnName
	 * 		the columnName to set
	 */
	protected void setColumnName(String aColumnName)
	{
		columnName = aColumnName;
	}

	@XmlElement
	public String getDataType()
	{
		return this.dataType;
	}

	/**
	 * @param aDataType
	 * 		the dataType to set
	 */
	protected void setDataType(String aDataType)
	{
		dataType = aDataType;
	}

	@XmlElement
	public int getPrecision()
	{
		return this.precision;
	}

	/**
	 * @param aPrecision
	 * 		the precision to set
	 */
	protected void setPrecision(int aPrecision)
	{
		precision = aPrecision;
	}

	@XmlElement
	public String getRegularAggregate()
	{
		return this.regularAggregate;
	}

	/**
	 * @param aRegularAggregate
	 * 		the regularAggregate to set
	 */
	protected void setRegularAggregate(String aRegularAggregate)
	{
		regularAggregate = aRegularAggregate;
	}

	@XmlElement
	public String getSemiAggregate()
	{
		return this.semiAggregate;
	}

	/**
	 * @param aSemiAggregate
	 * 		the semiAggregate to set
	 */
	protected void setSemiAggregate(String aSemiAggregate)
	{
		semiAggregate = aSemiAggregate;
	}

	@XmlElement
	public int getSize()
	{
		return this.size;
	}

	/**
	 * @param aSize
	 * 		the size to set
	 */
	protected void setSize(int aSize)
	{
		size = aSize;
	}

	@XmlElement
	public String getUsage()
	{
		return this.usage;
	}

	/**
	 * @param aUsage
	 * 		the usage to set
	 */
	protected void setUsage(String aUsage)
	{
		usage = aUsage;
	}
	
	@XmlElement
	public boolean isNullable()
	{
		return isNullable;
	}

	/**
	 * @param aNullable
	 * 		the nullable to set
	 */
	protected void setNullable(boolean aNullable)
	{
		isNullable = aNullable;
	}

	@XmlElement
	public String getExpression()
	{
		return expression;
	}

	public void setExpression(String aExpression)
	{
		expression = aExpression;
	}

	/**
	 * Parses the supplied <code>anElement</code> and returns a new instance of <code>Measure</code>.
	 * 
	 * @param anElement
	 */
	public static Measure createInstance(Element anElement)
	{
		if (!ELEMENT_NAME.equals(anElement.getName()))
		{
			throw new IllegalArgumentException("I only accept elements of type <" + ELEMENT_NAME + ">, you supplied [" + anElement.getName() + "]");
		}
		// Built with the element name "measure" as its name, before initializeBaseAttributes reads
		// the element.
		Measure newInstance = new Measure(ELEMENT_NAME);
		newInstance.initializeBaseAttributes(anElement);
		newInstance.setDataType(anElement.attributeValue("datatype"));
		newInstance.setColumnName(anElement.attributeValue("columnName"));
		// Integer.parseInt throws NumberFormatException when the attribute is absent (null) or not
		// a whole number, so size and precision are effectively required. The string attributes
		// simply become null when absent.
		newInstance.setSize(Integer.parseInt(anElement.attributeValue("size")));
		newInstance.setUsage(anElement.attributeValue("usage"));
		newInstance.setPrecision(Integer.parseInt(anElement.attributeValue("precision")));
		newInstance.setSemiAggregate(anElement.attributeValue("semiAggregate"));
		newInstance.setRegularAggregate(anElement.attributeValue("regularAggregate"));
		newInstance.setExpression(anElement.attributeValue("expression"));

		return newInstance;
	}

	public String toString()
	{
		// Starts from the inherited description and adds one newline-terminated "name [value]"
		// line per field.
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append("datatype [").append(dataType).append("]\n");
		sb.append("columnName [").append(columnName).append("]\n");
		sb.append("size [").append(size).append("]\n");
		sb.append("usage [").append(usage).append("]\n");
		sb.append("precision [").append(precision).append("]\n");
		sb.append("semiAggregate [").append(semiAggregate).append("]\n");
		sb.append("regularAggregate [").append(regularAggregate).append("]\n");
		return sb.toString();
	}

	public void accept(IPackageMetaDataVisitor aVisitor)
	{
		// A measure has no children, so unlike the composite nodes nothing further is visited.
		aVisitor.visit(this);
	}

	@XmlElement
	public int getType()
	{
		return IPackageMetaDataNode.NodeType.Measure;
	}	
}
