/*
 * Persistent, JAXB-mapped record of an XML fragment to inject into a report specification, plus
 * the name of the IFragmentInjector class that performs the injection. apply hands the fragment,
 * request info and dom4j document to that injector. getFragmentInjector creates the injector
 * lazily by reflection from the stored class name unless one was set directly. Whether a fragment
 * applies is decided by matches, which returns only the global flag. Audit methods expose the id
 * and name, while equality adds the global flag and injector class name to the superclass check.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.base.AbstractEntity;
import com.zennoza.rcl.base.IChangesTrackedByAuditEvents;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.Validate;
import org.dom4j.Document;

/**
 * Simple mechanism for letting an admin user inject snippets of logic into a report as it is generating. One example
 * could be to pull location-specific warnings and add them to footer/headers. These are completely extensible.
 */
@XmlRootElement
public class ReportFragment extends AbstractEntity implements IChangesTrackedByAuditEvents {

  private Long id;

  private String fragmentXml;

  private String name;

  /**
   * Default injector: leaves the document untouched and reports success, so a fragment created
   * without an injector class is applied as a no-op.
   */
  public static class NullInjector implements IFragmentInjector {

    /**
     * Does nothing.
     */
    public boolean injectFragment( ReportFragment aFragment, ReportExecutionRequestInfo aReportExecutionRequest,
        Document aReportSpecDocument ) {

      return true;
    }

  }

  /**
   * False by default, and matches returns only this flag, so matches gives false for a new
   * fragment until setGlobal(true) is called.
   */
  private boolean global = false;

  private String fragmentParameters;

  private String reportPattern;

  /**
   * The constructors below overwrite this default with their argument; the three-argument
   * constructor passes this same default.
   */
  private String injectorClassName = NullInjector.class.getName();

  /**
   * Not serialized; after deserialization it is null and getFragmentInjector rebuilds it from
   * injectorClassName on first use.
   */
  private transient IFragmentInjector fragmentInjector;

  /**
   * A TreeSet orders and de-duplicates by comparison, so added associations must be mutually
   * Comparable or add throws ClassCastException.
   */
  private Set reportAssociations = new TreeSet();


  public ReportFragment() {
  }

  public ReportFragment( String aName, String aFragmentXml, IRclUser aCreatedBy ) {
    this( aName, aFragmentXml, NullInjector.class.getName(), aCreatedBy );
  }

  public ReportFragment( String aName, String aFragmentXml, String aInjectorClassName, IRclUser aCreatedBy ) {

    super( aCreatedBy );

    name = aName;
    fragmentXml = aFragmentXml;
    injectorClassName = aInjectorClassName;

  }


  @XmlAttribute
  public Long getId() {
    return id;
  }

  public void setId( Long aId ) {
    id = aId;
  }


  @XmlAttribute
  public String getName() {
    return name;
  }

  public void setName( String aName ) {
    name = aName;
  }


  @XmlElement
  public String getFragmentXml() {
    return fragmentXml;
  }

  public void setFragmentXml( String aFragmentXml ) {
    fragmentXml = aFragmentXml;
  }


  @XmlAttribute
  public boolean isGlobal() {
    return global;
  }

  public void setGlobal( boolean aGlobal ) {
    global = aGlobal;
  }


  @XmlElement
  public String getFragmentParameters() {
    return fragmentParameters;
  }

  public void setFragmentParameters( String aFragmentParameters ) {
    fragmentParameters = aFragmentParameters;
  }


  @XmlTransient
  public String getReportPattern() {
    return reportPattern;
  }

  public void setReportPattern( String aReportPattern ) {
    reportPattern = aReportPattern;
  }


  @XmlTransient
  protected String getInjectorClassName() {
    return injectorClassName;
  }

  protected void setInjectorClassName( String aInjectorClassName ) {
    injectorClassName = aInjectorClassName;
  }


  @XmlTransient
  public IFragmentInjector getFragmentInjector() {

    // The null check and creation run under this object's lock, so concurrent first calls create
    // only one injector.
    synchronized ( this ) {

      if ( fragmentInjector == null ) {

        initializeFragmentInjector();

      }
    }

    return fragmentInjector;

  }

  /**
   * Instantiates the injector from the injector class name.
   */
  private void initializeFragmentInjector() {

    try {

      // The named class needs an accessible no-arg constructor and must implement
      // IFragmentInjector, otherwise instantiation or the cast fails.
      Class fiClass = Class.forName( getInjectorClassName() );
      fragmentInjector = ( IFragmentInjector ) fiClass.newInstance();

    } catch ( ClassNotFoundException e ) {

      // Reflection failures are rethrown unchecked, so getFragmentInjector and apply declare no
      // checked exceptions; the field stays null and the next call tries again.
      throw new RuntimeException( e );

    } catch ( IllegalAccessException e ) {

      throw new RuntimeException( e );

    } catch ( InstantiationException e ) {

      throw new RuntimeException( e );

    }

  }


