/*
 * Holds an in-memory model project (name, locales, default locale, root namespace, data sources,
 * security views and packages) and renders it as a model specification XML document.
 * getModelSpecDocument starts from a fixed empty template whose XML namespace is chosen from the
 * dispatcher version reported by the facade, then fills each template section from the fields. As
 * an IModelSource, load returns freshly built XML on every call and store discards its input, so
 * the fields are the only state. A dispatcher version with no matching namespace makes every
 * render throw.
 */
package com.zennoza.rcl.crn;

import com.zennoza.rcl.crn.modelspec.ModelDataSource;
import com.zennoza.rcl.crn.modelspec.ModelNamespace;
import com.zennoza.rcl.crn.modelspec.ModelPackage;
import com.zennoza.rcl.crn.modelspec.ModelSecurityView;
import com.zennoza.rcl.model.IModelSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.dom.DOMElement;

//TODO: Implement the decorator/proxy pattern so that you can say something like: myModel.getDataSources().getDataSource("myDataSource").getConnectionString().setChorusUserId(chorusId);
public class ModelWrapper implements IModelSource {

    private static final Log log = LogFactory.getLog(ModelWrapper.class);

    /**
     * Consulted only when the template is built, to get the dispatcher version that picks the XML
     * namespace.
     */
    private CrnFacade facade;
    private String name;
    /**
     * The constructor seeds this with defaultLocale, so a new wrapper starts with ["en"];
     * setDefaultLocale does not change this list, and addLocale does not check for duplicates.
     */
    private List<String> locales = new ArrayList<String>();
    private String defaultLocale = "en";
    /**
     * Only the children of this namespace's element are copied into the project, not the element
     * itself.
     */
    private ModelNamespace rootNamespace = new ModelNamespace();
    private List<ModelDataSource> dataSources = new ArrayList<ModelDataSource>();
    private List<ModelSecurityView> securityViews = new ArrayList<ModelSecurityView>();
    private List<ModelPackage> packages = new ArrayList<ModelPackage>();

    private static final String COGNOS_83_NAMESPACE = "http://www.developer.cognos.com/schemas/bmt/60/0";
    private static final String COGNOS_84_NAMESPACE = "http://www.developer.cognos.com/schemas/bmt/60/1";
    private static final String COGNOS_10_1_NAMESPACE = "http://www.developer.cognos.com/schemas/bmt/60/2";
    private static final String COGNOS_10_2_NAMESPACE = "http://www.developer.cognos.com/schemas/bmt/60/3";
    private static final String COGNOS_10_2_1_NAMESPACE = "http://www.developer.cognos.com/schemas/bmt/60/5";
    private static final String COGNOS_11_NAMESPACE = "http://www.developer.cognos.com/schemas/bmt/60/11";
    /**
     * Appears twice in the template, as the xmlns value and inside xsi:schemaLocation, and
     * getEmptyModelTemplate replaces both occurrences.
     */
    private static final String NAMESPACE_LOCATOR = "BMT_NAMESPACE_HERE";

    /**
     * Keyed by major, minor and fixpack; a version takes the entry of the highest listed fixpack at
     * or below its own within its major and minor.
     */
    private static final TreeMap<DispatcherVersion, String> version2Namespace;

