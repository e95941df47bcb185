/*
 * Wraps a content-store object (IBaseClass) together with the facade that supplies its session,
 * content manager service and content locale, and reads and writes the object's properties on
 * demand. Getters call ensurePropertyIsLoaded, which queries the store only when the wrapped
 * object lacks the property and the object is not transient, meaning it has no search path yet.
 * Names live in two places: one default name and a list of per-locale tokens; fixupLocaleStrings
 * folds the first into the second before each save, move or copy. saveToContentStore and
 * performContentStoreOperation copy any cached policy set back, run the remote call, and on
 * failure may create missing folders and retry once. They then write the returned store ID and
 * search path into the wrapped object.
 */
package com.zennoza.rcl.crn;

import com.zennoza.rcl.crn.exceptions.CognosWrappedException;
import com.zalvaza.cogfusion.IAddOptions;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.ICopyOptions;
import com.zalvaza.cogfusion.IMoveOptions;
import com.zalvaza.cogfusion.IMultilingualToken;
import com.zalvaza.cogfusion.IQueryOptions;
import com.zalvaza.cogfusion.IUpdateOptions;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.IUpdateActionEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.exception.QueryDeserializationException;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;
import com.zalvaza.cogfusion.service.IContentManagerService;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>{@link AbstractCrnObject}</code> is a wrapper class for all
 * Cognos Reportnet objects.  This wrapper class reduces the need
 * to work with the Cognos API directly.
 */
public abstract class AbstractCrnObject implements Serializable {

	private static final Log log = LogFactory.getLog(AbstractCrnObject.class);

	////// Static methods //////

	public static CrnProperties getAllProperties(ICognosSession aCognosSession){

		// Collects sixteen standard property enums from the session's factory into one
		// CrnProperties, for callers that want a broad set in one fetch; StoreID is not among
		// them.
		IPropEnumFactory factory = aCognosSession.getFactory().propEnum();
		return new CrnProperties(
			factory.Ancestors(),
			factory.CreationTime(),
			factory.DefaultName(),
			factory.Disabled(),
			factory.HasChildren(),
			factory.ModificationTime(),
			factory.Name(),
			factory.ObjectClass(),
			factory.Owner(),
			factory.Parent(),
			factory.Permissions(),
			factory.Policies(),
			factory.Position(),
			factory.SearchPath(),
			factory.Usage(),
			factory.Version()
		);
	}

	////// Attributes //////

	private CrnFacade crnFacade;
	/**
	 * The wrapped object that holds every property value this class reads or writes; it stays null
	 * after the no-argument constructor until setCrnBaseObject is called, and most methods
	 * dereference it.
	 */
	private IBaseClass crnBaseObject;
	/**
	 * Filled by getPolicySet or setPolicySet; while it stays null, saves and content-store
	 * operations leave the wrapped object's policies untouched.
	 */
	private CrnPolicySet policySet;

	////// Constructors //////

	protected AbstractCrnObject(IBaseClass aCrnObject, CrnFacade aCrnFacade){

		this.crnBaseObject = aCrnObject;
		this.crnFacade = aCrnFacade;
	}
	
	/**
	 * Leaves both the wrapped object and the facade null; the wrapped object can be supplied later
	 * through setCrnBaseObject, but no method here assigns the facade afterwards.
	 */
	protected AbstractCrnObject(){}
	
	public void setCrnBaseObject(IBaseClass aCrnBaseObject){
		this.crnBaseObject = aCrnBaseObject;
	}

	/** This constructor gives the named crn property the search path value. */
	protected AbstractCrnObject(String aSearchPath, IBaseClass aCrnObject, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath){

		this(aCrnObject, aCrnFacade);
		// The search path is set before the name so that the name can be parsed from that same
		// path; with aParseDefaultNameFromPath false, the default name keeps whatever value the
		// wrapped object already had.
		this.setSearchPath(aSearchPath);

		if (aParseDefaultNameFromPath){
			this.setName(this.parseNameFromSearchPath(aSearchPath));
		}
	}

	protected String parseNameFromSearchPath(String aSearchPath){
		return ContentStorePath.parseNameFromSearchPath(aSearchPath);
	}

	protected AbstractCrnObject(ContentStorePath aContentStorePath, IBaseClass aCrnObject, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath){
		// A null ContentStorePath becomes a null string, which setSearchPath stores as null, so
		// the object starts out transient.
		this((aContentStorePath == null ? null : aContentStorePath.getValue()), aCrnObject, aCrnFacade, aParseDefaultNameFromPath);
	}

	////// Behavior //////
	
	public IBaseClass getRawCrnBaseObject(){
		return this.crnBaseObject;
	}

	public CrnFacade getCrnFacade(){
		return this.crnFacade;
	}

	public ICognosSession getCognosSession(){
		return this.getCrnFacade().getCognosSession();
	}

	public ContentStorePath getSearchPath(){
		// Builds a new ContentStorePath on each call and returns null when the wrapped object has
		// no path value.
		return (this.crnBaseObject.getSearchPath() != null ? new ContentStorePath(this.crnBaseObject.getSearchPath()) : null);
	}

