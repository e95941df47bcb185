/*
 * Wraps a content-store model object and keeps its model text in one of two forms: the raw IModel
 * Model property, or a compressed byte array cached in compressedModel. getModel prefers the raw
 * property and otherwise decompresses getCompressedModel, which on first use fetches the bytes
 * with a hand-built SOAP query (getCompressedModelFromCrn) and parses the multipart reply with
 * readLine. saveToContentStore makes sure the parent folder exists. It then either adds the raw
 * object through the content manager service or, when model text is present, posts a hand-built
 * multipart SOAP add through saveModel that streams the compressed bytes. Static helpers build
 * property sets and load or create instances.
 */
package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.CompressedByteArray;
import com.zalvaza.cogfusion.IAddOptions;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IModel;
import com.zalvaza.cogfusion.content.IModelView;
import com.zalvaza.cogfusion.enumeration.IUpdateActionEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.CopyUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CrnModel extends AbstractCrnUiObject {

    /**
     * One shared logger for every instance; used for debug tracing of saves and for logging errors
     * before they are rethrown.
     */
    static private final Log log = LogFactory.getLog(CrnModel.class);

    /**
     * Cached compressed model bytes, null until setModel, setCompressedModel or a successful fetch
     * fills it. Being non-null sends saveToContentStore down the saveModel path. If a fetch finds
     * no compressed part, it stays null and every later getCompressedModel call queries again.
     */
    private byte[] compressedModel = null;

    /**
     * Generates the default property
     * @param aCognosSession
     * @return A properties object with basicProperties + packageBase
     */
    static public final CrnProperties getNameSearchPathsAndPackageBase (final ICognosSession aCognosSession) {
        // Takes the default name and search-path property set and appends PackageBase. The
        // single-argument loadFromCrn uses this as its default property set.
        return (CrnProperties.getDefaultNameAndSearchPaths(aCognosSession).add(aCognosSession.getFactory().propEnum().PackageBase()));
    }

    /**
     * Generates the property that can be retrieved for a model (UI object)
     * @param aCognosSession
     * @return A properties object with allUiProperties, contact, contactEMail and packageBase
     */
    static public final CrnProperties getAllModelProperties (final ICognosSession aCognosSession) {
        // Starts from every UI-object property and adds Contact, ContactEMail and PackageBase, so
        // a query with this set returns a model's ownership details along with the common UI
        // fields.
        final IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
        return (getAllUiProperties(aCognosSession).add(propEnum.Contact(), propEnum.ContactEMail(), propEnum.PackageBase()));
    }

    /**
     * Wraps an already-fetched raw model, as loadFromCrn does with a query result; no validation
     * of the object is done here.
     */
    public CrnModel (final IModel aModel,
                        final CrnFacade aCrnFacade) {
        super(aModel, aCrnFacade);
    }

    /**
     * Creates a fresh raw model bound to the given path. The isModel check runs after the
     * superclass constructor, so a non-model path fails with IllegalArgumentException only once
     * super has finished.
     */
    public CrnModel (final ContentStorePath aPath, final CrnFacade aCrnFacade) {
        super(aPath, aCrnFacade.getCognosSession().getFactory().newModel(), aCrnFacade, true);
        Validate.isTrue(aPath.isModel(), "aPath is not a model");
    }

    public CrnModel (final String aPath, final CrnFacade aCrnFacade) {
        // The string is parsed into a ContentStorePath, so the isModel validation of the delegated
        // constructor applies to it as well.
        this(new ContentStorePath(aPath), aCrnFacade);
    }

    /**
     * Requires the exact same runtime class and then defers to the superclass. compressedModel is
     * not compared, so two instances with different cached bytes can still be equal.
     */
    @Override
    public boolean equals (final Object anObject) {
        if (this == anObject) {
            return (true);
        }
        if ((anObject == null) || (getClass() != anObject.getClass())) {
            return (false);
        }
        if (!super.equals(anObject)) {
            return (false);
        }
        final CrnModel that = (CrnModel) anObject;
        return (true);
    }

    @Override
    public int hashCode () {
        // Delegates to the superclass, matching equals, which adds no state of its own to the
        // comparison.
        return (super.hashCode());
    }

    public String getModel(){
        // When the raw object already carries the Model property, it is returned as is and no
        // network call is made.
        if (getRawModel().isPropertyPopulated( getCognosSession().getFactory().propEnum().Model() ) ) {
            return ( getRawModel().getModel() );
        }
        try {
            // Otherwise the text comes from the compressed bytes, and getCompressedModel may run a
            // SOAP query to the dispatcher before decompression. The bytes are decoded as UTF-8,
            // matching the encoding setModel uses.
            CompressedByteArray compressed =  CompressedByteArray.createWrapperForPreCompressed(getCompressedModel(), 0 /* know its max size? */);
            return ( new String(compressed.uncompressToByteArray(),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so this only converts the checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    public void setModel (String aModel) {
        try {
            // Both copies are updated so that getModel and a later save agree. Because
            // compressedModel becomes non-null, saveToContentStore will take the saveModel path. A
            // null aModel throws NullPointerException at getBytes, after the raw property has
            // already been set.
            getRawModel().setModel(aModel);
            compressedModel = CompressedByteArray.compress(aModel.getBytes("UTF-8")).getRawCompressedData();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] getCompressedModel() {
        // Lazy fetch: the first call, or any call while the cache is still null, goes to the
        // dispatcher.
        if (compressedModel == null) {
            getCompressedModelFromCrn();
        }
        return compressedModel;
    }

    public void setCompressedModel(final byte[] aCompressedModel) {
        // Replaces the cache without touching the raw Model property. Passing null makes the next
        // getCompressedModel fetch from the server again.
        this.compressedModel = aCompressedModel;
    }
    /**
     * load the object specified by the search path
     * @param aContentStorePath content store path
     * @param aCrnFacade everything for which I need just one
     * @return my instance or null if not found
     */
    static public CrnModel loadFromCrn (final String aContentStorePath,
                                        final CrnFacade aCrnFacade) {
        // Uses the name, search-path and PackageBase set, so the loaded object carries only those
        // properties until more are fetched.
        return (loadFromCrn(aContentStorePath, aCrnFacade, getNameSearchPathsAndPackageBase(aCrnFacade.getCognosSession())));
    }

    /**
     * load the object specified by the search path
     * @param aContentStorePath content store path
     * @param aCrnFacade everything for which I need just one
     * @param aProps properties
     * @return my instance or null if not found
     */
    static public CrnModel loadFromCrn (final String aContentStorePath, final CrnFacade aCrnFacade, final CrnProperties aProps) {
        // Asks the facade for exactly one object at the path with the requested properties.
        final IBaseClass baseClass = aCrnFacade.queryForSingleObject(aContentStorePath, aProps.getProps());
        // A null result passes the cast and gives null below; a non-model object at the path fails
        // here with ClassCastException.
        final IModel rawModel = (IModel)baseClass;
        return (rawModel != null ? new CrnModel(rawModel, aCrnFacade) : null);
    }

    /**
     * create a new transient (non-persistent) instance
     * @param aSimpleName simple name
     * @param aCrnFacade everything for which I only need one
     * @return my new instance
     */
    static public CrnModel createTransientInstance (final String aSimpleName, final CrnFacade aCrnFacade) {
        // Builds an unsaved model with only a name set. It has no Model text and no compressed
        // bytes, so a later saveToContentStore uses the plain add branch.
        final CrnModel crnModel = new CrnModel(aCrnFacade.getCognosSession().getFactory().newModel(), aCrnFacade);
        crnModel.setName(aSimpleName);
        return (crnModel);
    }

    /**
     * get my CrnObjectClassEnum value
     * @return objectClassEnum
     */
    @Override
    public CrnObjectClassEnum getObjectClassEnum () {
        return (CrnObjectClassEnum.model);
    }

    @Override
    public CrnProperties getAllProperties () {
        // Forwards to the session-based getAllProperties overload with this object's session.
        return (getAllProperties(getCognosSession()));
    }

	public IModel getRawModel () {
        // The underlying UI object is always an IModel here, because every constructor passes an
        // IModel or a newly made model.
        return ((IModel) getRawCrnUiObject());
    }

    /**
     * @param aUpdateAction update action
     */
    @Override
    public void saveToContentStore (final IUpdateActionEnum aUpdateAction, final boolean aLogExceptions) {
        // Hook for pre-save work; it runs before locale fixing and policy copying so its changes
        // are included in what is sent.
        willSaveToContentStore();
        final CrnFacade crnFacade = getCrnFacade();
        final CrnPolicySet policySet = getPolicySet();
        @SuppressWarnings("unchecked")
		IModel model = (IModel) getRawCrnBaseObject();
        // Adjusts locale-dependent strings to the proxy's content locale before the object is
        // sent.
        fixupLocaleStrings(crnFacade.getCrnProxy().getContentLocale());
        // Policies are only overwritten when a policy set is present; otherwise whatever the raw
        // model already holds is left in place.
        if (policySet != null) {
            log.debug("updating security policies from policySet...");
            model.setPolicies(policySet.asRawCrnPolicies(getCognosSession()));
        }
        // The object is added under its parent, so the parent path is derived from the current
        // search path. Both the add call and saveModel target the parent rather than the object
        // itself.
        final ContentStorePath originalSearchPath = getSearchPath();
        final ContentStorePath parentPath = originalSearchPath.getParent();
        String parentSearchPath = parentPath.getValue();
        log.debug("saving to content store [" + originalSearchPath + "]");
        // These add options only apply to the plain add branch. saveModel writes its own options
        // with a fixed replace action.
        final IAddOptions addOpts = getCognosSession().getFactory().newAddOptions();
        addOpts.setUpdateAction( aUpdateAction );
        addOpts.setDataEncoding( getCognosSession().getFactory().encodingEnum().MIME() );
        // The parent folder must exist before the add can target it, so missing folders are
        // created first; any failure there aborts the save.
        final CrnFolder parentFolder = CrnFolder.createCrnFolder(parentPath, getCrnFacade());
        if (! parentFolder.exists()) {
            try {
                log.debug("creating parent folder [" + parentSearchPath + "] so I can do a save there...");
                parentFolder.mkDirs();
            }
            catch (Exception e) {
                log.error("exception occurred [" + e.getMessage() + "]", e);
                throw new RuntimeException(e);
            }
        }
        // UNLESS the model is blank AND the compressed model is not populated, I can use the model directly, otherwise I need to write the XML raw
        if (compressedModel == null && ! getRawModel().isPropertyPopulated(getCognosSession().getFactory().propEnum().Model())) {
        	try {
                // The search path is cleared before the add. After the add, the store ID and
                // search path the server assigned are copied from the first result, so this object
                // then refers to the stored copy.
                model.setSearchPath(null);
                final List<IBaseClass> results = getCrnFacade().getContentManagerService().add(parentSearchPath, Arrays.asList(new IBaseClass[]{model}), addOpts);
                // One object is added, so the first result is taken as its stored counterpart.
                model.setStoreID(results.get(0).getStoreID());
                model.setSearchPath(results.get(0).getSearchPath());
            } catch (RemoteRuntimeException e) {
                log.error("exception occurred [" + e.getMessage() + "]", e);
                throw new RuntimeException(e);
            }
        } else {
        	// Any model text goes through the raw SOAP post, which sends the compressed bytes as a
        	// separate MIME part. In this branch only defaultName and model are written, not
        	// policies or the passed update action.
        	saveModel(parentFolder.getSearchPath().getValue());
        }
    }

    /**
     * Builds a SOAP add request in text. Its header holds the CAM passport id and fixed user
     * preferences. Its body adds one model item with a defaultName and a model value that points
     * at a MIME attachment. The request is posted as multipart/related with the envelope first and
     * the compressed model second. The reply is read and discarded. Any failure, including an
     * error status surfacing from getInputStream on an HTTP URL, is logged and wrapped in a
     * RuntimeException.
     */
    private void saveModel(String aParentPath) {
        try {
			StringBuilder soapRequest = new StringBuilder();

			soapRequest.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"" +
				" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
				" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
				" xmlns:SE=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("  <SOAP-ENV:Header>\n");
			soapRequest.append("    <bus:biBusHeader xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:bus=\"http://developer.cognos.com/schemas/bibus/3/\">\n");
			soapRequest.append("      <CAM>\n");
			soapRequest.append("        <CAMPassport><id>").append(getCrnFacade().getCamPassportId()).append("</id></CAMPassport>\n");
			soapRequest.append("      </CAM>\n");
			soapRequest.append("      <userPreferenceVars SOAP-ENC:arrayType=\"bus:userPreferenceVar[]\" xsi:type=\"SOAP-ENC:Array\">\n");
			soapRequest.append("        <item>\n");
			soapRequest.append("          <name xml:space=\"preserve\" xsi:type=\"xsd:string\">format</name>\n");
			soapRequest.append("          <value xml:space=\"preserve\" xsi:type=\"xsd:string\">HTML</value>\n");
			soapRequest.append("        </item>\n");
			soapRequest.append("        <item>\n");
			soapRequest.append("          <name xml:space=\"preserve\" xsi:type=\"xsd:string\">productLocale</name>\n");
			soapRequest.append("          <value xml:space=\"preserve\" xsi:type=\"xsd:string\">en-us</value>\n");
			soapRequest.append("        </item>\n");
			soapRequest.append("        <item>\n");
			soapRequest.append("          <name xml:space=\"preserve\" xsi:type=\"xsd:string\">contentLocale</name>\n");
			soapRequest.append("          <value xml:space=\"preserve\" xsi:type=\"xsd:string\">en</value>\n");
			soapRequest.append("        </item>\n");
			soapRequest.append("        <item>\n");
			soapRequest.append("          <name xml:space=\"preserve\" xsi:type=\"xsd:string\">timeZone</name>\n");
			soapRequest.append("          <value xml:space=\"preserve\" xsi:type=\"xsd:string\">America/New_York</value>\n");
			soapRequest.append("        </item>\n");
			soapRequest.append("        <item>\n");
			soapRequest.append("          <name xml:space=\"preserve\" xsi:type=\"xsd:string\">timeFormat</name>\n");
			soapRequest.append("          <value xml:space=\"preserve\" xsi:type=\"xsd:string\">h:mm a</value>\n");
			soapRequest.append("        </item>\n");
			soapRequest.append("        <item>\n");
			soapRequest.append("          <name xml:space=\"preserve\" xsi:type=\"xsd:string\">dateFormatShort</name>\n");
			soapRequest.append("          <value xml:space=\"preserve\" xsi:type=\"xsd:string\">M/d/yy</value>\n");
			soapRequest.append("        </item>\n");
			soapRequest.append("        <item>\n");
			soapRequest.append("          <name xml:space=\"preserve\" xsi:type=\"xsd:string\">dateFormatLong</name>\n");
			soapRequest.append("          <value xml:space=\"preserve\" xsi:type=\"xsd:string\">MMMM d, yyyy</value>\n");
			soapRequest.append("        </item>\n");
			soapRequest.append("      </userPreferenceVars>\n");
			soapRequest.append("    </bus:biBusHeader>\n");
			soapRequest.append("  </SOAP-ENV:Header>\n");
			soapRequest.append("  <SOAP-ENV:Body SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("    <rci0:add xmlns:rci0=\"http://developer.cognos.com/schemas/bibus/3/\">\n");
			// The parent path and the name are escaped because they are inserted as XML text; a
			// quote or ampersand would otherwise break the envelope.
			soapRequest.append("      <search xsi:type=\"xsd:string\">").append(StringEscapeUtils.escapeXml(aParentPath)).append("</search>\n");
			soapRequest.append("      <objects SE:arrayType=\"rci0:baseClass[1]\">\n");
			soapRequest.append("        <item xsi:type=\"rci0:model\">\n");
			soapRequest.append("          <rci0:defaultName xsi:type=\"rci0:tokenProp\">\n");
			soapRequest.append("            <rci0:value xsi:type=\"xsd:string\">").append(StringEscapeUtils.escapeXml(getName())).append("</rci0:value>\n");
			soapRequest.append("          </rci0:defaultName>\n");
			soapRequest.append("          <rci0:model xsi:type=\"rci0:anyTypeMIMEProp\">\n");
			// This cid reference must match the Content-ID header written for the second part, or
			// the server cannot find the model data.
			soapRequest.append("            <rci0:value href=\"cid:encodedXml\"/>\n");
			soapRequest.append("          </rci0:model>\n");
			soapRequest.append("        </item>\n");
			soapRequest.append("      </objects>\n");
			soapRequest.append("      <options xsi:type=\"rci0:addOptions\">\n");
			soapRequest.append("        <rci0:dataEncoding xsi:type=\"rci0:encodingEnum\">MIME</rci0:dataEncoding>\n");
			soapRequest.append("        <rci0:faultIfObjectReferenced xsi:type=\"xsd:boolean\">0</rci0:faultIfObjectReferenced>\n");
			soapRequest.append("        <rci0:ignoreInvalidObjectReference xsi:type=\"xsd:boolean\">0</rci0:ignoreInvalidObjectReference>\n");
			// The action is fixed to replace, so an existing model with the same name under the
			// parent is overwritten.
			soapRequest.append("        <rci0:updateAction xsi:type=\"rci0:updateActionEnum\">replace</rci0:updateAction>\n");
			soapRequest.append("      </options>\n");
			soapRequest.append("    </rci0:add>\n");
			soapRequest.append("  </SOAP-ENV:Body>\n");
			soapRequest.append("</SOAP-ENV:Envelope>");
			
			URL dispatcher = getCrnFacade().getCrnSettings().getDispatcherUrl();
			URLConnection connection = dispatcher.openConnection();
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// The boundary separates the MIME parts. The same value must appear in the
			// Content-Type header and in every part delimiter written below.
			String boundary = "---------------------------------d34db33fd34db33f";
			
			connection.setRequestProperty("MIME-Version", "1.0");
			connection.setRequestProperty("SOAPAction", "\"http://developer.cognos.com/schemas/bibus/3#contentManagerService\"");
			// multipart/related with type text/xml marks the first part, the SOAP envelope, as the
			// root document.
			connection.setRequestProperty("Content-Type", "multipart/related; boundary=\"" + boundary + "\"; type=\"text/xml\"");
			
			connection.connect();
			
			OutputStream out = connection.getOutputStream();
			
			StringBuilder httpRequest = new StringBuilder();
			// Each part is written as "--" plus the boundary, CRLF, the part headers, a blank line
			// and then the body.
			httpRequest.append("--").append(boundary).append("\r\n");
			httpRequest.append("Content-Type: text/xml; charset=UTF-8\r\n\r\n");
			httpRequest.append(soapRequest);
			httpRequest.append("\r\n--").append(boundary).append("\r\n");
			httpRequest.append("Content-ID: <encodedXml>\r\n");
			// The second part is declared as compressed XML; the bytes written after this header
			// are the already-compressed data, not plain text.
			httpRequest.append("Content-Encoding: gzip\r\n");
			httpRequest.append("Content-Type: application/xml\r\n\r\n");
			
			out.write(httpRequest.toString().getBytes());
			
			ByteArrayInputStream compressedData;
			// Cached bytes are used when present. Otherwise this branch was reached because the
			// raw Model property is set, so the text is compressed here.
			if (compressedModel != null) {
				compressedData = new ByteArrayInputStream(getCompressedModel());
			} else {
				compressedData = new ByteArrayInputStream(CompressedByteArray.compress(getModel().getBytes("UTF-8")).getRawCompressedData());
			}
			// Copies the compressed bytes straight into the request body after the text headers.
			CopyUtils.copy(compressedData, out);
			
			out.write(("\r\n--" + boundary + "\r\n").getBytes());
			out.flush();
			out.close();
			
			// The response body is read to the end and ignored; only exceptions signal failure.
			InputStream stream = connection.getInputStream();
			BufferedInputStream in = new BufferedInputStream(stream);
			int inByte = in.read();
			while (inByte != -1) {
				inByte = in.read();
			}
			
			in.close();
        } catch (Exception e) {
            log.error("Error saving model to Cognos", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds a ModelView used for security
     */
    public void addModelView() {
        // The view name is built from the parent folder's name; e.g. a parent named Sales gives
        // "[].[securityViews].[Sales]".
        String modelViewName = "[].[securityViews].[" + getSearchPath().getParent().getName() + "]";
        log.debug("creating model view with name " + modelViewName);

        // The view is added under the last model child of the parent folder, selected by the
        // last() predicate in the search path.
        String modelViewSearchString = getSearchPath().getParent() + "/model[last()]";
        log.debug("Saving model view to " + modelViewSearchString);

        IModelView modelView = getCognosSession().getFactory().newModelView();
        modelView.setDefaultName(modelViewName);
        IAddOptions addOptions = getCognosSession().getFactory().newAddOptions();
        // Replace means a view with the same name there is overwritten rather than causing a
        // conflict.
        addOptions.setUpdateAction( getCognosSession().getFactory().updateActionEnum().Replace() );
        try {
            getCrnFacade().getContentManagerService().add(modelViewSearchString, Arrays.asList(new IBaseClass[]{modelView}), addOptions);
        } catch (RemoteRuntimeException re) {
            log.error("Error saving model to Cognos", re);
            throw new RuntimeException(re);
        }
    }
		
    /**
     * Do a raw SOAP query against the dispatcher to fetch the model property of this object.
     * This will only retrieve the model in a compressed format, getModel will uncompress
     * it for you.
     */
    private void getCompressedModelFromCrn() {
    	try {
        	StringBuilder soapRequest = new StringBuilder();
        	soapRequest.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n");
			soapRequest.append(" <soapenv:Header>\n");
			soapRequest.append("  <ns1:biBusHeader soapenv:mustUnderstand=\"0\" href=\"#id0\" xmlns:ns1=\"http://developer.cognos.com/schemas/bibus/3/\"/>\n");
			soapRequest.append(" </soapenv:Header>\n");
			soapRequest.append(" <soapenv:Body>\n");
			soapRequest.append("  <ns2:query soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://developer.cognos.com/schemas/contentManagerService/1\">\n");
			soapRequest.append("   <searchPath href=\"#id1\"/>\n");
			soapRequest.append("   <properties xsi:type=\"soapenc:Array\" soapenc:arrayType=\"ns3:propEnum[1]\" xmlns:ns3=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("    <item href=\"#id2\"/>\n");
			soapRequest.append("   </properties>\n");
			soapRequest.append("   <sortBy xsi:type=\"soapenc:Array\" soapenc:arrayType=\"ns4:sort[0]\" xmlns:ns4=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\"/>\n");
			soapRequest.append("   <options href=\"#id3\"/>\n");
			soapRequest.append("  </ns2:query>\n");
			soapRequest.append("  <multiRef id=\"id2\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns5:propEnum\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns5=\"http://developer.cognos.com/schemas/bibus/3/\">model</multiRef>\n");
			soapRequest.append("  <multiRef id=\"id0\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns6:biBusHeader\" xmlns:ns6=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <CAF xsi:type=\"ns6:CAF\" xsi:nil=\"true\"/>\n");
			soapRequest.append("   <CAM href=\"#id4\"/>\n");
			soapRequest.append("   <routing xsi:type=\"ns6:routingInfo\" xsi:nil=\"true\"/>\n");
			soapRequest.append("   <userPreferenceVars xsi:type=\"soapenc:Array\" soapenc:arrayType=\"ns6:userPreferenceVar[13]\">\n");
			soapRequest.append("    <item href=\"#id5\"/>\n");
			soapRequest.append("    <item href=\"#id6\"/>\n");
			soapRequest.append("    <item href=\"#id7\"/>\n");
			soapRequest.append("    <item href=\"#id8\"/>\n");
			soapRequest.append("    <item href=\"#id9\"/>\n");
			soapRequest.append("    <item href=\"#id10\"/>\n");
			soapRequest.append("    <item href=\"#id11\"/>\n");
			soapRequest.append("    <item href=\"#id12\"/>\n");
			soapRequest.append("    <item href=\"#id13\"/>\n");
			soapRequest.append("    <item href=\"#id14\"/>\n");
			soapRequest.append("    <item href=\"#id15\"/>\n");
			soapRequest.append("    <item href=\"#id16\"/>\n");
			soapRequest.append("    <item href=\"#id17\"/>\n");
			soapRequest.append("   </userPreferenceVars>\n");
			soapRequest.append("   <hdrSession href=\"#id18\"/>\n");
			soapRequest.append("   <providers xsi:type=\"ns6:provider\" xsi:nil=\"true\"/>\n");
			soapRequest.append("   <dispatcherTransportVars xsi:type=\"soapenc:Array\" soapenc:arrayType=\"ns6:dispatcherTransportVar[1]\">\n");
			soapRequest.append("    <item href=\"#id20\"/>\n");
			soapRequest.append("   </dispatcherTransportVars>\n");
			soapRequest.append("   <CAMProtect xsi:type=\"ns6:CAMProtect\" xsi:nil=\"true\"/>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id3\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns7:queryOptions\" xmlns:ns7=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <dataEncoding href=\"#id21\"/>\n");
			soapRequest.append("   <maxDataBytes xsi:type=\"xsd:integer\" xsi:nil=\"true\"/>\n");
			soapRequest.append("   <maxObjects xsi:type=\"xsd:integer\" xsi:nil=\"true\"/>\n");
			soapRequest.append("   <permission xsi:type=\"xsd:string\" xsi:nil=\"true\"/>\n");
			soapRequest.append("   <refProps xsi:type=\"ns7:refProp\" xsi:nil=\"true\"/>\n");
			soapRequest.append("   <schemaInfo xsi:type=\"xsd:boolean\">false</schemaInfo>\n");
			soapRequest.append("   <skipDataBytes xsi:type=\"xsd:integer\" xsi:nil=\"true\"/>\n");
			soapRequest.append("   <skipObjects xsi:type=\"xsd:integer\" xsi:nil=\"true\"/>\n");
			soapRequest.append("  </multiRef>\n");
			// The object's own search path is escaped and placed in the id1 multiRef that the
			// query's searchPath element references.
			soapRequest.append("  <multiRef id=\"id1\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns8:searchPathMultipleObject\" xmlns:ns8=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">").append(StringEscapeUtils.escapeXml(getSearchPath().getValue())).append("</multiRef>\n");
			soapRequest.append("  <multiRef id=\"id4\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns9:CAM\" xmlns:ns9=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <CAMPassport href=\"#id22\"/>\n");
			soapRequest.append("   <action xsi:type=\"xsd:string\" xsi:nil=\"true\"/>\n");
			soapRequest.append("   <securityBlob xsi:type=\"soapenc:base64\" xsi:nil=\"true\"/>\n");
			soapRequest.append("   <CAMCredentialPath xsi:type=\"xsd:string\" xsi:nil=\"true\"/>\n");
			soapRequest.append("   <exception xsi:type=\"ns9:CAMException\" xsi:nil=\"true\"/>\n");
			soapRequest.append("   <roles xsi:type=\"xsd:string\" xsi:nil=\"true\"/>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id16\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns10:userPreferenceVar\" xmlns:ns10=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">columnsPerPage</name>\n");
			soapRequest.append("   <value xsi:type=\"xsd:string\">3</value>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id8\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns11:userPreferenceVar\" xmlns:ns11=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">timeZoneID</name>\n");
			soapRequest.append("   <value xsi:type=\"xsd:string\">America/Winnipeg</value>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id11\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns12:userPreferenceVar\" xmlns:ns12=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">listViewSeparator</name>\n");
			soapRequest.append("   <value xsi:type=\"xsd:string\">none</value>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id20\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns13:dispatcherTransportVar\" xmlns:ns13=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">html</name>\n");
			soapRequest.append("   <value xsi:type=\"xsd:string\">false</value>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id5\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns14:userPreferenceVar\" xmlns:ns14=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">contentLocale</name>\n");
			soapRequest.append("   <value xsi:type=\"xsd:string\">en</value>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id13\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns15:userPreferenceVar\" xmlns:ns15=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">showOptionSummary</name>\n");
			soapRequest.append("   <value xsi:type=\"xsd:string\">true</value>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id6\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns16:userPreferenceVar\" xmlns:ns16=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">productLocale</name>\n");
			soapRequest.append("   <value xsi:type=\"xsd:string\">en</value>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id15\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns17:userPreferenceVar\" xmlns:ns17=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">displayMode</name>\n");
			soapRequest.append("   <value xsi:type=\"xsd:string\">list</value>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id17\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns18:userPreferenceVar\" xmlns:ns18=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">showWelcomePage</name>\n");
			soapRequest.append("   <value xsi:type=\"xsd:string\">false</value>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id9\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns19:userPreferenceVar\" xmlns:ns19=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">useAccessibilityFeatures</name>\n");
			soapRequest.append("   <value xsi:type=\"xsd:string\">false</value>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id12\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns20:userPreferenceVar\" xmlns:ns20=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">automaticPageRefresh</name>\n");
			soapRequest.append("   <value xsi:type=\"xsd:string\">30</value>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id18\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns21:hdrSession\" xmlns:ns21=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <environmentVars xsi:type=\"soapenc:Array\" soapenc:arrayType=\"ns21:environmentVar[0]\"/>\n");
			soapRequest.append("   <formFieldVars xsi:type=\"ns21:formFieldVar\" xsi:nil=\"true\"/>\n");
			soapRequest.append("   <cookieVars xsi:type=\"soapenc:Array\" soapenc:arrayType=\"ns21:cookieVar[0]\"/>\n");
			soapRequest.append("  </multiRef>\n");
			// Asks for the model as a compressed MIME part; the parsing below depends on finding
			// that part's gzip header in the reply.
			soapRequest.append("  <multiRef id=\"id21\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns22:encodingEnum\" xmlns:ns22=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">MIMECompressed</multiRef>\n");
			soapRequest.append("  <multiRef id=\"id7\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns23:userPreferenceVar\" xmlns:ns23=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">format</name>\n");
			soapRequest.append("   <value xsi:type=\"xsd:string\">HTML</value>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id10\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns25:userPreferenceVar\" xmlns:ns25=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">skin</name>\n");
			soapRequest.append("   <value xsi:type=\"xsd:string\">corporate</value>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id14\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns26:userPreferenceVar\" xmlns:ns26=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">linesPerPage</name>\n");
			soapRequest.append("   <value xsi:type=\"xsd:string\">200</value>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id24\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns27:provider\" xmlns:ns27=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			soapRequest.append("   <name xsi:type=\"xsd:string\">cm</name>\n");
			soapRequest.append("   <build xsi:type=\"xsd:string\">2.0.1300.0</build>\n");
			soapRequest.append("   <patch xsi:type=\"xsd:int\">1</patch>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append("  <multiRef id=\"id22\" soapenc:root=\"0\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:type=\"ns29:CAMPassport\" xmlns:ns29=\"http://developer.cognos.com/schemas/bibus/3/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
			// The passport id identifies the session to the dispatcher, in the same way as in
			// saveModel.
			soapRequest.append("   <id xsi:type=\"xsd:string\">").append(getCrnFacade().getCamPassportId()).append("</id>\n");
			soapRequest.append("   <shareable xsi:type=\"xsd:boolean\">false</shareable>\n");
			soapRequest.append("  </multiRef>\n");
			soapRequest.append(" </soapenv:Body>\n");
			soapRequest.append("</soapenv:Envelope>");
			
			URL dispatcher = getCrnFacade().getCrnSettings().getDispatcherUrl();
			URLConnection connection = dispatcher.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("SOAPAction", "\"http://developer.cognos.com/schemas/contentManagerService/1\"");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("Accept", "application/soap+xml, application/dime, multipart/related, text/*");
			
			connection.connect();
			
			OutputStream out = connection.getOutputStream();
			out.write(soapRequest.toString().getBytes());
			
			InputStream stream = connection.getInputStream();
			BufferedInputStream in = new BufferedInputStream(stream);
			
			String line;
			int contentLength = -1;
			while ((line = readLine(in)) != null) {
				// Header lines are matched by exact, case-sensitive prefix. A part whose header is
				// spelled or spaced differently is not found, and the cache stays null.
				if (line.startsWith("Content-Encoding: gzip")) {
					line = readLine(in);
					// Skips the part's other headers until Content-Length. If the stream ends
					// first, line is null and substring throws a NullPointerException, which the
					// catch wraps.
					while (line != null && !line.startsWith("Content-Length: ")) {
						line = readLine(in);
					}
					contentLength = Integer.parseInt(line.substring("Content-Length: ".length()));
					// read off header end
					readLine(in);
					break;
				}
			}
			
			if (contentLength > -1) {
				ByteArrayOutputStream compressedBytes = new ByteArrayOutputStream(4096);
				// Reads at most 4096 bytes per call and stops when the declared length is
				// consumed. E.g. a length of 10000 reads 4096, 4096 and then 1808. The next read
				// asks for 0 bytes, and bytesLeft of 0 ends the loop.
				int bytesLeft = contentLength;
				byte[] readBuffer = new byte[4096];
				int bytesRead = in.read(readBuffer, 0, (bytesLeft > 4096? 4096 : bytesLeft));
				// A short read only lowers bytesLeft by what arrived. An early end of stream stops
				// the loop with whatever bytes were collected so far.
				while(bytesRead != -1 && bytesLeft > 0) {
					compressedBytes.write(readBuffer, 0, bytesRead);
					bytesLeft -= bytesRead;
					bytesRead = in.read(readBuffer, 0, (bytesLeft > 4096? 4096 : bytesLeft));
				}
				// A Content-Length of 0 leaves the loop unentered and stores an empty, non-null
				// array.
				compressedModel = compressedBytes.toByteArray();
			}
				
			
			in.close();
			
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads bytes up to a carriage return or end of stream, turning each byte into one char, which
     * is adequate for ASCII header lines. E.g. "Content-Length: 12\r\n" yields "Content-Length:
     * 12".
     */
    private String readLine(InputStream anInputStream) throws IOException {
    	StringBuilder line = new StringBuilder();
    	int current;
    	for (current = anInputStream.read(); current != -1 && current != 0x0D; current = anInputStream.read()) {
    		line.append((char)current);
    	}
    	// The byte after CR is consumed unchecked, on the assumption that lines end in CRLF; at
    	// end of stream this read just returns -1.
    	anInputStream.read(); // swallow off linefeed

    	// null means end of stream with nothing read; a final line without CRLF is still returned
    	// as text.
    	if (current == -1 && line.length() == 0) {
    		return null;
    	}
    	return line.toString();
    }
	
}
