/*
 * Represents a query subject (a definition, optional determinants and an ordered list of query
 * items) and serialises it to a "querySubject" XML element. Adding a determinant or query item
 * links the child back to this subject and copies this subject's current parent namespace into it,
 * so the namespace must be set before children are added. As an IQueryItemParent it builds the
 * bracketed paths that relationships use to reference its items.
 */
package com.zennoza.rcl.crn.modelspec;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

public class ModelQuerySubject extends AbstractModelNode implements IQueryItemParent {

    public static final String ELEMENT_NAME = "querySubject";
    private IQuerySubjectDefinition definition;
    private List<QuerySubjectDeterminant> determinants = new ArrayList<QuerySubjectDeterminant>();
    private List<ModelQueryItem> queryItems = new ArrayList<ModelQueryItem>();

    public ModelQuerySubject() {
    }

    public IQuerySubjectDefinition getDefinition() {
        return definition;
    }

    public void setDefinition(IQuerySubjectDefinition aDefinition) {
        definition = aDefinition;
    }

    public List<QuerySubjectDeterminant> getDeterminants() {
        return determinants;
    }

    /**
     * Copies the namespace at call time; a later change to this subject's namespace does not reach
     * determinants already added.
     */
    public void addDeterminant(QuerySubjectDeterminant aDeterminant) {

        aDeterminant.setParentNamespace(getParentNamespace());
        aDeterminant.setParentQuerySubject(this);

        determinants.add(aDeterminant);
    }

    public List<ModelQueryItem> getQueryItems() {
        return queryItems;
    }

    public void addQueryItem(ModelQueryItem aQueryItem) {
        aQueryItem.setParentNamespace(getParentNamespace());
        aQueryItem.setParent(this);

        queryItems.add(aQueryItem);
    }

    @Override
    public Element toDomElement() {

        Element element = new DOMElement(ELEMENT_NAME);

        element.addAttribute("status", "valid");

        super.addDescriptiveElementsToElement(element);

        Element definitionElement = new DOMElement("definition");
        // The definition must be set before serialising, since it is dereferenced here; its output
        // is wrapped in a definition element rather than added directly.
        definitionElement.add(definition.toDomElement());

        element.add(definitionElement);


        // The determinants wrapper is omitted when the list is empty, while query items are
        // appended straight under the subject with no wrapper.
        if (determinants.size() > 0) {
            Element determinantsElement = new DOMElement("determinants");

            for (QuerySubjectDeterminant eachDeterminant : getDeterminants()) {
                determinantsElement.add(eachDeterminant.toDomElement());
            }

            element.add(determinantsElement);
        }

        for (ModelQueryItem eachQueryItem : getQueryItems()) {
            element.add(eachQueryItem.toDomElement());
        }

        return element;
    }

    @Override
    public String getRefobjString() {
        // Namespace Sales and subject Orders give [Sales].[Orders]; both names are read in their
        // default locale.
        return "[" + getParentNamespace().getName().getDefaultValue() + "].[" + getName().getDefaultValue() + "]";
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }


    @Override
    public Element getChildRefobjElement(ModelQueryItem aChildQueryItem) {
        Element refobjElement = new DOMElement("refobj");
        // Appends the item's name to this subject's path, so item OrderId gives
        // [Sales].[Orders].[OrderId].
        refobjElement.setText(getRefobjString() + ".[" + aChildQueryItem.getName().getDefaultValue() + "]");
        return refobjElement;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModelQuerySubject)) return false;
        if (!super.equals(o)) return false;

        ModelQuerySubject that = (ModelQuerySubject) o;

        if (definition != null ? !definition.equals(that.definition) : that.definition != null) return false;
        if (queryItems != null ? !queryItems.equals(that.queryItems) : that.queryItems != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (definition != null ? definition.hashCode() : 0);
        result = 31 * result + (queryItems != null ? queryItems.hashCode() : 0);
        return result;
    }
}