    static {
        // versions are compared by major, then minor, then fixpack
        Comparator<DispatcherVersion> c = new Comparator<DispatcherVersion>() {
            @Override
            public int compare(DispatcherVersion o1, DispatcherVersion o2) {
                int i = 0;

                // The comparator dereferences o1 and o2, so passing a null version to getNamespace
                // throws NullPointerException.
                if (o1 == o2) {
                    // Same instance, including both null, counts as equal without touching the
                    // parts.
                    return i;
                }
                i = o1.getMajor().compareTo(o2.getMajor());
                if (i != 0) {
                    return i;
                }
                i = o1.getMinor().compareTo(o2.getMinor());
                if (i != 0) {
                    return i;
                }
                return o1.getFixpack().compareTo(o2.getFixpack());
            }
        };
        // floorEntry in getNamespace depends on this ordering; for example 10.2.3 sorts after
        // 10.2.1 and before 11.0.0, so 10.2.1 is its floor.
        version2Namespace = new TreeMap<DispatcherVersion, String>(c);
        version2Namespace.put(new DispatcherVersion(8, 3, 0), COGNOS_83_NAMESPACE);
        version2Namespace.put(new DispatcherVersion(8, 4, 0), COGNOS_84_NAMESPACE);
        version2Namespace.put(new DispatcherVersion(10, 1, 0), COGNOS_10_1_NAMESPACE);
        version2Namespace.put(new DispatcherVersion(10, 2, 0), COGNOS_10_2_NAMESPACE);
        version2Namespace.put(new DispatcherVersion(10, 2, 1), COGNOS_10_2_1_NAMESPACE);
        version2Namespace.put(new DispatcherVersion(11, 0, 0), COGNOS_11_NAMESPACE);

    }

    /**
     * The name, locales, defaultLocale, namespace, dataSources, securityViews and packages
     * sections are filled in by getModelSpecDocument. The two hidden reserved parameter maps are
     * kept as written, and the template's own en locale is removed before the locales list is
     * written.
     */
    private static final String EMPTY_MODEL_TEMPLATE = "" +
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<project xmlns=\"" + NAMESPACE_LOCATOR + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
            "         xsi:schemaLocation=\"" + NAMESPACE_LOCATOR + " BMTModelSpecification.xsd\">\n" +
            "   <name></name>\n" +
            "   <locales>\n" +
            "      <locale>en</locale>\n" +
            "   </locales>\n" +
            "   <defaultLocale>en</defaultLocale>\n" +
            "   <namespace>\n" +
            "   </namespace>\n" +
            "   <dataSources>\n" +
            "   </dataSources>\n" +
            "   <parameterMaps>\n" +
            "      <parameterMap hidden=\"true\">\n" +
            "         <name>_env</name>\n" +
            "         <!--This reserved map supplies default values for session variables.-->\n" +
            "      </parameterMap>\n" +
            "      <parameterMap hidden=\"true\">\n" +
            "         <name>_governor</name>\n" +
            "         <!--This reserved map specifies query governor limits.-->\n" +
            "      </parameterMap>\n" +
            "   </parameterMaps>\n" +
            "   <securityViews>\n" +
            "   </securityViews>\n" +
            "   <packages>\n" +
            "   </packages>\n" +
            "</project>";