	public CrnPolicySet getPolicySet(){
		// Built once and then cached; a transient object gets an empty set because there is
		// nothing in the store to load.
		if (this.policySet == null){
			if (this.isTransient()){
				this.policySet = new CrnPolicySet(this.getCrnFacade());
			} else {
				IQueryOptions options = this.getCrnFacade().getCognosSession().getFactory().newQueryOptions();
				// Schema information is requested for the policies query; ensurePropertyIsLoaded
				// skips the query entirely when Policies is already populated.
				options.setSchemaInfo(true);
				IPropEnum policiesProperty = this.getCognosSession().getFactory().propEnum().Policies();

                this.ensurePropertyIsLoaded(policiesProperty, options);
				// If the store returned no Policies property, an empty set is used, so the cached
				// value is never null.
				this.policySet = (this.crnBaseObject.isPropertyPopulated(policiesProperty) ?
                    CrnPolicySet.fromRawCrnPolicies(this.crnBaseObject, this.getCrnFacade()) :
                    new CrnPolicySet(this.getCrnFacade())
                );
			}
		}
		return this.policySet;
	}

	public void setPolicySet(CrnPolicySet aPolicySet){
		this.policySet = aPolicySet;
	}

	//////////////////////

	public boolean isTransient(){
		// Transient means the SearchPath property was never populated or holds null; getters that
		// check this then avoid querying the store.
		return (!this.crnBaseObject.isPropertyPopulated(this.getCognosSession().getFactory().propEnum().SearchPath()) ||
			this.crnBaseObject.getSearchPath() == null);
	}

	public void setSearchPath(String aSearchPath){

		// Both null and "" are stored as null, so an empty path makes the object transient instead
		// of querying with an empty path.
		if (StringUtils.isEmpty(aSearchPath)){
			this.crnBaseObject.setSearchPath(null);
		} else {
			this.crnBaseObject.setSearchPath(aSearchPath);
		}
	}

	public void setSearchPath(ContentStorePath aSearchPath){
		this.setSearchPath((aSearchPath == null ? null : aSearchPath.getValue()));
	}

	//////////////////////

	public void setName(String aName){

		// Writes only the single default name; the per-locale Name tokens are untouched, and
		// fixupLocaleStrings merges this value into them under the content locale at the next
		// save.
		this.crnBaseObject.setDefaultName(aName);
	}
	
	public String getName(){
		
		// A transient object reports the literal string "transient" instead of any in-memory
		// default name that setName may already have set.
		if (this.isTransient()){
			return "transient";
		}
		this.ensurePropertyIsLoaded(this.getCognosSession().getFactory().propEnum().DefaultName());
		return (this.crnBaseObject.getDefaultName() != null ? this.crnBaseObject.getDefaultName() : null);
	}
	
	public String getStoreId(){
		
		// An unsaved object has no store ID, so null is returned without a query.
		if (this.isTransient()){
			return null;
		}
		this.ensurePropertyIsLoaded(this.getCognosSession().getFactory().propEnum().StoreID());
		return this.crnBaseObject.getStoreID();
	}

	public String getName(Locale aLocale){
	
		if (aLocale == null){
			return null;
		}
	
		// A saved object loads Name first if missing; a transient one is searched only in memory.
		// The lookup needs an exact locale-string match, so a region locale does not fall back to
		// a language-only token.
		if (!this.isTransient()){
			this.ensurePropertyIsLoaded(this.getCognosSession().getFactory().propEnum().Name());
		}
		return findMultilingualToken(aLocale, this.crnBaseObject.getName());
	}
	
	/**
	  * Sets the name with the given locale.
	  * This routine will also set the default name if the <code>aLocale</code>
	  * passed matches the default content locale within the crn proxy.
	  */
	public void setName(Locale aLocale, String aName) throws IllegalArgumentException {
		
		// Validate.notNull throws IllegalArgumentException for a null locale; a null aName is
		// accepted and stored.
		Validate.notNull(aLocale, "aLocale can not be null");
	
		IPropEnum nameProp = this.getCognosSession().getFactory().propEnum().Name();
		if (!this.isTransient()){
			this.ensurePropertyIsLoaded(nameProp);
		}
		// Existing token objects are updated through setValue when the locale is already present;
		// an unpopulated Name starts from an empty list.
		List<IMultilingualToken> multilingualTokens =
			(this.crnBaseObject.isPropertyPopulated(nameProp) ? this.crnBaseObject.getName() : new ArrayList<IMultilingualToken>());

		// Non-lenient, so a locale converting to "en" is appended as its own token rather than
		// overwriting an "en-us" token.
		multilingualTokens = assignMultilingualToken(multilingualTokens, aLocale, aName, false, this.getCognosSession());
		this.crnBaseObject.setName(multilingualTokens);
		
		// also update the default name if this is the content locale
		this.updateDefaultName(aLocale, aName);
	}

	private void updateDefaultName(Locale aLocale, String aName){

		// if this is the ContentLocale for the CrnProxy,
		// then I need to set the 'defaultName' on the base object as well
		if (aLocale.equals(this.crnFacade.getCrnProxy().getContentLocale())){
			this.setName(aName);
		}
	}

	/**
	  * Gets the names as a map.  The map has a key of the <code>Locale</code> instance
	  * with the value of the given name for that locale.  The values will be the
	  * <code>String</code>s as they exist in Cognos.
	  */
	@SuppressWarnings({"unchecked"})
	public Map getAllNames(){

		// A saved object loads Name first; a transient object's map reflects only tokens set in
		// memory.
		if (!this.isTransient()){
			this.ensurePropertyIsLoaded(this.getCognosSession().getFactory().propEnum().Name());
		}
		return this.buildMapfromTokens(this.crnBaseObject.getName());
	}