  /**
   * @param aFragmentInjector
   * @throws IllegalArgumentException if aFragmentInjector is null
   */
  public void setFragmentInjector( IFragmentInjector aFragmentInjector ) throws IllegalArgumentException {
    Validate.notNull( aFragmentInjector, "aFragmentInjector can not be null" ); //$NON-NLS-1$

    fragmentInjector = aFragmentInjector;
    // Keeps the class name in step with the injector, so equals and hashCode see the change and a
    // deserialized copy rebuilds the same class.
    setInjectorClassName( fragmentInjector.getClass().getName() );

  }


  /**
   * Returns true if this fragment should be applied with particular report.
   *
   * @param aReportPath the report that is being run
   * @return true if this fragment is global
   */
  public boolean matches( String aReportPath ) {

    // Neither aReportPath nor reportPattern is consulted; only the global flag decides.
    return isGlobal();

  }


  /**
   * Inject this fragment into <code>aReportSpecDocument</code>
   *
   * @param aRerInfo
   * @param aReportSpecDocument
   * @return <code>true</code> if successfully applied
   */
  public boolean apply( ReportExecutionRequestInfo aRerInfo, Document aReportSpecDocument ) {

    // With no request info nothing is injected, yet the call still counts as successful.
    if ( aRerInfo == null ) {

      return true;

    }

    // May throw a RuntimeException on first use if the injector class cannot be loaded or
    // instantiated.
    return getFragmentInjector().injectFragment( this, aRerInfo, aReportSpecDocument );

  }


  @XmlTransient
  protected Set getReportAssociations() {
    return reportAssociations;
  }

  protected void setReportAssociations( Set aReportAssociations ) {
    reportAssociations = aReportAssociations;
  }


  /**
   * @param anAssociation
   */
  public void removeReportAssociation( ReportFragmentAssociation anAssociation ) {
    reportAssociations.remove( anAssociation );
  }


  /**
   * @param aReportFragmentAssociation
   */
  public void addReportFragmentAssociation( ReportFragmentAssociation aReportFragmentAssociation ) {
    reportAssociations.add( aReportFragmentAssociation );
  }


  /*
   * ( non-Javadoc )
   * @see com.zennoza.rcl.base.IChangesTrackedByAuditEvents#getAuditObjectId()
   */
  public String getAuditObjectId() {
    // getId is unboxed for Long.toString(long), so a fragment without an id throws
    // NullPointerException here.
    return Long.toString( getId() );
  }


  /*
   * ( non-Javadoc )
   * @see com.zennoza.rcl.base.IChangesTrackedByAuditEvents#getAuditObjectName()
   */
  public String getAuditObjectName() {
    return getName();
  }


  /*
   * ( non-Javadoc )
   * @see com.zennoza.rcl.base.IChangesTrackedByAuditEvents#getAuditObjectValue()
   */
  public String getAuditObjectValue() {
    return null;
  }


  /* (non-Javadoc)
   * @see com.zennoza.rcl.base.IChangesTrackedByAuditEvents#isSupportsGetAuditObjectValue()
   */
  public boolean isSupportsGetAuditObjectValue() {
    // Reports that no audit value is offered, in line with getAuditObjectValue returning null.
    return false;
  }


  /**
   * Compares the superclass part, global flag, injector class name and name; fragmentXml,
   * fragmentParameters, reportPattern and associations do not affect equality.
   */
  public boolean equals( Object anObject ) {
    if ( this == anObject )
      return true;
    if ( ( anObject == null ) || !( anObject instanceof ReportFragment ) )
      return false;
    if ( !super.equals( anObject ) )
      return false;
    final ReportFragment that = ( ReportFragment ) anObject;
    if ( global != that.global )
      return false;
    if ( ( injectorClassName != null ) ? !injectorClassName.equals( that.injectorClassName )
        : ( that.injectorClassName != null ) )
      return false;
    if ( ( name != null ) ? !name.equals( that.name ) : ( that.name != null ) )
      return false;
    return true;
  }

  public int hashCode() {
    // Mixes the same fields equals compares, multiplying by 29 at each step, with 0 for a null
    // field and 1 or 0 for the flag.
    int result = super.hashCode();
    result = 29 * result + ( ( name != null ) ? name.hashCode() : 0 );
    result = 29 * result + ( global ? 1 : 0 );
    result = 29 * result + ( ( injectorClassName != null ) ? injectorClassName.hashCode() : 0 );
    return result;
  }
}
