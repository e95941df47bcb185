package com.zennoza.rcl.crn.modelspec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

public class ModelPackage extends AbstractModelNode {

    public static final String ELEMENT_NAME = "package";
    /**
     * Written as a roleBased="true" attribute only when set; false leaves the attribute out
     * entirely rather than writing "false".
     */
    private boolean roleBased = false;
    private List<String> locales = new ArrayList<String>();
    private List<ModelSecurityView> securityViewReferences = new ArrayList<ModelSecurityView>();
    private List<ModelSecurityObject> adminAccess = new ArrayList<ModelSecurityObject>();

    public ModelPackage() {
    }

    public boolean isRoleBased() {
        return roleBased;
    }

    public void setRoleBased(boolean aRoleBased) {
        roleBased = aRoleBased;
    }

    public List<String> getLocales() {
        return locales;
    }

    public void addLocale(String aLocale) {
        locales.add(aLocale);
    }

    public List<ModelSecurityView> getSecurityViewReferences() {
        return securityViewReferences;
    }

    public void addSecurityViewReferences(ModelSecurityView aSecurityViewReference) {
        securityViewReferences.add(aSecurityViewReference);
    }

    public List<ModelSecurityObject> getAdminAccess() {
        return adminAccess;
    }

    public void addAdminAccess(ModelSecurityObject aAdminAccess) {
        adminAccess.add(aAdminAccess);
    }

    /**
     * Builds a fresh element on each call and also changes this node: a missing default-locale
     * description or screen tip is set to an empty string before being written. Children come out
     * in a fixed order: name, description, lastChanged, lastChangedBy, screen tip, locales,
     * definition, adminAccess.
     */
    @Override
    public Element toDomElement() {

        Element element = new DOMElement(ELEMENT_NAME);

        // The description must be something-- set it to the empty string if it was left empty. Same with ScreenTip...
        if (getDescription().getDefaultValue() == null) {
            getDescription().setValue("");
        }

        if (getScreenTip().getDefaultValue() == null) {
            getScreenTip().setValue("");
        }

        getName().addToElement(element);
        getDescription().addToElement(element);

        // Gives local time in the JVM's default zone, to the second, with a literal T and no zone
        // offset; because it stamps the current time, two calls on the same package produce
        // different output.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Element lastChanged = new DOMElement("lastChanged");
        lastChanged.setText(dateFormat.format(new Date()));
        element.add(lastChanged);

        Element lastChangedBy = new DOMElement("lastChangedBy");
        // The changed-by value is a fixed string, not taken from any state of this package.
        lastChangedBy.setText("Anonymous");
        element.add(lastChangedBy);

        getScreenTip().addToElement(element);

        if (isRoleBased()) {
            element.addAttribute("roleBased", "true");
        }

        Element localesElement = new DOMElement("locales");
        localesElement.clearContent();

        for (String eachLocale : locales) {
            Element eachLocaleElement = new DOMElement("locale");
            eachLocaleElement.setText(eachLocale);
            localesElement.add(eachLocaleElement);
        }
        element.add(localesElement);

        Element definitionElement = new DOMElement("definition");

        // Each view is written as a path from its name alone, so a view named Sales becomes
        // [].[securityViews].[Sales]; the view's own access rules and references are not
        // serialised here.
        for (ModelSecurityView eachViewRef : getSecurityViewReferences()) {
            Element viewRefElement = new DOMElement("viewref");
            viewRefElement.setText("[].[securityViews].[" + eachViewRef.getName() + "]");
            definitionElement.add(viewRefElement);
        }

        element.add(definitionElement);

        // The adminAccess element is always written, even when empty; the decisionRole wrapper
        // appears only when at least one security object was added.
        Element adminAccessElement = new DOMElement("adminAccess");

        if (getAdminAccess().size() > 0) {
            // If we have admin access, then add a decision role element.
            Element decisionElement = new DOMElement("decisionRole");

            for (ModelSecurityObject eachSecurityObject : getAdminAccess()) {
                decisionElement.add(eachSecurityObject.toDomElement());
            }

            adminAccessElement.add(decisionElement);
        }


        element.add(adminAccessElement);

        return element;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModelPackage)) return false;
        if (!super.equals(o)) return false;

        ModelPackage that = (ModelPackage) o;

        if (roleBased != that.roleBased) return false;
        if (adminAccess != null ? !adminAccess.equals(that.adminAccess) : that.adminAccess != null) return false;
        if (locales != null ? !locales.equals(that.locales) : that.locales != null) return false;
        if (securityViewReferences != null ? !securityViewReferences.equals(that.securityViewReferences) : that.securityViewReferences != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (roleBased ? 1 : 0);
        result = 31 * result + (locales != null ? locales.hashCode() : 0);
        result = 31 * result + (securityViewReferences != null ? securityViewReferences.hashCode() : 0);
        result = 31 * result + (adminAccess != null ? adminAccess.hashCode() : 0);
        return result;
    }
}