	@SuppressWarnings({"unchecked"})
	public void setAllNames(Map aLocleToValue){

		// The default name is dropped first so that fixupLocaleStrings cannot merge an old value
		// over the new tokens at save. A null map also removes every locale token, leaving the
		// object without names.
		this.crnBaseObject.removeProperty(this.getCognosSession().getFactory().propEnum().DefaultName());

		if (aLocleToValue == null){
			this.crnBaseObject.removeProperty(this.getCognosSession().getFactory().propEnum().Name());
			return;
		}

		List<IMultilingualToken> multilingualTokens = this.createMultilingualTokens(aLocleToValue);
		this.crnBaseObject.setName(multilingualTokens);

		// also update the default name for the entry matching the content locale
		for (Iterator iterator = aLocleToValue.entrySet().iterator(); iterator.hasNext(); ){
			@SuppressWarnings({"unchecked"})
			Map.Entry<Locale, String> entry = (Map.Entry<Locale, String>)iterator.next();
			this.updateDefaultName(entry.getKey(), entry.getValue());
		}
	}

	private List<IMultilingualToken> createMultilingualTokens(Map aLocaleToValue){

		// Creates one token per entry, in the map's iteration order, with each Java locale
		// converted to the store's locale string; keys and values are cast to Locale and String,
		// so other types throw ClassCastException.
		List<IMultilingualToken> multilingualTokens = new ArrayList<IMultilingualToken>(aLocaleToValue.size());
		for(Iterator i = aLocaleToValue.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry)i.next();
			multilingualTokens.add(CrnUtil.createMultilingualToken(
				(String)entry.getValue(),
				CrnUtil.toCrnLocaleString((Locale)entry.getKey()),
				this.getCognosSession()
			));
		}
		return multilingualTokens;
	}

	private static String findMultilingualToken(Locale aLocale, List<IMultilingualToken> aMultilingualTokens){
	
		// A null token list, as for a property never set, gives null just like a missing locale;
		// the first token whose locale string equals the converted locale wins.
		if (aMultilingualTokens == null){
			return null;
		}
		String crnLocale = CrnUtil.toCrnLocaleString(aLocale);
		for(IMultilingualToken eachToken: aMultilingualTokens) {
			if (ObjectUtils.equals(crnLocale, eachToken.getLocale())){
				return eachToken.getValue();
			}
		}
		return null;
	}

	/**
	  * Assigns the locale and value to the <code>aMultilingualTokens</code>.  This method
	  * will most likely be used to assign the name or description properties.
	  * @param aMultilingualTokens the multilingual tokens must be a non-null array as input
	  * @param aLocale the locale to use for the new multiligual token
	  * @param aValue the value to use for the new multilingual token
	  * @return an array with a new array of multilingual tokens.  If the locale
	  * exists already in <code>aMultilingualTokens</code>, I <b>will</b> change the existing
	  * multilingual token value for that locale.
	  */
	@SuppressWarnings({"ConstantConditions"})
	static List<IMultilingualToken> assignMultilingualToken(List<IMultilingualToken> aMultilingualTokens, Locale aLocale, String aValue, boolean aLenientOnEn, ICognosSession aCognosSession){
	
		// Lenient mode applies only when the target locale converts to "en"; an existing "en-us"
		// token is then remembered as a fallback target.
		boolean checkEnUs = false;
		if (aLenientOnEn && "en".equals(CrnUtil.toCrnLocaleString(aLocale))) {
			checkEnUs = true;
		}
	
		String crnLocale = CrnUtil.toCrnLocaleString(aLocale);
		boolean needToAppend = true;
		IMultilingualToken tokenEnUs = null;
		// Stops at the first exact locale match and overwrites that token's value in place, so the
		// same list comes back with no new element.
		for(IMultilingualToken eachToken: aMultilingualTokens) {
	
			if (checkEnUs && "en-us".equals(eachToken.getLocale())) { //$NON-NLS-1$
				tokenEnUs = eachToken;
			}
			if (ObjectUtils.equals(crnLocale, eachToken.getLocale())){
				eachToken.setValue(aValue);
				needToAppend = false;
				break;
			}
		}
	
		// no existing match found
		if (needToAppend) {
			if (checkEnUs && (tokenEnUs != null)) {
				tokenEnUs.setValue(aValue);
			} else {
				// append to array
				aMultilingualTokens = appendToArray(aMultilingualTokens, aValue, crnLocale, aCognosSession);
			}
		}
		return aMultilingualTokens;
	}

	private static List<IMultilingualToken> appendToArray(List<IMultilingualToken> aMultilingualTokens, String aName, String aCrnLocale, ICognosSession aCognosSession) {
		// Sized for the existing tokens plus one; the original token objects are shared rather
		// than copied, and the new token goes last.
		List<IMultilingualToken> newArray = new ArrayList<IMultilingualToken>(aMultilingualTokens.size() + 1);
		newArray.addAll(aMultilingualTokens);
		newArray.add(CrnUtil.createMultilingualToken(aName, aCrnLocale, aCognosSession));
		return newArray;
	}

	/**
	  * return java.util.Map java package, since java.util.Hashtable does not allow null values for keys OR values.
	  */
	@SuppressWarnings({"unchecked"})
	private Map buildMapfromTokens(List<IMultilingualToken> aMultilingualTokens) {
		// A capacity of twice the token count keeps the map below HashMap's default load factor.
		// Tokens are converted back to Java Locale keys, and two tokens mapping to the same Locale
		// leave only the later value.
		Map result = new HashMap(aMultilingualTokens.size() * 2);
		for(IMultilingualToken eachToken: aMultilingualTokens) {
			result.put(CrnUtil.toJavaLocale(eachToken.getLocale()), eachToken.getValue());
		}
		return result;
	}

	//////////////////////

	public Date getModificationTime(){

		// ModificationTime is loaded on demand, and the returned value's getTime() supplies the
		// Date.
		this.ensurePropertyIsLoaded(this.getCognosSession().getFactory().propEnum().ModificationTime());
		return this.crnBaseObject.getModificationTime().getTime();
	}

	public void saveToContentStore(){
		// Uses the Update action, which targets an object already at its search path; if the
		// update fails, the retry in the three-argument overload adds the object under its parent
		// instead.
		this.saveToContentStore(this.getCognosSession().getFactory().updateActionEnum().Update());
	}
	
	public void saveToContentStore(IUpdateActionEnum aUpdateAction){
		// Failures are logged by default.
		this.saveToContentStore(aUpdateAction, true);
	}

	/**
	 * Hook called first by saveToContentStore and performContentStoreOperation, before the locale
	 * fix-up and policy copy, so an override can change the wrapped object before anything else is
	 * prepared; it is empty here.
	 */
	protected void willSaveToContentStore(){
	}

    /**
     * Hook called by saveAs before the new search path and names are set, so an override still
     * sees the old location.
     */
    protected void willSaveAsToContentStore(){
    }

	public void saveToContentStore(IUpdateActionEnum aUpdateAction, boolean aLogExceptions){

		// Order matters: the hook runs before fixupLocaleStrings so that any default name it sets
		// is merged into the locale tokens, and policies are copied after both.
		this.willSaveToContentStore();
		this.fixupLocaleStrings(this.crnFacade.getCrnProxy().getContentLocale());

		// save policies, if there are any...
		if (this.policySet != null){
			log.debug("updating security policies from policySet...");
			// Policies are written back only when getPolicySet or setPolicySet has filled the
			// cache.
			this.crnBaseObject.setPolicies(this.policySet.asRawCrnPolicies(this.getCognosSession()));
		}

		// The original path is captured before the add branch removes SearchPath, so the finally
		// block can restore it after a failure; its parent is where adds and folder creation
		// happen.
		ContentStorePath originalSearchPath = this.getSearchPath();
		ContentStorePath parentPath = originalSearchPath.getParent();
		log.debug("saving to content store [" + originalSearchPath + "]");

		IAddOptions addOpts = this.getCognosSession().getFactory().newAddOptions();
		addOpts.setUpdateAction(aUpdateAction);

		IContentManagerService contentManagementService = this.getCrnFacade().getContentManagerService();
		try {

			// Update action: the object is updated at its own search path, and only SearchPath and
			// StoreID are asked back and copied onto the wrapped object.
			if (aUpdateAction.equals(this.getCognosSession().getFactory().updateActionEnum().Update())){

				IUpdateOptions updateOptions = this.getCognosSession().getFactory().newUpdateOptions();
				IPropEnumFactory propEnum = this.getCognosSession().getFactory().propEnum();
				updateOptions.setReturnProperties(Arrays.asList(propEnum.SearchPath(), propEnum.StoreID()));
				List<IBaseClass> results = contentManagementService.update(Arrays.asList(this.crnBaseObject), updateOptions);
				this.crnBaseObject.setStoreID(results.get(0).getStoreID());
				this.crnBaseObject.setSearchPath(results.get(0).getSearchPath());
				log.debug("update succeeded");

			} else {
				// Any other action adds the object as a child of the parent path; SearchPath is
				// removed first, and the path returned in the result replaces it.
				String parentSearchPath = parentPath.getValue();
				// remove the search path property before the add
				this.crnBaseObject.removeProperty(this.getCognosSession().getFactory().propEnum().SearchPath());
				List<IBaseClass> results = contentManagementService.add(parentSearchPath, Arrays.asList(this.crnBaseObject), addOpts);
				this.crnBaseObject.setStoreID(results.get(0).getStoreID());
				this.crnBaseObject.setSearchPath(results.get(0).getSearchPath());
				log.debug("add succeeded, successfully saved [" + this.crnBaseObject.getSearchPath() + "], storeId [" + this.crnBaseObject.getStoreID() + "]...");
			}
		} catch (RemoteRuntimeException e){
			// Without a parent there is nowhere to create folders, so this failure is always
			// logged and rethrown, regardless of aLogExceptions.
			if (parentPath == null){
                log.error("exception occurred [" + e.getMessage() + "]", e);
                throw new RuntimeException(e);
			}

            CrnFolder parentFolder = CrnFolder.createCrnFolder(parentPath, this.getCrnFacade());

			// if doing an add, and parent folder does not exist, then I'll bother creating it
			if (!aUpdateAction.equals(this.getCognosSession().getFactory().updateActionEnum().Update()) &&
				(this instanceof CrnFolder || parentFolder.exists())){

				if (aLogExceptions){
					log.error("exception occurred [" + e.getMessage() + "]", e);
				}
				throw new RuntimeException(e);
			}
			try {
				String parentSearchPath = parentPath.getValue();

				// create the parent dirs that don't exist yet
				log.debug("creating parent folder [" + parentSearchPath + "] so I can do a save there...");
				// mkDirs creates the missing folders up to the parent; the retry adds with the
				// same addOpts, so it still carries the caller's update action.
				parentFolder.mkDirs();

				// now try the save again
				this.crnBaseObject.setSearchPath(null);
				List<IBaseClass> results = contentManagementService.add(parentSearchPath, Arrays.asList(this.crnBaseObject), addOpts);
				this.crnBaseObject.setStoreID(results.get(0).getStoreID());
				this.crnBaseObject.setSearchPath(results.get(0).getSearchPath());
				log.debug("add succeeded (after retry), successfully saved [" + this.crnBaseObject.getSearchPath() + "], storeId [" + this.crnBaseObject.getStoreID() + "]...");
			} catch (RemoteRuntimeException e1){
				log.error("exception occurred [" + e.getMessage() + "]", e);
				throw new RuntimeException(e);
			}
		} finally {
			// If SearchPath is no longer populated after a failure, the original path is put back
			// so the object does not become transient; after a success it is populated from the
			// result, and nothing changes here.
			if (!this.crnBaseObject.isPropertyPopulated(this.getCognosSession().getFactory().propEnum().SearchPath())){
				// the searchpath likely was re-set within the crnBaseObject eventually...
				this.setSearchPath(originalSearchPath);
			}
		}
	}

	/**
	  * I will switch the default name property to be a localized string value instead,
	  * stored under <code>aContentLocale</code>, and remove the default name property.
	  */
	protected void fixupLocaleStrings(Locale aContentLocale){

		IBaseClass baseClass = this.getRawCrnBaseObject();
		IPropEnumFactory propEnum = this.getCrnFacade().getCognosSession().getFactory().propEnum();

 		// Runs only when both DefaultName and Name are populated. Example: default name "Q1",
 		// tokens [en-us: "Old"] and a content locale giving "en": lenient matching sets the en-us
 		// token to "Q1", and DefaultName is then removed.
 		if (this.getRawCrnBaseObject().isPropertyPopulated(propEnum.DefaultName()) &&
			this.getRawCrnBaseObject().isPropertyPopulated(propEnum.Name())){

			String defaultValue = baseClass.getDefaultName();
			List<IMultilingualToken> tokens = baseClass.getName();
			tokens = AbstractCrnObject.assignMultilingualToken(tokens, aContentLocale, defaultValue, true, this.getCognosSession());
			baseClass.setName(tokens);
			// With DefaultName removed, the save carries names only as locale tokens.
			baseClass.removeProperty(propEnum.DefaultName());
 		}
	}

	public void move(CrnFolder aTargetFolder){
		// Uses the folder's current search path, so the folder must already have one.
		this.move(aTargetFolder.getSearchPath());
	}

	public void move(final ContentStorePath aTargetFolder){
		// The anonymous operation captures the target path; its getTargetFolder builds a new
		// CrnFolder on each call, and performContentStoreOperation calls it again before the
		// retry.
		this.performContentStoreOperation(new IContentStoreOperation() {
			@Override
			public List<IBaseClass> performContentStoreOperation() throws RemoteRuntimeException {
				log.debug("Attempting to move object " + getSearchPath().getValue() + " to " + aTargetFolder.getValue());

				IContentManagerService cmService = getCrnFacade().getContentManagerService();
				IMoveOptions options = getCognosSession().getFactory().newMoveOptions();
				// A move does not fault when other objects reference this one, and the Update
				// action is passed for the move.
				options.setFaultIfObjectReferenced(false);
				options.setUpdateAction(getCognosSession().getFactory().updateActionEnum().Update());

				return cmService.move(Arrays.asList(getRawCrnBaseObject()), aTargetFolder.getValue(), options);
			}

			@Override
			public CrnFolder getTargetFolder() {
				return new CrnFolder(aTargetFolder, AbstractCrnObject.this.getCrnFacade());
			}
		}, true);
	}

	public void moveRename(CrnFolder aTargetFolder, String aNewName){
		this.moveRename(aTargetFolder.getSearchPath(), aNewName);
	}

	public void moveRename(final ContentStorePath aTargetFolder, final String aNewName){

		// Validate.notEmpty throws IllegalArgumentException for a null or empty name before any
		// remote work.
		Validate.notEmpty(aNewName,
			"New object name cannot be empty during moveRename operation.  Passed value is '" + aNewName + "'.");

		this.performContentStoreOperation(new IContentStoreOperation() {
			@Override
			public List<IBaseClass> performContentStoreOperation() throws RemoteRuntimeException {

				log.debug("Attempting to moveRename object " + getSearchPath().getValue() + " to " + aTargetFolder.getValue() + " with new name " + aNewName);

				IContentManagerService cmService = getCrnFacade().getContentManagerService();
				IMoveOptions options = getCognosSession().getFactory().newMoveOptions();
				options.setFaultIfObjectReferenced(false);
				options.setUpdateAction(getCognosSession().getFactory().updateActionEnum().Update());

				// The new name is passed as a one-element list, matching the single object being
				// moved.
				return cmService.moveRename(
					Arrays.asList(getRawCrnBaseObject()),
					aTargetFolder.getValue(),
					Arrays.asList(aNewName),
					options
				);
			}

			@Override
			public CrnFolder getTargetFolder() {
				return new CrnFolder(aTargetFolder, AbstractCrnObject.this.getCrnFacade());
			}
		}, true);
	}

	public void copyRename(CrnFolder aTargetFolder, String aNewName){
		this.copyRename(aTargetFolder.getSearchPath(), aNewName);
	}

	public void copyRename(final ContentStorePath aTargetFolder, final String aNewName){

		Validate.notEmpty(aNewName,
			"New object name cannot be empty during copyRename operation.  Passed value is '" + aNewName + "'.");

		this.performContentStoreOperation(new IContentStoreOperation() {
			@Override
			public List<IBaseClass> performContentStoreOperation() throws RemoteRuntimeException {

				log.debug("Attempting to copyRename object " + getSearchPath().getValue() + " to " + aTargetFolder.getValue() + " with new name " + aNewName);

				IContentManagerService cmService = getCrnFacade().getContentManagerService();
				ICopyOptions options = getCognosSession().getFactory().newCopyOptions();
				options.setFaultIfObjectReferenced(false);
				// A recursive copy brings a folder's children along, and references to the object
				// do not cause a fault.
				options.setRecursive(true);
				options.setUpdateAction(getCognosSession().getFactory().updateActionEnum().Update());

				return cmService.copyRename(
					Arrays.asList(getRawCrnBaseObject()),
					aTargetFolder.getValue(),
					Arrays.asList(aNewName),
					options
				);
			}

			@Override
			public CrnFolder getTargetFolder() {
				return new CrnFolder(aTargetFolder, AbstractCrnObject.this.getCrnFacade());
			}
		}, true);
	}

	public void copy(CrnFolder aTargetFolder){
		this.copy(aTargetFolder.getSearchPath());
	}

	public void copy(final ContentStorePath aTargetFolder){
		this.performContentStoreOperation(new IContentStoreOperation() {
			@Override
			public List<IBaseClass> performContentStoreOperation() throws RemoteRuntimeException {

				log.debug("Attempting to copy object " + getSearchPath().getValue() + " to " + aTargetFolder.getValue());

				IContentManagerService cmService = getCrnFacade().getContentManagerService();
				ICopyOptions options = getCognosSession().getFactory().newCopyOptions();
				options.setFaultIfObjectReferenced(false);
				options.setRecursive(true);
				options.setUpdateAction(getCognosSession().getFactory().updateActionEnum().Update());

				return cmService.copy(
					Arrays.asList(getRawCrnBaseObject()),
					aTargetFolder.getValue(),
					options
				);
			}

			@Override
			public CrnFolder getTargetFolder() {
				return new CrnFolder(aTargetFolder, AbstractCrnObject.this.getCrnFacade());
			}
		}, true);
	}

	/**
	  * If the destination folder doesn't exist, I will automatically attempt to create it.
	  */
	private void performContentStoreOperation(IContentStoreOperation aContentStoreOp, boolean aLogExceptions){

		// getTargetFolder is called here, and Validate.isTrue requires its path to be a folder
		// path before this object is changed.
		AbstractCrnObject targetFolder = aContentStoreOp.getTargetFolder();
		Validate.isTrue(targetFolder.getSearchPath().isFolder(),
			"The supplied target folder search path is not a folder.");

		// Same preparation as saveToContentStore: hook first, then locale fix-up, then policies.
		this.willSaveToContentStore();
		this.fixupLocaleStrings(this.crnFacade.getCrnProxy().getContentLocale());

		// save policies, if there are any...
		if (this.policySet != null){
			log.debug("updating security policies from policySet...");
			this.crnBaseObject.setPolicies(this.policySet.asRawCrnPolicies(this.getCognosSession()));
		}

		// The current path is both the source of the operation and the value restored in the
		// finally block.
		ContentStorePath originalSearchPath = this.getSearchPath();

		// get rid of any existing name values
		this.clearNames();
		// set up the name value
		this.setName(AbstractCrnObject.this.parseNameFromSearchPath(originalSearchPath.getValue()));

		try {
			// The first result's store ID and search path replace this object's, so after a copy
			// this wrapper points at the result rather than at the source.
			List<IBaseClass> results = aContentStoreOp.performContentStoreOperation();
			this.crnBaseObject.setStoreID(results.get(0).getStoreID());
			this.crnBaseObject.setSearchPath(results.get(0).getSearchPath());
			log.debug("Content store operation succeeded.");

		} catch(RemoteRuntimeException e){
			CognosWrappedException cognosException = CognosWrappedException.createWrappedException(e);

			// Rethrows unless a retry can help. A CrnFolder retries only when the error is
			// recognised as target-object-not-found and the target folder does not exist; any
			// other object retries whenever the target folder does not exist, whatever the error.
			if ((cognosException == null || !cognosException.containsTargetObjectNotFoundCode() || targetFolder.exists())
				&&	((this instanceof CrnFolder) || targetFolder.exists())
				) {

				if (aLogExceptions){
					log.error("exception occurred [" + e.getMessage() + "]", e);
				}
				CognosWrappedException wrappedException = CognosWrappedException.createWrappedException(e);
				// A recognised error is rethrown as the CognosWrappedException; any other error is
				// wrapped in a RuntimeException.
				throw (wrappedException == null ? new RuntimeException(e) : wrappedException);
			}

			// need to try again, after creating the destination folder
			try {
				log.info("Parent folder not found during copy or move at [" + aContentStoreOp.getTargetFolder().getSearchPath().getValue() + "].  Attempting to create.");
				// Gets a fresh CrnFolder from getTargetFolder, creates the folder chain, and then
				// repeats the same operation once.
				aContentStoreOp.getTargetFolder().mkDirs();

				// try the op again..
				List<IBaseClass> results = aContentStoreOp.performContentStoreOperation();
				this.crnBaseObject.setStoreID(results.get(0).getStoreID());
				this.crnBaseObject.setSearchPath(results.get(0).getSearchPath());
				log.debug("Content store operation succeeded.");

			} catch (RemoteRuntimeException rre) {
				if (aLogExceptions){
					log.error("exception occurred [" + e.getMessage() + "]", e);
				}
				CognosWrappedException wrappedException = CognosWrappedException.createWrappedException(e);
				throw (wrappedException == null ? new RuntimeException(e) : wrappedException);
			}

		} finally {
			// Restores the original path only when the wrapped object ended with a null path, as
			// after a failed operation.
			if (this.crnBaseObject.getSearchPath() == null){
			// the searchpath likely was re-set within the crnBaseObject eventually...
				this.setSearchPath(originalSearchPath);
			}
		}
	}

	public void saveAs(CrnFolder aParentFolder, String aSimpleName){
		this.saveAs(aParentFolder.getSearchPath(), aSimpleName);
	}

	public void saveAs(ContentStorePath aParentFolder, String aSimpleName){
		// Appends a segment of the form /<class name>[@name='<simple name>'], using this object's
		// class enum name; the simple name is inserted as given.
		this.saveAs(aParentFolder.add("/" + this.getObjectClassEnum().getName() + "[@name='" + aSimpleName + "']"));
	}

	public void saveAs(String aNewPath){
		this.saveAs(new ContentStorePath(aNewPath));
	}

	public void saveAs(ContentStorePath aNewLocation){

		// Validate.notNull throws IllegalArgumentException for a null location.
		Validate.notNull(aNewLocation, "aNewLocation can not be null");
        this.willSaveAsToContentStore();
		this.setSearchPath(aNewLocation);
		// Names are cleared and rebuilt from the new path so that old locale tokens are not saved
		// at the new location; the following Update save reaches the add retry when nothing exists
		// there yet.
		this.clearNames();
		this.setName(this.parseNameFromSearchPath(aNewLocation.getValue()));
		this.saveToContentStore();
	}

	/**
	  * Clears out the names in this object, so you can set a new name and save it to the content store under
	  * a different location.
	  */
	public void clearNames(){

		// Both the default name and the locale tokens are set to null rather than removed as
		// properties.
		this.crnBaseObject.setDefaultName(null);
		this.crnBaseObject.setName(null);
	}

	//////////////////////

	public DeleteResult deleteFromContentStore(){
		// Does not recurse into folders by default.
		return this.deleteFromContentStore(false);
	}

	public DeleteResult deleteFromContentStore(boolean aRecurseFolders){
		// Delegates to the facade with the current search path; the facade produces the result.
		return this.crnFacade.deleteObject(this.getSearchPath(), aRecurseFolders);
	}

	//////////////////////

	/**
	  * Fetches a specific property from the content store, given by the enum <code>aProp</code>
	  * @see #fetchPropertiesFromContentStore
	  */
	public void fetchPropertyFromContentStore(IPropEnum aProp){
		// A null options argument makes fetchPropertiesFromContentStore create default query
		// options.
		this.fetchPropertyFromContentStore(aProp, null);
	}
	
	/**
	  * Same as {@link #fetchPropertyFromContentStore(IPropEnum)}, but passing in specific {@link IQueryOptions}.
	  */
	public void fetchPropertyFromContentStore(IPropEnum aProp, IQueryOptions aQueryOptions){
		this.fetchPropertiesFromContentStore(new CrnProperties(aProp), aQueryOptions);
	}

	/**
	  * Fetches specific properties from the content store; the enum(s) given by <code>aProps</code>
	  */
	public void fetchPropertiesFromContentStore(CrnProperties aProps){
		this.fetchPropertiesFromContentStore(aProps, null);
	}

	public void fetchPropertiesFromContentStore(CrnProperties aProps, IQueryOptions aQueryOptions){

		// An unsaved object has no path to query, so the call returns without touching the wrapped
		// object.
		if (this.isTransient()){
			log.debug("can't fetch properties from object that is not yet saved to the content store");
			return;
		}

		log.debug("retrieving additional properties from ContentStore for [" + this.getSearchPath() + "], properties are [" + aProps + "]");

		List<IBaseClass> objectWithMoreProps = null;

		try {

			if (aQueryOptions == null){
				aQueryOptions = this.crnFacade.getCognosSession().getFactory().newQueryOptions();
			}
			// Schema info is always switched on, including on options the caller passed in, which
			// are modified.
			aQueryOptions.setSchemaInfo(true);

			// Queries at this object's own path for just the requested properties.
			objectWithMoreProps = this.getCrnFacade().getContentManagerService().query(
				this.getSearchPath().getValue(),
				aProps.getProps(),
				Collections.emptyList(),
				aQueryOptions);

			// An empty result means nothing exists at the path, and the wrapped object is left
			// unchanged.
			if (objectWithMoreProps.isEmpty()){
				log.debug("the object [" + this.getSearchPath() + "] has not yet been saved to the content store, so I can't fetch additional properties from there...");

			} else {

				// copy the desired property values to this object
				CrnUtil.copyProperties(objectWithMoreProps.get(0), this.crnBaseObject, aProps);
			}

		} catch(QueryDeserializationException e){
			// A deserialization failure is logged and swallowed, so callers see the property still
			// missing.
			log.error(e.getMessage(), e);
		}
	}

	public void fetchNullPropertiesFromContentStore(CrnProperties aProps){

		// Finds each requested property whose getter on the wrapped object returns null, then
		// fetches only those properties in one query.
		List nullProperties = new ArrayList(aProps.getSize());
		for(IPropEnum eachProp: aProps.getProps()){
			try {

				// The getter name is the property value with its first letter upper-cased; for
				// example, "defaultName" gives getDefaultName. A property with no such getter
				// throws, and the error is logged and the property skipped.
				String propName = Character.toUpperCase(eachProp.getValue().charAt(0)) + eachProp.getValue().substring(1);
				Method getter = this.crnBaseObject.getClass().getMethod("get" + propName);
				Object property = getter.invoke(this.crnBaseObject);
				if (property == null){
					log.debug("property for [" + eachProp.getValue() + "] is null, adding to list of ones to fetch");
					nullProperties.add(eachProp);
				}

			} catch (Exception e){

				// can't do anything here with this exception...
				log.error("*** ERROR - exception occurred [" + e.getMessage() + "]", e);
			}
		}
		this.fetchPropertiesFromContentStore(new CrnProperties(nullProperties));
	}

	/**
	  * Ensures that the <code>aPropEnum</code> is loaded within the underlying Cognos BaseClass.
	  */
	public void ensurePropertyIsLoaded(IPropEnum aPropEnum){
		this.ensurePropertyIsLoaded(aPropEnum, null);
	}

	public void ensurePropertyIsLoaded(IPropEnum aPropEnum, IQueryOptions aQueryOptions){
		// Populated counts as loaded even when the stored value is null, so such a value is not
		// fetched again; for a transient object the fetch returns at once.
		if (!this.getRawCrnBaseObject().isPropertyPopulated(aPropEnum)){
			this.fetchPropertyFromContentStore(aPropEnum, aQueryOptions);
		}
	}

	//////////////////////

	public abstract CrnObjectClassEnum getObjectClassEnum();

	/**
	 * Each subclass supplies its own property set; the static overload above offers a common one
	 * built from the session.
	 */
	public abstract CrnProperties getAllProperties();

	//////////////////////

	public boolean exists(){
		// A transient object never exists. Otherwise the store is queried at this path for default
		// name and search path: any result means the object exists, and a deserialization failure
		// is logged and counts as not existing.
		if (!this.isTransient()){

			List<IBaseClass> results = null;
			try {
				results = this.getCrnFacade().getContentManagerService().query(
					this.getSearchPath().getValue(),
					(CrnProperties.getDefaultNameAndSearchPaths(this.getCognosSession())).getProps(),
					Collections.emptyList(),
					this.getCognosSession().getFactory().newQueryOptions());

			} catch (QueryDeserializationException e){
				log.error(e.getMessage(), e);
			}
			return (results != null && results.size() > 0);
		}
		return false;
	}

	@Override
	public boolean equals(Object anObject) {

		if (this == anObject) return true;
		// Requires the exact same class, so an instance of a subclass never equals an instance of
		// its parent class.
		if (anObject == null || getClass() != anObject.getClass()) return false;

		AbstractCrnObject that = (AbstractCrnObject)anObject;

		// Search paths, wrapped objects and facades must all be equal; hashCode uses only the
		// facade and the wrapped object, which equal instances share.
		if (this.crnBaseObject.getSearchPath() != null ? !this.crnBaseObject.getSearchPath().equals(that.crnBaseObject.getSearchPath()) : that.crnBaseObject.getSearchPath() != null) return false;
		if (this.crnBaseObject != null ? !this.crnBaseObject.equals(that.crnBaseObject) : that.crnBaseObject != null) return false;
		if (this.crnFacade != null ? !this.crnFacade.equals(that.crnFacade) : that.crnFacade != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = (this.crnFacade != null ? this.crnFacade.hashCode() : 0);
		// Multiplies the facade hash by 29 before adding the wrapped object's hash; for example,
		// hashes 1 and 2 give 31.
		result = 29 * result + (this.crnBaseObject != null ? this.crnBaseObject.hashCode() : 0);
		return result;
	}

	////// Inner Classes //////

	/**
	  * A common interface for the <code>performContentStoreOperation</code> method.
	  */
	protected interface IContentStoreOperation {
		/**
		 * Performs the remote call once; the first element of the returned list must carry the new
		 * store ID and search path.
		 */
		List<IBaseClass> performContentStoreOperation() throws RemoteRuntimeException;
		/**
		 * Returns the destination folder, which performContentStoreOperation checks is a folder
		 * path and may create.
		 */
		CrnFolder getTargetFolder();
	}
}
