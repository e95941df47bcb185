/*
 * Static helpers for a report-server client: they parse names out of search-path strings, build
 * request objects through a session's factory, convert report and model specs between XML strings
 * and dom4j documents, poll asynchronous replies, and format options for logs. Each builder uses
 * the session only to reach its factory and does not keep the session. The report and model
 * converters work in pairs. The parse side strips namespace text and records it in a leading
 * comment, and the serialize side reads that comment back, so a document must come from the
 * matching parser. The only mutable static state is the cached list of finished statuses used by
 * the wait methods.
 */
package com.zennoza.rcl.crn;

import com.zennoza.rcl.cogfusion.CogFusionUtil;
import com.zennoza.rcl.crn.exceptions.CognosOperationTimeoutException;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IFormFieldVar;
import com.zalvaza.cogfusion.IGuid;
import com.zalvaza.cogfusion.IMultilingualString;
import com.zalvaza.cogfusion.IMultilingualToken;
import com.zalvaza.cogfusion.IParameterValue;
import com.zalvaza.cogfusion.IPermission;
import com.zalvaza.cogfusion.IReportServiceReportSpecification;
import com.zalvaza.cogfusion.asynch.IAsynchDetail;
import com.zalvaza.cogfusion.asynch.IAsynchReply;
import com.zalvaza.cogfusion.asynch.IAsynchSecondaryRequest;
import com.zalvaza.cogfusion.content.IAccount;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IGroup;
import com.zalvaza.cogfusion.content.INamespace;
import com.zalvaza.cogfusion.content.IRole;
import com.zalvaza.cogfusion.enumeration.IAccessEnum;
import com.zalvaza.cogfusion.enumeration.IAsynchOptionEnum;
import com.zalvaza.cogfusion.enumeration.IAsynchReplyStatusEnum;
import com.zalvaza.cogfusion.enumeration.IOutputEncapsulationEnum;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.IRunOptionEnum;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;
import com.zalvaza.cogfusion.option.IAsynchOptionBoolean;
import com.zalvaza.cogfusion.option.IAsynchOptionInt;
import com.zalvaza.cogfusion.option.IOption;
import com.zalvaza.cogfusion.option.IRunOptionAnyURI;
import com.zalvaza.cogfusion.option.IRunOptionBoolean;
import com.zalvaza.cogfusion.option.IRunOptionData;
import com.zalvaza.cogfusion.option.IRunOptionInt;
import com.zalvaza.cogfusion.option.IRunOptionLanguageArray;
import com.zalvaza.cogfusion.option.IRunOptionOutputEncapsulation;
import com.zalvaza.cogfusion.option.IRunOptionSaveAs;
import com.zalvaza.cogfusion.option.IRunOptionString;
import com.zalvaza.cogfusion.option.IRunOptionStringArray;
import com.zalvaza.cogfusion.service.IContentManagerService;
import com.zalvaza.cogfusion.service.IReportService;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class CrnUtil {

  private final static Log log = LogFactory.getLog( CrnUtil.class );

  //
  //  cached instances
  //

  /**
   * cached empty IMultilingualToken array so we don't need to keep creating them..
   */
  public final static List<IMultilingualToken> EMPTY_MULTILINGUAL_TOKEN_ARRAY = Collections.emptyList();

  /**
   * cached empty IMultilingualString array so we don't need to keep creating one..
   */
  private final static List<IMultilingualString> EMPTY_MULTILINGUAL_STRING_ARRAY = Collections.emptyList();

  /**
   * Filled on first use by getCompleteOrConversationComplete with the Complete and
   * ConversationComplete values from the first session's factory, then reused for every later
   * call, whichever session is passed.
   */
  private static List _completeOrConversationComplete;

  public static String getPackageNameFromXpath(String anXpath) {
    String name=null;
    try {
      String packagePrefix = "/package[@name='";
      int packageStart = anXpath.indexOf(packagePrefix);
      if (packageStart!=-1) {
        int packageEnd = anXpath.indexOf("']",packageStart);
        name = anXpath.substring(packageStart+packagePrefix.length(),packageEnd);
      }
      return name;
    }
    catch (Exception e) {
      throw new IllegalArgumentException("tried to parse name from xpath parameter, but the supplied xpath param doesn't follow the expected format which should end with something like : /report[@name='The Report Name'] \n\nThe xpath parameter supplied was ["+anXpath+"]");
    }
  }

  public static String getReportNameFromXpath(String anXpath) {
    String name=null;
    try {
      String reportStartPattern = "/report[@name='";
      int start = anXpath.lastIndexOf(reportStartPattern);
      if (start!=-1)
        name = anXpath.substring(start+reportStartPattern.length(),anXpath.lastIndexOf("']"));
      return name;
    }
    catch (Exception e) {
      throw new IllegalArgumentException("tried to parse name from xpath parameter, but the supplied xpath param doesn't follow the expected format which should end with something like : /report[@name='The Report Name'] \n\nThe xpath parameter supplied was ["+anXpath+"]");
    }
  }

  public static String getReportParentFolderFromXpath(String anXpath) {
    String folderPath=null;
    try {
      folderPath = anXpath.substring(0,anXpath.lastIndexOf("/report[@name='"));
      return folderPath;
    }
    catch (Exception e) {
      throw new IllegalArgumentException("tried to parse name from xpath parameter, but the supplied xpath param doesn't follow the expected format which should end with something like : /report[@name='The Report Name'] \n\nThe xpath parameter supplied was ["+anXpath+"]");
    }
  }

  public static String getReportViewNameFromXpath(String anXpath) {
    String name=null;
    try {
      String reportStartPattern = "/reportView[@name='";
      int start = anXpath.lastIndexOf(reportStartPattern);
      if (start!=-1)
        name = anXpath.substring(start+reportStartPattern.length(),anXpath.lastIndexOf("']"));
      return name;
    }
    catch (Exception e) {
      throw new IllegalArgumentException("tried to parse name from xpath parameter, but the supplied xpath param doesn't follow the expected format which should end with something like : /report[@name='The Report Name'] \n\nThe xpath parameter supplied was ["+anXpath+"]");
    }
  }

  public static String getJobNameFromXpath(String anXpath) {
    String name=null;
    try {
      String reportStartPattern = "/jobDefinition[@name='";
      int start = anXpath.lastIndexOf(reportStartPattern);
      if (start!=-1)
        name = anXpath.substring(start+reportStartPattern.length(),anXpath.lastIndexOf("']"));
      return name;
    }
    catch (Exception e) {
      throw new IllegalArgumentException("tried to parse name from xpath parameter, but the supplied xpath param doesn't follow the expected format which should end with something like : /jobDefinition[@name='The Job Name'] \n\nThe xpath parameter supplied was ["+anXpath+"]");
    }
  }


  /**
   * Reads the text inside the first CAMID(...), drops the first and last characters inside the
   * parentheses (the quotes), then drops one leading "::". For CAMID("::admin")/x the quoted text
   * gives ::admin, which becomes admin. Returns null when the path has no CAMID( part. A closing
   * parenthesis must follow that part.
   */
  public static String parseUserIdFromCamIdPath(String aPath) {
    String userId=null;
    String CAMID_START = "CAMID(";
    int camIdStart = aPath.indexOf(CAMID_START);
    if (camIdStart!=-1) {
      int userStart = camIdStart + CAMID_START.length();
      int userEnd = aPath.indexOf(")",userStart);
      // skip the quotes surrounding the id
      userId = aPath.substring(userStart+1,userEnd-1);
      // Only one leading "::" is removed; an id without it is returned unchanged.
      if(userId.startsWith("::"))
        userId = userId.substring(2);
    }
    return userId;
  }

  public static String replaceCamIdWithTilde(String aPath) {
    String result = aPath;
    String CAMID_START = "CAMID(";
    int camIdStart = aPath.indexOf(CAMID_START);
    if (camIdStart!=-1) {
      int camIdEnd = aPath.indexOf(")",camIdStart);
      result = "~"+aPath.substring(camIdEnd+1);
    }
    return result;
  }

  /**
   * Only the search path is set on the new role. The group and account builders below follow the
   * same pattern.
   */
  public static IRole createRole(String aSearchPath, ICognosSession aCognosSession) {
    IRole role = aCognosSession.getFactory().newRole();
    role.setSearchPath(aSearchPath);
    return role;
  }

  public static IGroup createGroup(String aSearchPath, ICognosSession aCognosSession) {
    IGroup group = aCognosSession.getFactory().newGroup();
    group.setSearchPath(aSearchPath);
    return group;
  }

  public static IAccount createAccount(String aSearchPath, ICognosSession aCognosSession) {
      IAccount account = aCognosSession.getFactory().newAccount();
      account.setSearchPath(aSearchPath);
      return account;
    }

  /**
   * Pairs an access value with a permission name. The name is passed through as given, with no
   * check against known permission names.
   */
  public static IPermission createPermission(IAccessEnum aAccessEnum, String aPermissionName, ICognosSession aCognosSession) {
    IPermission perm = aCognosSession.getFactory().newPermission();
    perm.setAccess(aAccessEnum);
    perm.setName(aPermissionName);
    return perm;
  }

  public static IMultilingualToken createMultilingualToken(String aValue, String aLocale, ICognosSession aCognosSession) {
    IMultilingualToken token = aCognosSession.getFactory().newMultilingualToken();
    token.setValue(aValue);
    token.setLocale(aLocale);
    return token;
  }

  public static IMultilingualString createMultilingualString(String aValue, String aLocale, ICognosSession aCognosSession) {
    IMultilingualString mString = aCognosSession.getFactory().newMultilingualString();
    mString.setValue(aValue);
    mString.setLocale(aLocale);
    return mString;
  }


  /**
   * Single-value form: it wraps both arguments in one-element arrays, so the list always holds
   * exactly one token.
   */
  public static List<IMultilingualToken> createMultiLingualTokenArray(String aValue, String aLocale, ICognosSession aCognosSession) {
    return createMultiLingualTokenArray(new String[] {aValue}, new String[] {aLocale}, aCognosSession);
  }

  /**
   * Token i gets aValues[i] and aLocales[i], so the arrays are paired by position. Both must be
   * non-null and of equal length, or IllegalArgumentException is thrown before any token is made.
   * Empty arrays give an empty list.
   */
  public static List<IMultilingualToken> createMultiLingualTokenArray(String[] aValues, String[] aLocales, ICognosSession aCognosSession) {
    if (aValues==null || aLocales==null || aValues.length!=aLocales.length)
      throw new IllegalArgumentException("parameters must be non-null and equal in length");

    List<IMultilingualToken> toks = new ArrayList<IMultilingualToken>(aValues.length);
    for (int i=0;i<aValues.length;i++) {
      IMultilingualToken token = aCognosSession.getFactory().newMultilingualToken ();
      toks.add(token);
      token.setLocale(aLocales[i]);
      token.setValue(aValues[i]);
    }
    return toks;
  }

  /**
   * Reads aPairs as name, value, name, value. The extra i++ in the body makes each pass consume
   * two entries, so {"a","1","b","2"} yields a=1 and b=2. With an odd length the last name has no
   * value and is skipped, because the loop stops before length-1. Every var is marked
   * Not_encrypted.
   */
  public static IFormFieldVar[] createFormFieldVars(String[] aPairs, ICognosSession aCognosSession) {
    Vector all = new Vector();

    for (int i=0;i<aPairs.length-1;i++) {
      IFormFieldVar ffv = aCognosSession.getFactory().newFormFieldVar();
      ffv.setName(aPairs[i]);
      i++;
      ffv.setValue(aPairs[i]);
      ffv.setFormat(aCognosSession.getFactory().formatEnum().Not_encrypted());
      all.add(ffv);
    }

    // Copies the Vector into a typed array for the IFormFieldVar[] return type. Empty input gives
    // a zero-length array.
    IFormFieldVar[] ffv = new IFormFieldVar[all.size()];
    all.copyInto(ffv);
    return ffv;
  }

  /**
   * Looks up a run option by its string value. When the factory throws IllegalStateException for
   * an unknown name, this logs at debug and returns null, so callers must null-check before adding
   * the result to a request.
   */
  public static IRunOptionEnum createRunOptionEnumIfSupported(String aName, ICognosSession aCognosSession) {
    try {
      return aCognosSession.getFactory().runOptionEnum().fromValue(aName);
    }
    catch (IllegalStateException e) {
      log.debug("RunOptionEnum ["+aName+"] is not supported");
      return null;
    }

  }

  public static IRunOptionInt createRunOptionInt(IRunOptionEnum aWhichRunOption, int aValue, ICognosSession aCognosSession) {
    IRunOptionInt roi = aCognosSession.getFactory().newRunOptionInt();
    roi.setName(aWhichRunOption);
    roi.setValue(aValue);
    return roi;
  }

  public static IAsynchOptionInt createAsynchOptionInt(IAsynchOptionEnum aWhichAsynchOption, int aValue, ICognosSession aCognosSession) {
    IAsynchOptionInt aoi = aCognosSession.getFactory().newAsynchOptionInt();
    aoi.setName(aWhichAsynchOption);
    aoi.setValue(aValue);
    return aoi;
  }


  public static IRunOptionBoolean createRunOptionBoolean(IRunOptionEnum aWhichRunOption, boolean aValue, ICognosSession aCognosSession) {
    IRunOptionBoolean rob = aCognosSession.getFactory().newRunOptionBoolean();
    rob.setName(aWhichRunOption);
    rob.setValue(aValue);
    return rob;
  }

  public static IRunOptionString createRunOptionString(IRunOptionEnum aWhichRunOption, String aValue, ICognosSession aCognosSession) {
    IRunOptionString ros = aCognosSession.getFactory().newRunOptionString();
    ros.setName(aWhichRunOption);
    ros.setValue(aValue);
    return ros;
  }

  public static IRunOptionStringArray createRunOptionStringArray(IRunOptionEnum aWhichRunOption, List<String> aValues, ICognosSession aCognosSession) {
    IRunOptionStringArray rosa = aCognosSession.getFactory().newRunOptionStringArray();
    rosa.setName(aWhichRunOption);
    rosa.setValue(aValues);
    return rosa;
  }

  public static IRunOptionAnyURI createRunOptionAnyURI(IRunOptionEnum aWhichRunOption, String aValue, ICognosSession aCognosSession) {
    IRunOptionAnyURI roUri = aCognosSession.getFactory().newRunOptionAnyURI();
    roUri.setName(aWhichRunOption);
    roUri.setValue(aValue);
    return roUri;
  }

  /**
   * return an IRunOptionSaveAs that is valid for saving a view from a report
   *
   * @param aParentSearchPath
   * @param aSaveAsName
   * @return IRunOptionSaveAs
   */
  public static IRunOptionSaveAs createRunOptionSaveAsView(String aParentSearchPath, String aSaveAsName, ICognosSession aCognosSession) {
    // The option name is fixed to SaveAs and, below, the object class to ReportView, so the caller
    // only chooses the parent folder and the saved name.
    IRunOptionSaveAs roSaveAs = aCognosSession.getFactory().newRunOptionSaveAs();
    roSaveAs.setName(aCognosSession.getFactory().runOptionEnum().SaveAs());
    roSaveAs.setParentSearchPath(aParentSearchPath);

// The same name is registered under both "en" and "en-us", so the saved view carries it for either
// locale. Values and locales are paired by index in createMultiLingualTokenArray.
roSaveAs.setObjectName(createMultiLingualTokenArray (new String[] { aSaveAsName,aSaveAsName }, new String[] { "en","en-us" }, aCognosSession));

    roSaveAs.setObjectClass(aCognosSession.getFactory().reportSaveAsEnum().ReportView());

    return roSaveAs;
  }

  /**
   * The option name is always OutputEncapsulation; only the encapsulation value varies.
   */
  public static IRunOptionOutputEncapsulation createRunOptionOutputEncapsulation (IOutputEncapsulationEnum aValue, ICognosSession aCognosSession) {
    IRunOptionOutputEncapsulation ro = aCognosSession.getFactory().newRunOptionOutputEncapsulation();
    ro.setName(aCognosSession.getFactory().runOptionEnum().OutputEncapsulation());
    ro.setValue(aValue);
    return ro;
  }

  /**
   * The list is stored under the OutputLocale option name. toString(IRunOptionLanguageArray)
   * prints it back for logs.
   */
  public static IRunOptionLanguageArray createRunOptionLanguageArray(List<String> aLocales, ICognosSession aCognosSession) {
    IRunOptionLanguageArray ro = aCognosSession.getFactory().newRunOptionLanguageArray();
    ro.setName(aCognosSession.getFactory().runOptionEnum().OutputLocale());
    ro.setValue(aLocales);
    return ro;
  }

  public static IAsynchOptionBoolean createAsyncBooleanOption (IAsynchOptionEnum aName, boolean aValue, ICognosSession aCognosSession) {
    IAsynchOptionBoolean option = aCognosSession.getFactory().newAsynchOptionBoolean();
    option.setName(aName);
    option.setValue(aValue);
    return option;
  }


  /**
   * Maps each name through propEnum().fromValue in order, so the result has the same length and
   * order as aProps.
   */
  public static IPropEnum[] createPropEnumArray(String[] aProps, ICognosSession aCognosSession) {
    IPropEnum[] pe = new IPropEnum[aProps.length];

    for (int i=0;i<aProps.length;i++)
      pe[i] = aCognosSession.getFactory().propEnum().fromValue(aProps[i]);

    return pe;
  }


  public static IReportServiceReportSpecification createReportServiceReportSpecification (String aReportSpec, ICognosSession aCognosSession) {
    IReportServiceReportSpecification rsSpec = aCognosSession.getFactory().newReportServiceReportSpecification();
    rsSpec.setValue (aReportSpec);
    return rsSpec;
  }

  /**
   * Parses a report spec with its default namespace blanked, so elements come out in no namespace
   * and relative lookups such as those in hideReportSpecElement work with plain names. The removed
   * namespace is kept in a leading comment for domDocumentToReportSpecXml.
   */
  public static Document reportSpecXmlToDomDocument (String aReportSpecXml) {
    Validate.notNull (aReportSpecXml);
    try {
      // Only the first xmlns="..." is captured, and the lazy regex on the next line blanks only
      // that one. For <report xmlns="N"> the namespace is N and the tag becomes <report xmlns="">.
      String namespace = StringUtils.substringBetween(aReportSpecXml, "xmlns=\"", "\"");
      String spec = aReportSpecXml.replaceFirst("xmlns=\".*?\"", "xmlns=\"\"");
      final String xmlDecl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
      // Only this exact declaration text is removed. It has to go because the comment added below
      // must come first, and a declaration after a comment is not well-formed XML.
      if(spec.startsWith(xmlDecl)){
        spec = StringUtils.substringAfter(spec,xmlDecl);
        spec = StringUtils.stripStart(spec,"\r\n\t ");
      }
      // Document.asXML includes this comment later, which is how the namespace travels with the
      // parsed document.
      spec =   "<!-- ORIGINAL NAMESPACE: ["+namespace+"] -->"+spec;
      InputSource is = new InputSource (new StringReader (spec));
      SAXReader reader = new SAXReader();
      // do not resolve external entities or DTDs
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      return reader.read(is);
    } catch (Exception e) {
      // Parse and string-handling failures are logged and rethrown unchecked, so callers do not
      // handle a checked parse exception.
      log.error("exception occurred ["+e.getMessage()+"]",e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Same round trip as the report parser, but for a model whose root is <project ...>.
   */
  public static Document modelSpecXmlToDomDocument (String aModelSpecXml) {
    Validate.notNull (aModelSpecXml);
    try {
      // Everything between "<project" and the next ">" is taken, so for <project xmlns="N" a="b">
      // the text is ' xmlns="N" a="b"' with its leading space, and every attribute is stripped,
      // not just xmlns. String.replace removes every occurrence of that text anywhere in the spec.
      // A spec without "<project" gives null here, the replace fails, and the caller gets
      // RuntimeException.
      String namespace = StringUtils.substringBetween(aModelSpecXml, "<project", ">");
      String spec = aModelSpecXml.replace(namespace,"");
      final String xmlDecl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
      if(spec.startsWith(xmlDecl)){
        spec = StringUtils.substringAfter(spec,xmlDecl);
        spec = StringUtils.stripStart(spec,"\r\n\t ");
      }
      // domDocumentToModelSpecXml puts this recorded text back right after "<project".
      spec =   "<!-- ORIGINAL NAMESPACE: ["+namespace+"] -->"+spec;
      InputSource is = new InputSource (new StringReader (spec));
      SAXReader reader = new SAXReader();
      // do not resolve external entities or DTDs
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      return reader.read(is);
    } catch (Exception e) {
      log.error("exception occurred ["+e.getMessage()+"]",e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Parsed as-is: the namespace stays in place and no comment is added, so
   * domDocumentToQueryStudioSpecXml has nothing to restore.
   */
  public static Document queryStudioSpecXmlToDomDocument (String aQueryStudioSpecXml) {
    Validate.notNull (aQueryStudioSpecXml);
    try {
      InputSource is = new InputSource (new StringReader (aQueryStudioSpecXml));
      SAXReader reader = new SAXReader();
      // do not resolve external entities or DTDs
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      return reader.read(is);
    } catch (Exception e) {
      log.error("exception occurred ["+e.getMessage()+"]",e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Serializes only the root element, so the XML declaration and any comments outside the root are
   * dropped.
   */
  public static String domDocumentToQueryStudioSpecXml (Document aDocument) {
    Validate.notNull (aDocument);
    return aDocument.getRootElement().asXML();
  }

  /**
   * Inverse of reportSpecXmlToDomDocument, and it requires a document from that parser.
   * Serializing the root alone leaves out the namespace comment, so the namespace is read from the
   * full document text instead.
   */
  public static String domDocumentToReportSpecXml (Document aDocument) {
    Validate.notNull (aDocument);
    String spec = aDocument.getRootElement().asXML();
    // replaceFirst changes only the first "<report", which is the root's opening tag, and inserts
    // the recorded namespace as its xmlns.
    spec = spec.replaceFirst("<report", "<report xmlns=\"" + StringUtils.substringBetween(aDocument.asXML(), "<!-- ORIGINAL NAMESPACE: [", "] -->") + "\" ");
    return spec;
  }

  /**
   * Inverse of modelSpecXmlToDomDocument. The recorded attribute text, including its leading
   * space, goes straight after "<project", so <project> with recorded ' xmlns="N"' becomes
   * <project xmlns="N">. A UTF-8 declaration is prepended because serializing the root omits it.
   */
  public static String domDocumentToModelSpecXml (Document aDocument) {
    Validate.notNull (aDocument);
    String spec = aDocument.getRootElement().asXML();
    spec = spec.replaceFirst("<project", "<project"+StringUtils.substringBetween(aDocument.asXML(), "<!-- ORIGINAL NAMESPACE: [", "] -->"));
    spec = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"+spec;
    return spec;
  }


  /**
   * Copies each listed property by reflection. The property value "defaultName" becomes
   * "DefaultName", getDefaultName is looked up on the source's runtime class, and setDefaultName
   * taking the getter's return type is looked up on the destination's. The value and its schema
   * info are then copied. getMethod finds only public methods. The first failure, such as a
   * missing getter or setter, aborts with RuntimeException, and properties already copied stay
   * copied.
   */
  public static void copyProperties (IBaseClass aSource, IBaseClass aDest, CrnProperties aProps) {

    Iterator itor = aProps.getProps().iterator();
    while (itor.hasNext()) {
      try {
        IPropEnum eachProp =(IPropEnum)itor.next();
        // An empty property value makes charAt(0) throw, which also surfaces as RuntimeException.
        String propName = Character.toUpperCase(eachProp.getValue().charAt(0)) + eachProp.getValue().substring(1);
        Method getter = aSource.getClass().getMethod("get"+propName);
        Method setter = aDest.getClass().getMethod("set" + propName, new Class[] { getter.getReturnType() });
        log.debug ("copying properties, \n\n    getter : "+getter.toString() + "\n    setter : "+setter.toString());
        setter.invoke(aDest, new Object[] { getter.invoke(aSource,new Object[] { } ) });
        // Schema info is copied per property, keyed by the same enum, after the value itself.
        aDest.setSchemaInfo (eachProp, aSource.getSchemaInfo(eachProp));
      } catch (Exception e) {
        log.error ("exception occurred ["+e.getMessage()+"]",e);
        throw new RuntimeException (e);
      }
    }
  }

  /**
   * Null becomes ""; any non-null string, including "", is returned as is.
   */
  public static String defaultString (String aStringProp) {
    return defaultString (aStringProp, "");
  }

  /**
   * The null test and StringUtils.defaultString agree here: the default replaces only null, never
   * an empty string.
   */
  public static String defaultString (String aStringProp, String aDefaultValue) {
    return aStringProp==null
        ? aDefaultValue
        : StringUtils.defaultString(aStringProp, aDefaultValue);
  }

  public static String defaultString (IGuid aGuidProp) {
    return defaultString(aGuidProp,"");
  }

  /**
   * Falls back to the default when either the guid or its inner value is null.
   */
  public static String defaultString (IGuid aGuidProp, String aDefaultValue) {
    return aGuidProp==null
        ? aDefaultValue
        : StringUtils.defaultString(aGuidProp.get_value(), aDefaultValue);
  }

  public static String defaultIfEmpty (String aString) {
    return defaultIfEmpty(aString,"");
  }

  /**
   * Treats null and "" alike. A whitespace-only string is not empty and is returned unchanged.
   */
  public static String defaultIfEmpty (String aString, String aDefaultValue) {
    if (aString==null)
      return aDefaultValue;
    if (StringUtils.isEmpty(aString))
      return aDefaultValue;
    return aString;
  }

  /**
   * The fallback is the shared immutable empty list, so callers must not add to the result when
   * the input was null.
   */
  public static List<IMultilingualString> defaultValue(List<IMultilingualString> aMStringArray) {
    return defaultValue(aMStringArray, EMPTY_MULTILINGUAL_STRING_ARRAY);
  }

  public static List<IMultilingualString> defaultValue(List<IMultilingualString> aMStringArray, List<IMultilingualString> aDefaultValue) {
    if (aMStringArray==null)
      return aDefaultValue;
    return aMStringArray;
  }

  /**
   * Splits on '-' and upper-cases the second part: "en-us" gives Locale("en","US"), "fr" gives
   * Locale("fr"), and null or "" gives null. Parts after the second are ignored.
   */
  public static Locale toJavaLocale( String aCrnLocaleString ) {
    if( StringUtils.isEmpty( aCrnLocaleString ) ) {
      return null;
    }
    // StringUtils.split drops empty tokens, so "en--us" still yields the two parts en and us.
    String[] parts = StringUtils.split( aCrnLocaleString, '-' );
    if (parts.length==1)
      return new Locale( parts[0] );
    else
      return new Locale( parts[0], parts[1].toUpperCase() );
  }

  /**
   * Reverse of toJavaLocale: the language, then '-' and the lower-cased country, so Locale.US
   * gives "en-us". A locale with no country gives just the language, and null gives null.
   */
  public static String toCrnLocaleString( Locale aLocale ) {
    if( aLocale == null ) {
      return null;
    }
    if( StringUtils.isEmpty( aLocale.getCountry() ) ) {
      return aLocale.getLanguage();
    }
    return aLocale.getLanguage() + "-" + aLocale.getCountry().toLowerCase();
  }

  /**
   * returns name wrapped in single or double quotes
   *
   * @param aName
   * @return name wrapped in single or double quotes
   */
  public static String wrapWithQuotes(String aName) {
    // A name containing a single quote is wrapped in double quotes, and any other name in single
    // quotes: O'Brien becomes "O'Brien" and Sales becomes 'Sales'. Nothing is escaped, which is
    // why a name containing both kinds is rejected.
    boolean hasSingleQuote = aName.indexOf("'")!=-1;
    boolean hasDoubleQuote = aName.indexOf("\"")!=-1;

    if (hasSingleQuote && hasDoubleQuote)
      throw new IllegalArgumentException ("both single quote and double quote cannot occur at the same time in name");

    String delim = hasSingleQuote ? "\"" : "'";
    return delim+aName+delim;
  }

  /**
   * waitUntil tests reply statuses against this list with List.contains, which compares with
   * equals.
   */
  private static List getCompleteOrConversationComplete(ICognosSession aCognosSession) {
    if (_completeOrConversationComplete==null)
      _completeOrConversationComplete =
          Arrays.asList(new IAsynchReplyStatusEnum[]{
            aCognosSession.getFactory().asynchReplyStatusEnum().Complete(),
            aCognosSession.getFactory().asynchReplyStatusEnum().ConversationComplete()
          });
    return _completeOrConversationComplete;
  }

  /**
   * Waits with empty parameter and option lists and no timeout.
   */
  public static IAsynchReply waitUntilComplete(IAsynchReply aReply, IReportService aReportService, ICognosSession aCognosSession) {
    return waitUntilComplete(aReply, aReportService, Collections.emptyList(), Collections.emptyList(), aCognosSession);
  }

  /**
   * A timeout of 0 disables the timeout check in waitUntil. Polling then continues for as long as
   * the reply keeps offering secondary requests and has not reached a finished status.
   */
  public static IAsynchReply waitUntilComplete (IAsynchReply aReply, IReportService aReportService, List<IParameterValue> aOperationParams, List<IOption> aOperationOptions, ICognosSession aCognosSession) {
    return waitUntil (aReply, aReportService, getCompleteOrConversationComplete(aCognosSession), aOperationParams, aOperationOptions, 0);
  }

  /**
   * waitUntil converts aTimeoutSeconds to milliseconds, and a value of 0 or less means no timeout.
   */
  public static IAsynchReply waitUntilCompleteOrTimeout(IAsynchReply aReply, IReportService aReportService, List<IParameterValue> aOperationParams, List<IOption> aOperationOptions, long aTimeoutSeconds, ICognosSession aCognosSession) {
    return waitUntil (aReply, aReportService, getCompleteOrConversationComplete(aCognosSession), aOperationParams, aOperationOptions, aTimeoutSeconds);
  }

  /**
   * Polls until the reply's status is in aOneOfStatus. Each pass calls wait on the primary request
   * with the same parameters and options, and replaces aReply with the returned reply. The loop
   * also returns early, whatever the status, so callers should check the status of the returned
   * reply. The timeout is checked only between wait calls, so one slow wait can run past it.
   */
  public static IAsynchReply waitUntil (IAsynchReply aReply, IReportService aReportService, List aOneOfStatus, List<IParameterValue> aOperationParams, List<IOption> aOperationOptions, long aTimeoutSeconds) {
    try {
      // For example, 30 seconds becomes 30000 ms; 0 or a negative value skips the check below.
      long timeoutMilliseconds = aTimeoutSeconds * 1000;
      long startTimeMillis = System.currentTimeMillis();
      while (!aOneOfStatus.contains (aReply.getStatus())) {
        // With no secondary requests offered, the loop stops here and returns the current reply,
        // even if it is unfinished.
        if (aReply.getSecondaryRequests().isEmpty()){
          log.debug("secondaryRequests.length == 0, status = [" + aReply.getStatus() + "], breaking");
          return aReply;
        }
        if (timeoutMilliseconds>0) {
          if( (System.currentTimeMillis() - startTimeMillis) >  timeoutMilliseconds) {
            // cancel is called on the primary request before the timeout exception is thrown.
            aReportService.cancel( aReply.getPrimaryRequest() );
            throw new CognosOperationTimeoutException ("request exceeded specified timeout ["+timeoutMilliseconds+"ms]");
          }
        }
        aReply = aReportService.wait (aReply.getPrimaryRequest(), aOperationParams, aOperationOptions);
      }
      return aReply;
    } catch (RemoteRuntimeException e) {
      // Remote failures from any call in the loop, including cancel, are logged and rethrown as a
      // plain RuntimeException.
      log.error ("exception occurred ["+e.getMessage()+"]",e);
      throw new RuntimeException (e);
    }
  }

  /**
   * Searches without failing or logging, and returns null when no detail matches.
   */
  public static Object retrieveFromResponseDetails (IAsynchReply aAsyncReply, Class aClass) {
    return retrieveFromResponseDetails (aAsyncReply, aClass, false);
  }


  public static Object retrieveFromResponseDetails (IAsynchReply aAsyncReply, Class aClass, boolean aFailIfNotPresent) {
    return retrieveFromResponseDetails( aAsyncReply, aClass, aFailIfNotPresent, false);
  }
  
  /**
   * retrieve &amp; return an object of a specified class type from an IAsynchReply instance
   *
   * @param aAsyncReply IAsynchReply instance to search through
   * @param aClass Class to search for
   * @param aFailIfNotPresent true if exception should be raised if not found
   * @return object of aClass or null if not found and aFailIfNotPresent==false
   */
  public static Object retrieveFromResponseDetails (IAsynchReply aAsyncReply, Class aClass, boolean aFailIfNotPresent, boolean aLogContentsIfNotPresent ) {
    // Returns the first detail, in list order, whose runtime class is aClass or a subtype of it,
    // as tested by isAssignableFrom.
    for (IAsynchDetail eachAsynchDetail : aAsyncReply.getDetails()) {
      if (aClass.isAssignableFrom (eachAsynchDetail.getClass()))
        return eachAsynchDetail;
    }

    StringBuilder errorMessage = null;

    // The listing of all details is built only when it will be logged or thrown. When failing, the
    // same text is logged at debug and then used as the exception message.
    if (aLogContentsIfNotPresent || aFailIfNotPresent) {
      errorMessage = new StringBuilder (512);
      errorMessage
          .append ("*** failed to find instance of class [").append (aClass.getName()).append("] in AsynReply's details, here are the objects which were present in the reply :\n");

      // indexOf finds the first entry equal to the detail, so equal details print the same index.
      for (IAsynchDetail eachAsynchDetail : aAsyncReply.getDetails()) {
        //  [index], [class name] = [detail]
        errorMessage.append ("\t")
            .append ("[").append (aAsyncReply.getDetails().indexOf (eachAsynchDetail)).append ("], ")
            .append ("[").append (eachAsynchDetail.getClass().getName()).append ("] = ")
            .append ("[").append (eachAsynchDetail).append ("]").append ("\n");
      }

      log.debug (errorMessage.toString());

      if (aFailIfNotPresent)
        throw new IllegalStateException (errorMessage.toString());
    }
    return null;
  }

  /**
   * Matches a secondary request by exact, case-sensitive name, and returns null when the reply
   * offers none with that name. A null name fails fast with IllegalArgumentException from
   * Validate.
   */
  public static IAsynchSecondaryRequest getSecondaryRequest (String aOperationName, IAsynchReply aReply) {
    Validate.notNull (aOperationName, "Operation name should not be null");
    for (IAsynchSecondaryRequest eachSecondaryRequest : aReply.getSecondaryRequests()) {
      if (aOperationName.equals(eachSecondaryRequest.getName())) {
        return eachSecondaryRequest;
      }
    }
    return null;
  }

  /**
   * Logs at debug the name of every secondary request the reply currently offers, one per line.
   */
  public static void showValidSecondaryRequests(IAsynchReply aRsr) {
    StringBuffer buff = new StringBuffer (32);
    List<IAsynchSecondaryRequest> secondaryRequests = aRsr.getSecondaryRequests();
    for (IAsynchSecondaryRequest eachSecondaryRequest : secondaryRequests) {
      buff.append ("\t\t"+eachSecondaryRequest.getName()+"\n");
    }
    log.debug("valid secondary requests for RER are [\n"+buff+"]");
  }


  /**
   * add style CSS attribute so element is no longer visible
   * @param anElement
   */
  public static void hideReportSpecElement (Element anElement) {
    if (anElement == null) {
      log.debug("warning - trying to hide a null element, ignoring...");
      return;
    }
    // Creates the style and style/CSS children as needed. Then it appends ";display:none" to an
    // existing CSS value, so "color:red" becomes "color:red;display:none", or sets the value to
    // "display:none" when there is none. Hiding twice appends the rule twice, and
    // unhideReportSpecElement removes all copies.
    Element style = (Element)anElement.selectSingleNode("style");
    if (style==null) {
      style = anElement.addElement("style");
    }
    Element css = (Element)style.selectSingleNode("CSS");
    if (css==null)
      css = style.addElement("CSS");
    if (css.attributeValue("value")!=null)
      css.attribute("value").setValue(css.attributeValue("value")+";display:none");
    else
      css.addAttribute("value", "display:none");
  }

  /**
   * make a report spec visible again
   *
   * @param anElement
   */
  public static void unhideReportSpecElement (Element anElement) {
    if (anElement == null) {
      log.debug("warning - trying to unhide a null element, ignoring...");
      return;
    }
    // Only an existing style/CSS child is changed; nothing is created.
    Element css = (Element)anElement.selectSingleNode("style/CSS");
    if (css==null)
      return;
    // The regex removes every "display:none", with its preceding ';' when present.
    // "color:red;display:none" becomes "color:red", and "display:none" alone becomes an empty
    // value, which is kept. Other spellings such as "display: none" do not match.
    if (css.attributeValue("value")!=null)
      css.attribute("value").setValue(css.attributeValue("value").replaceAll(";?display:none",""));
  }

  /**
   * Uses the facade's existing content manager service. A null facade gives
   * IllegalArgumentException.
   */
  public static List<CrnNamespace> getAvailableNamespaces(final CrnFacade aCrnFacade) throws IllegalArgumentException {
    Validate.notNull(aCrnFacade,"aCrnFacade can not be null");
    return getAvailableNamespaces(aCrnFacade.getContentManagerService());
  }

  /**
   * Opens a new session from the dispatcher URL. Unlike the other overloads, any failure after the
   * null check is logged and an immutable empty list is returned instead of an exception.
   */
  public static List<CrnNamespace> getAvailableNamespaces(final CrnSettings aCrnSettings) throws IllegalArgumentException {
    Validate.notNull(aCrnSettings,"aCrnSettings can not be null");
    try {
      IContentManagerService crnService = CogFusionUtil.getCogFusionSession(aCrnSettings.getDispatcherUrlAsString()).newContentManagerService();
      return getAvailableNamespaces(crnService);
    }
    catch (Exception e){
      log.error("getAvailableNamespaces() failed, empty list will be returned",e);
      return Collections.EMPTY_LIST;
    }
  }

  /**
   * Turns each namespace into a CrnNamespace holding an id and the default name, kept in source
   * order. The id is the search path minus its first 7 and last 2 characters: for CAMID("ns1")
   * that removes CAMID(" and ") and leaves ns1. The search path is therefore expected to have that
   * shape.
   */
  static List<CrnNamespace> getAvailableNamespaces(final IContentManagerService aCrnPort) throws IllegalArgumentException {
    Validate.notNull(aCrnPort,"aCrnPort can not be null");
    List<INamespace> namespaces = aCrnPort.getSession().getAvailableNamespaces();
    List<CrnNamespace> crnNamespaces = new ArrayList<CrnNamespace>(namespaces.size());
    CollectionUtils.collect(namespaces, new Transformer() {
      public Object transform (Object input) {
        INamespace eachNamespace = (INamespace)input;
        String searchPath = eachNamespace.getSearchPath();
        return new CrnNamespace(StringUtils.substring(searchPath,7,searchPath.length()-2),eachNamespace.getDefaultName());
      }
    },crnNamespaces
    );
    return crnNamespaces;
  }

  /**
   * Builds a multi-line log string. Each option goes on its own tab-indented line, with
   * type-specific text and then the simple class name in parentheses. The instanceof tests run in
   * a fixed order and the first match wins, and types not listed get a placeholder text. Null and
   * empty lists give fixed messages.
   */
  public static String toString(List<IOption> aOptions) {
    if (aOptions == null)
      return "null";
    if (aOptions.isEmpty())
      return "empty array (length == 0)";
    StringBuilder buff = new StringBuilder(aOptions.size()*40);
    for (IOption eachOption : aOptions) {
      buff.append("\t");
      if (eachOption instanceof IRunOptionStringArray)
        buff.append (toString((IRunOptionStringArray)eachOption));
      else if (eachOption instanceof IRunOptionBoolean)
        buff.append (toString((IRunOptionBoolean)eachOption));
      else if (eachOption instanceof IRunOptionSaveAs)
        buff.append (toString((IRunOptionSaveAs)eachOption));
      else if (eachOption instanceof IRunOptionOutputEncapsulation)
        buff.append (toString((IRunOptionOutputEncapsulation)eachOption));
      else if (eachOption instanceof IRunOptionInt)
        buff.append (toString((IRunOptionInt)eachOption));
      else if (eachOption instanceof IAsynchOptionBoolean)
        buff.append (toString((IAsynchOptionBoolean)eachOption));
      else if (eachOption instanceof IRunOptionLanguageArray)
        buff.append (toString((IRunOptionLanguageArray)eachOption));
      else if (eachOption instanceof IRunOptionData)
        buff.append (toString((IRunOptionData)eachOption));
      else
        buff.append("no CrnUtil.toString defined for this class");
     // substringAfterLast on '.' keeps only the simple class name of the option's runtime type.
     buff.append (" ("+StringUtils.substringAfterLast(eachOption.getClass().getName(), ".")+")\n");
    }
    return buff.toString();
  }

  private static String toString(IRunOptionLanguageArray aRunOption) {
    if (aRunOption==null)
      return null;
    // The value list is wrapped in another list, so locales en and fr print as [[en, fr]].
    return "name = ["+aRunOption.getName().getValue()+"], value = ["+Arrays.asList(new List[] { aRunOption.getValue()} )+"]";

  }

  private static String toString(IAsynchOptionBoolean aRunOption) {
    if (aRunOption==null)
      return null;
    return "name = ["+aRunOption.getName().getValue()+"], value = ["+aRunOption.getValue()+"]";
  }

  private static String toString(IRunOptionInt aRunOption) {
      if (aRunOption==null)
         return null;
       return "name = ["+aRunOption.getName().getValue()+"], value = ["+aRunOption.getValue()+"]";
    }

  private static String toString(IRunOptionOutputEncapsulation aRunOption) {
    if (aRunOption==null)
      return null;
    return "name = ["+aRunOption.getName().getValue()+"], value = ["+aRunOption.getValue().getValue()+"]";
  }

  private static String toString(IRunOptionSaveAs aRunOption) {
    if (aRunOption==null)
      return null;
    // Object names are printed through toStringMultilingualToken, and the text ends with a
    // trailing ", ".
    return "name = ["+aRunOption.getName().getValue()+"], objectClass = ["+aRunOption.getObjectClass().getValue()+"]"
           +", parentPath = ["+aRunOption.getParentSearchPath()+"]"
           +", objectName = ["+toStringMultilingualToken (aRunOption.getObjectName())+"]"
           +", ";
  }

  private static String toString(IRunOptionBoolean aRunOptionBoolean) {
    if (aRunOptionBoolean == null)
      return null;

    return "name = ["+aRunOptionBoolean.getName().getValue()+"], value = ["+aRunOptionBoolean.getValue()+"]";
  }

  private static String toString(IRunOptionStringArray aOptions) {
    if (aOptions == null)
      return null;

    // Every value is followed by a comma, the last one included, so values a and b print as
    // {a,b,}. The 40-per-value capacity is only a sizing hint.
    StringBuilder buff = new StringBuilder (aOptions.getValue().size()*40);
    buff.append("name = ["+aOptions.getName().getValue()+"], values = {");
    for (String eachOption : aOptions.getValue())
      buff.append(eachOption+",");
    buff.append("}");
    return buff.toString();
  }

  private static String toString(IRunOptionData aRod) {
    if (aRod==null)
      return null;
    // Both the name and the value are unwrapped with getValue() before printing.
    return "name = ["+aRod.getName().getValue()+"], value = ["+aRod.getValue().getValue()+"]";
  }

  private static String toStringMultilingualToken (List<IMultilingualToken> aMLToks) {
    if (aMLToks == null)
      return null;

    StringBuilder buff = new StringBuilder (aMLToks.size()*20);
    for (int i=0;i<aMLToks.size();i++) {
      IMultilingualToken mlTok = aMLToks.get(i);
      // Each token prints as [locale] = [value] followed by ", ", e.g. [en] = [Sales], .
      buff.append ("["+mlTok.getLocale()+"] = ["+mlTok.getValue()+"], ");
    }
    return buff.toString();
  }


  /**
   * Util method to convert a List of IBaseClass objects to a list of ContentStorePaths.
   *
   * @param aBaseClassArray List of IBaseClass
   * @return List of ContentStorePath
   */
  public static List createContentStorePathList( List<IBaseClass> aBaseClassArray )
  {
    // Wraps each item's search path in a ContentStorePath, keeping list order. The list is
    // raw-typed, so callers cast its elements.
    List returnList = new ArrayList();
    for( int i = 0; i < aBaseClassArray.size(); i++ )
    {
      returnList.add( new ContentStorePath( aBaseClassArray.get( i ).getSearchPath() ) );
    }
    return returnList;
  }

  public static String encodeXssUrl (ReportOutputReference aReportOutputReference) {
    // URL-encodes the output's path as UTF-8, then replaces '%' with '*', using '_' and '*' as
    // escape characters, and wraps the result in XSSSTART and XSSEND.
    StringBuilder searchPath = new StringBuilder(aReportOutputReference.getPath().getValue());

    try {
      // Java accepts "UTF8" as an alias of UTF-8. The checked encoding exception is wrapped below.
      String encoded = URLEncoder.encode(searchPath.toString(), "UTF8");
      // Order matters. Underscores are escaped first, so the '_' added by the next line is not
      // escaped again. '*' is escaped before '%' becomes '*', so an encoded '*' and an encoded
      // byte stay distinct. Example: "a b_c" encodes to "a+b_c", then becomes "a+b_5fc".
      encoded = encoded.replace("_", "_5f");
      encoded = encoded.replace("*", "_2a");
      encoded = encoded.replace("%", "*");
      encoded = encoded.replace("'", "*27");
      // URLEncoder writes a space as '+', so this turns spaces into *20, matching the '*' form of
      // the other encoded bytes: "a+b_5fc" becomes "a*20b_5fc", and a '/' encoded as %2F ends up
      // as *2F.
      encoded = encoded.replace("+", "*20");
      return "XSSSTART" + encoded + "XSSEND";
    } catch (UnsupportedEncodingException e) {
      log.error(e);
      throw new RuntimeException(e);
    }
  }
}