    /**
     * The facade is stored and not used until the model is rendered, so a missing facade only
     * shows up then.
     */
    public ModelWrapper(CrnFacade aFacade, String aName) {
        facade = aFacade;
        name = aName;
        locales.add(defaultLocale);
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public List<String> getLocales() {
        return locales;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in the rendered
     * locales.
     */
    public void setLocales(List<String> aLocales) {
        locales = aLocales;
    }

    public void addLocale(String aLocale) {
        locales.add(aLocale);
    }

    public String getDefaultLocale() {
        return defaultLocale;
    }

    public void setDefaultLocale(String aDefaultLocale) {
        defaultLocale = aDefaultLocale;
    }

    public ModelNamespace getRootNamespace() {
        return rootNamespace;
    }

    public void setRootNamespace(ModelNamespace aRootNamespace) {
        rootNamespace = aRootNamespace;
    }

    public List<ModelDataSource> getDataSources() {
        return dataSources;
    }

    public void addDataSource(ModelDataSource aDataSource) {
        dataSources.add(aDataSource);
    }

    public List<ModelSecurityView> getSecurityViews() {
        return securityViews;
    }

    public void addSecurityView(ModelSecurityView aModelSecurityView) {
        securityViews.add(aModelSecurityView);
    }

    public List<ModelPackage> getPackages() {
        return packages;
    }

    public void addPackage(ModelPackage aPackage) {
        packages.add(aPackage);
    }

    /**
     * Calls run in a fixed order: the template is chosen by version first, so an unsupported
     * version fails before any section is filled, and each section is then located by absolute
     * path in the parsed template. Any exception, including the unsupported-version one, comes out
     * wrapped in a RuntimeException.
     */
    public Document getModelSpecDocument() {
        try {
            String baseSpec = getEmptyModelTemplate();
            Document modelSpecDocument = CrnUtil.modelSpecXmlToDomDocument(baseSpec);

            Element projectElement = (Element) modelSpecDocument.selectSingleNode("/project");

            Node nameNode = modelSpecDocument.selectSingleNode("/project/name");
            nameNode.setText(getName());

            Element localesElement = (Element) modelSpecDocument.selectSingleNode("/project/locales");
            // Clearing first makes the locales field the sole source of locale elements; without
            // it the template's en entry would come out in addition to the field's.
            localesElement.clearContent();
            for (String eachLocale : locales) {
                Element eachLocaleElement = new DOMElement("locale");
                eachLocaleElement.setText(eachLocale);
                localesElement.add(eachLocaleElement);
            }

            Element defaultLocaleElement = (Element) modelSpecDocument.selectSingleNode("/project/defaultLocale");
            defaultLocaleElement.setText(defaultLocale);

            Element rootNamespaceElement = (Element) modelSpecDocument.selectSingleNode("/project/namespace");
            // Moving only the content avoids nesting a second namespace element inside the
            // template's namespace element.
            rootNamespaceElement.content().addAll(rootNamespace.toDomElement().content()	);

            Element dataSourcesElement = (Element) modelSpecDocument.selectSingleNode("/project/dataSources");
            // Data sources, security views and packages are appended in list order after any
            // template content, and empty lists leave their sections empty.
            for (ModelDataSource eachDataSource : this.dataSources) {
                dataSourcesElement.add(eachDataSource.toDomElement());
            }

            Element securityViewsElement = (Element) modelSpecDocument.selectSingleNode("/project/securityViews");
            for(ModelSecurityView eachSecurityView : this.getSecurityViews()) {
                securityViewsElement.add(eachSecurityView.toDomElement());
            }

            Element packagesElement = (Element) modelSpecDocument.selectSingleNode("/project/packages");
            for (ModelPackage eachPackage : this.getPackages()) {
                packagesElement.add(eachPackage.toDomElement());
            }

            return modelSpecDocument;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each call rebuilds the whole document, which includes asking the facade for the dispatcher
     * version again.
     */
    public String getModelSpecXml() {
        return CrnUtil.domDocumentToModelSpecXml(this.getModelSpecDocument());
    }

    /*
        It is a no-op
     */
    @Override
    public void store(String aModelXml) {}

    /**
     * Because store keeps nothing, load reflects only the wrapper's fields, never XML previously
     * passed to store.
     */
    @Override
    public String load() {
        return this.getModelSpecXml();
    }

    /**
     * Takes the highest key at or below the version, then accepts it only if major and minor
     * match. For example, 10.2.3 floors to 10.2.1 and gets its namespace, while 10.3.0 floors to
     * 10.2.1 and gets null because the minor differs. 9.0.0 floors to 8.4.0 and gets null because
     * the major differs, and UNKNOWN (-1.-1.-1) has no floor, so it also gets null.
     */
    public static String getNamespace(DispatcherVersion aVersion){
        Map.Entry<DispatcherVersion, String> entry = version2Namespace.floorEntry(aVersion);
        return entry != null && entry.getKey().getMajor().equals(aVersion.getMajor()) && entry.getKey().getMinor().equals(aVersion.getMinor())
                        ? entry.getValue() : null;
    }
    /**
     * A null namespace from getNamespace becomes an exception here, so no template is ever
     * produced with the placeholder still in it.
     */
    private String getEmptyModelTemplate() {
        DispatcherVersion version = facade.getDispatcherVersion();

        String namespace = getNamespace(version);

        if(namespace == null) {
            throw new RuntimeException("Only Cognos 8.3, 8.4, 10.1, and 10.2 are supported by this class. This is version " + facade.getDispatcherVersion().toString());
        }

        return StringUtils.replace(EMPTY_MODEL_TEMPLATE, NAMESPACE_LOCATOR, namespace);
    }
}
