/*
 * Holds a security view and serialises it to a "securityView" XML element. A view has a name, an
 * include or exclude rule over a list of referenced model nodes, an access list of security
 * objects and function-set identifiers. It does not extend the model-node base, so its name is one
 * plain string, and that string is what a package writes into its viewref paths.
 */
package com.zennoza.rcl.crn.modelspec;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

public class ModelSecurityView {

    public static final String ELEMENT_NAME = "securityView";
    private String name = "";
    /**
     * Chooses the includeRule attribute: true writes include, false writes exclude.
     */
    private boolean include = true;
    private List<IModelNode> referencedObjects = new ArrayList<IModelNode>();
    private List<ModelSecurityObject> accessList = new ArrayList<ModelSecurityObject>();
    private List<String> functionSets = new ArrayList<String>();

    public ModelSecurityView() {
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public boolean isInclude() {
        return include;
    }

    public void setInclude(boolean aInclude) {
        include = aInclude;
    }

    public List<IModelNode> getReferencedObjects() {
        return referencedObjects;
    }

    public void addReferencedObjects(IModelNode aReferencedObject) {
        referencedObjects.add(aReferencedObject);
    }

    public List<String> getFunctionSets() {
        return functionSets;
    }

    public List<ModelSecurityObject> getAccessList() {
        return accessList;
    }

    public void addAccess(ModelSecurityObject aSecurityObject) {
        accessList.add(aSecurityObject);
    }

    public void addFunctionSet(String aFunctionSet) {
        functionSets.add(aFunctionSet);
    }

    public Element toDomElement() {


        Element element = new DOMElement(ELEMENT_NAME);

        Element nameElement = new DOMElement("name");
        nameElement.setText(getName());
        element.add(nameElement);


        Element definitionElement = new DOMElement("definition");

        Element setElement = new DOMElement("set");
        setElement.addAttribute("includeRule", isInclude() ? "include" : "exclude");

        for (IModelNode eachReference : referencedObjects) {
            // TODO: Need to provide refobjString for any item which can be in referencedObjects.
            String refobjString = "[" + eachReference.getName().getDefaultValue() + "]";

            Element refobjElement = new DOMElement("refobj");
            refobjElement.setText(refobjString);

            setElement.add(refobjElement);
        }

        definitionElement.add(setElement);

        element.add(definitionElement);


        // The access element is always written; its decisionRole child appears only when the
        // access list is non-empty.
        Element accessElement = new DOMElement("access");

        if (accessList.size() > 0) {

            Element decisionRoleElement = new DOMElement("decisionRole");
            accessElement.add(decisionRoleElement);

            for (ModelSecurityObject eachSecurityObject : accessList) {
                decisionRoleElement.add(eachSecurityObject.toDomElement());
            }
        }

        element.add(accessElement);

        // Unlike access, the functionSets element is left out altogether when no function set was
        // added; each identifier is wrapped in its own functionSet and functionSetID pair.
        if (getFunctionSets().size() > 0) {

            Element functionSetsElement = new DOMElement("functionSets");

            for (String eachFunctionSet : getFunctionSets()) {

                Element functionSetElement = new DOMElement("functionSet");


                Element functionSetIdElement = new DOMElement("functionSetID");
                functionSetIdElement.setText(eachFunctionSet);

                functionSetElement.add(functionSetIdElement);

                functionSetsElement.add(functionSetElement);
            }

            element.add(functionSetsElement);
        }

        return element;

    }
}
