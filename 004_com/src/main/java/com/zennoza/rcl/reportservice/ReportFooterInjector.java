package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Inserts a fragment into the footer pages section of the report specification.
 *
 */
public class ReportFooterInjector extends BasicSubstitutionInjector {
  /** Commons logging hook. */
  private static final Log log = LogFactory.getLog( ReportFooterInjector.class );


  /**
   * Always returns true. A missing insertion point or unparseable fragment text is only logged,
   * and the spec goes on without the fragment.
   */
  @Override
  protected boolean doActualInjection( StringBuffer aFragmentText, ReportFragment aFragment,
      ReportExecutionRequestInfo aReportExecutionRequest, Document aReportSpecDocument ) throws IllegalArgumentException {

    List<Element> insertionPoints = findInsertionPoints( aReportSpecDocument );

    if ( insertionPoints.size() == 0 ) {

      log.error( "Unable to locate pageSet element the fragment [" + aFragment.getName()
          + "] will not be inserted" );
      return true;

    }

    try {

      for ( Element insertionPoint : insertionPoints ) {
        // Parsed again for each insertion point, because a dom4j element can have only one parent
        // and adding the same root twice would fail.
        Document fragmentDocument = DocumentHelper.parseText( aFragmentText.toString() );
        insertionPoint.add( fragmentDocument.getRootElement() );
      }

      return true;

    } catch ( DocumentException e ) {

      log.error( "Unable to parse the fragment; fragment [" + aFragment.getName() + "] will not be inserted" );
      log.error( "Invalid fragment text [" + aFragmentText + "] " );
      return true;

    }

  }

  /**
   * Finds the insertion points for a fragment in the spec document, adding missing elements where needed.
   */
  private List<Element> findInsertionPoints( Document aReportSpecDocument ) {

    // Runs before the query below so that it can find a pageSet.
    ensurePageSetIsPresent( aReportSpecDocument );

    List<Element> insertionPoints = new ArrayList<Element>();

    // the fragment is inserted under the last pageSet's pageOverallGroup,
    // in 'descendant::footerPages'
    // if there is no footerPages, an empty node is added
    List pageSets = aReportSpecDocument.selectNodes( "//reportPages/pageSet[last()]" ); //$NON-NLS-1$

    // [last()] applies per reportPages parent, so this yields one pageSet for each reportPages
    // element.
    for ( Object pageSet1 : pageSets ) {
      Element pageSet = ( Element ) pageSet1;
      Element overallGroup = ( Element ) pageSet.selectSingleNode( "descendant::pageOverallGroup" ); //$NON-NLS-1$
      if ( overallGroup == null ) {
        overallGroup = pageSet.addElement( "pageOverallGroup" ); //$NON-NLS-1$
      }
      // descendant:: also matches nested elements; the first in document order is used. If there
      // is none, an empty footerPages is created.
      Element insertionPoint = ( Element ) overallGroup.selectSingleNode( "descendant::footerPages" ); //$NON-NLS-1$
      if ( insertionPoint == null ) {
        insertionPoints.add( overallGroup.addElement( "footerPages" ) ); //$NON-NLS-1$
      } else {
        insertionPoints.add( insertionPoint );
      }

    }

    return insertionPoints;

  }

}
