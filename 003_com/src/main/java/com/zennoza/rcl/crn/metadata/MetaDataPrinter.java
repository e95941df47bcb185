/*
 * Command-line launcher that fetches a package's meta-data tree through CrnFacade and writes it to
 * a file in a chosen layout. main reads the options, builds credentials and settings, queries the
 * root folder for a package and path, and then walks that folder with one of three visitors. Each
 * visitor writes one delimited row per QueryItem through the shared static outputAttribute. The
 * visitors differ in how they show container nodes and nesting depth, which comes from getDepth()
 * during the walk.
 */
package com.zennoza.rcl.crn.metadata;

import com.zennoza.ftl.cmdline.CmdLineParser;
import com.zennoza.ftl.cmdline.StringCmdLineArg;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.DefaultCrnCredentials;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main class that can be used as a launcher from the command-line
 * to print the meta-data of a package in one of several formats.
 *
 */
public class MetaDataPrinter
{
  private static final Log log = LogFactory.getLog( MetaDataPrinter.class );

  /**
   * Writes one field and then either the delimiter or, for the last field, a line break. Quotes
   * are added only when asked for and the value is not blank. For example, "Sales total" with
   * quoting and not last prints "Sales total" in quotes followed by a comma, while an empty
   * description prints nothing before the delimiter.
   */
  static void outputAttribute( String aAttribute, boolean aIsLast, boolean aEscapeWithQuotes, String aDelimeter, PrintStream aOut )
  {
    boolean shouldEscape = aEscapeWithQuotes && StringUtils.isNotBlank( aAttribute );

    if( shouldEscape )
    {
      aOut.print( "\"" );
    }
    aOut.print( aAttribute );
    if( shouldEscape )
    {
      aOut.print( "\"" );
    }
    if( !aIsLast )
    {
      aOut.print( aDelimeter );
    }
    else
    {
      aOut.println();
    }
  }

  /**
   * Flat layout: a heading line for each QuerySubject, followed by numbered rows for its query
   * items. This class overrides only the QuerySubject and QueryItem visits.
   */
  public static class FlatDelimitedFormat extends AbstractMetaDataVisitor
  {
    private PrintStream out;
    /**
     * Reset to 1 by each QuerySubject. An item reached before any subject is numbered from the int
     * default of 0.
     */
    private int queryItemNumber;
    protected String delimiter;
    private boolean escapeWithQuotes;

    public FlatDelimitedFormat( PrintStream aOut )
    {
      // Defaults to comma delimiters with the description quoted.
      this( aOut, ",", true );
    }

    public FlatDelimitedFormat( PrintStream aOut, String aDelimiter, boolean aEscapeWithQuotes )
    {
      this.out = aOut;
      this.delimiter = aDelimiter;
      this.escapeWithQuotes = aEscapeWithQuotes;
    }

    @Override
    public void visit( QueryItem aNode )
    {
      // Post-increment prints the current number first, so the first item under a subject is 1,
      // then 2.
      outputAttribute( Integer.toString( this.queryItemNumber++ ), false, false );
      outputAttribute( aNode.getName(), false, false );
      // Of all the fields, only the description may be quoted.
      outputAttribute( aNode.getDescription(), false, this.escapeWithQuotes );
      outputAttribute( aNode.getPath(), false, false );
      outputAttribute( aNode.getDataType(), false, false );
      outputAttribute( aNode.getDbColumnName(), true, false );
    }

    private void outputAttribute( String aAttribute, boolean aIsLast, boolean aEscapeWithQuotes )
    {
      MetaDataPrinter.outputAttribute( aAttribute, aIsLast, aEscapeWithQuotes, this.delimiter, this.out );
    }

    @Override
    public void visit( QuerySubject aNode )
    {
      // The embedded "\n\n" plus println puts two blank lines before each subject heading.
      this.out.println( "\n\n" + aNode.getName() );
      this.queryItemNumber = 1;
    }
  }

  /**
   * Indented layout: container nodes print their name alone on an indented line, and query items
   * print a delimited row whose first field is the indentation.
   */
  public static class TabbedFormat extends AbstractMetaDataVisitor
  {
    private PrintStream out;
    protected String delimiter;
    private boolean escapeWithQuotes;

    public TabbedFormat( PrintStream aOut )
    {
      this( aOut, ",", true );
    }

    public TabbedFormat( PrintStream aOut, String aDelimiter, boolean aEscapeWithQuotes )
    {
      this.out = aOut;
      this.delimiter = aDelimiter;
      this.escapeWithQuotes = aEscapeWithQuotes;
    }

    @Override
    public void visit( MetaDataFolder aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( QueryItem aNode )
    {
      // Two spaces per depth level. At depth 3 the row starts with six spaces, then the delimiter,
      // then the name.
      outputAttribute( tab( this.getDepth() * 2 ), false, false );
      outputAttribute( aNode.getName(), false, false );
      outputAttribute( aNode.getDescription(), false, this.escapeWithQuotes );
      outputAttribute( aNode.getPath(), false, false );
      outputAttribute( aNode.getDataType(), false, false );
      outputAttribute( aNode.getDbColumnName(), true, false );
    }

    @Override
    public void visit( QueryItemFolder aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( QuerySubject aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( Dimension aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( Filter aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( Calculation aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( Hierarchy aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( Level aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( Measure aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( MeasureFolder aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( Member aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( MemberFolder aNode )
    {
      defaultPrint( aNode );
    }

    private void outputAttribute( String aAttribute, boolean aIsLast, boolean aEscapeWithQuotes )
    {
      MetaDataPrinter.outputAttribute( aAttribute, aIsLast, aEscapeWithQuotes, this.delimiter, this.out );
    }

    /**
     * The name is printed with no delimiter, at the same indentation a QueryItem at this depth
     * would get.
     */
    private void defaultPrint( IPackageMetaDataNode aNode )
    {
      this.out.println( tab( this.getDepth() * 2 ) + aNode.getName() );
    }
  }

  /**
   * Spreadsheet layout: depth is shown as leading commas, so nesting shifts values into later
   * columns, and container names are wrapped in brackets.
   */
  public static class BusinessFormat extends AbstractMetaDataVisitor
  {
    private PrintStream out;
    protected String delimiter;
    private boolean escapeWithQuotes;

    public BusinessFormat( PrintStream aOut )
    {
      this( aOut, ",", true );
    }

    public BusinessFormat( PrintStream aOut, String aDelimiter, boolean aEscapeWithQuotes )
    {
      this.out = aOut;
      this.delimiter = aDelimiter;
      this.escapeWithQuotes = aEscapeWithQuotes;
    }

    @Override
    public void visit( MetaDataFolder aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( QueryItem aNode )
    {
      // The leading commas form the first field and are followed by the delimiter. At depth 2 the
      // row starts ",,,", so the name lands in column 4, one column right of a container at the
      // same depth.
      outputAttribute( comma( this.getDepth() ), false, false );
      outputAttribute( aNode.getName(), false, false );
      outputAttribute( aNode.getDescription(), false, this.escapeWithQuotes );
      outputAttribute( aNode.getPath(), false, false );
      outputAttribute( aNode.getDataType(), false, false );
      outputAttribute( aNode.getDbColumnName(), true, false );
    }

    @Override
    public void visit( QueryItemFolder aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( QuerySubject aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( Dimension aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( Filter aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( Calculation aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( Hierarchy aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( Level aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( Measure aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( MeasureFolder aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( Member aNode )
    {
      defaultPrint( aNode );
    }

    @Override
    public void visit( MemberFolder aNode )
    {
      defaultPrint( aNode );
    }

    private void outputAttribute( String aAttribute, boolean aIsLast, boolean aEscapeWithQuotes )
    {
      MetaDataPrinter.outputAttribute( aAttribute, aIsLast, aEscapeWithQuotes, this.delimiter, this.out );
    }

    private void defaultPrint( IPackageMetaDataNode aNode )
    {
      // At depth 2 this prints ",,[Name]", putting the bracketed name in column 3.
      this.out.println( comma( this.getDepth() ) + "[" + aNode.getName() + "]" );
    }
  }

  /**
   * Returns an empty string for zero; for example, 3 gives ",,,".
   */
  public static String comma( int aNum )
  {
    return StringUtils.repeat( ",", aNum );
  }

  /**
   * Repeats spaces, not tab characters; for example, 4 gives four spaces.
   */
  public static String tab( int aNum )
  {
    return StringUtils.repeat( " ", aNum );
  }

  /**
   * Every option is optional and has a default, so running with no arguments queries the default
   * package and path and writes the "biz" layout.
   */
  public static void main( String[] args )
  {
    CmdLineParser clp = CmdLineParser.getInstance();
    StringCmdLineArg packagePathClopt = clp.addOptionalParameter( "-package", "/content/package[@name='GO Sales and Retailers']", "package path" );
    StringCmdLineArg pathClopt = clp.addOptionalParameter( "-path", "[gosales_goretailers]", "path" );
    StringCmdLineArg endpointClopt = clp.addOptionalParameter( "-crn", "http://crn-server.example/crn/cgi-bin/cognos.cgi", "CRN URL" );
    StringCmdLineArg userIdClopt = clp.addOptionalParameter( "-userid", "sample-user", "Cognos UserId" );
    StringCmdLineArg passwordClopt = clp.addOptionalParameter( "-password", "<password>", "Cognos Password" );
    StringCmdLineArg namespaceClopt = clp.addOptionalParameter( "-namespace", "Local", "Cognos Security Namespace" );
    // The help text lists csv, tab and biz, but the selection below also accepts tsv.
    StringCmdLineArg printerClopt = clp.addOptionalParameter( "-printer", "biz", "the printer (accepts either 'csv', 'tab' or 'biz')" );
    StringCmdLineArg outFileClopt = clp.addOptionalParameter( "-out", "MetaDataPrinter-Output-biz.txt", "name of the output file" );
    clp.setHelpTitle( "MetaData Printer" );
    clp.parse( args );

    CrnFacade crnFacade = null;
    try
    {
      CrnCredentials crnCredentials = new DefaultCrnCredentials( namespaceClopt.getValue(), userIdClopt.getValue(), passwordClopt.getValue() );
      CrnSettings crnSettings = CrnSettings.createFromUrlString( endpointClopt.getValue(), endpointClopt.getValue() );
      crnFacade = new CrnFacade( crnSettings, crnCredentials );

      log.debug( "querying meta-data for package [" + packagePathClopt.getValue() + "], path = [" + pathClopt.getValue() + "]" );
      // The returned root folder is the starting point for the visitor walk below.
      MetaDataFolder rootFolder = crnFacade.queryMetaData( packagePathClopt.getValue(), pathClopt.getValue() );

      File outFile = new File( outFileClopt.getValue() );
      log.debug( "writing output to [" + outFile.getCanonicalPath() + "]" );
      // Opening the stream creates the file or truncates an existing one before the printer is
      // chosen.
      FileOutputStream outStream = new FileOutputStream( outFile );

      // For an unrecognised printer value this stays null, so an error is logged and the output
      // file is left empty.
      IPackageMetaDataVisitor printer = null;
      if( "tab".equals( printerClopt.getValue() ) )
      {
        printer = new TabbedFormat( new PrintStream( outStream ) );
      }
      else if( "csv".equals( printerClopt.getValue() ) )
      {
        // csv uses comma delimiters with the description quoted.
        printer = new FlatDelimitedFormat( new PrintStream( outStream ), ",", true );
      }
      else if( "tsv".equals( printerClopt.getValue() ) )
      {
        // tsv uses tab delimiters and never quotes.
        printer = new FlatDelimitedFormat( new PrintStream( outStream ), "\t", false );
      }
      else if( "biz".equals( printerClopt.getValue() ) )
      {
        printer = new BusinessFormat( new PrintStream( outStream ) );
      }
      else
      {
        log.error( "don't know how to handle printer of type [" + printerClopt.getValue() + "]" );
      }

      if( printer != null )
      {
        // MetaDataFolder.accept visits the folder and then its children, so this one call drives
        // the whole depth-first walk that produces the output.
        rootFolder.accept( printer );
      }

      outStream.close();
    }
    catch( Exception e )
    {
      // Any failure during setup, query or writing is logged with its cause and then rethrown
      // unchecked, so main ends with the exception instead of returning normally.
      log.error( "exception occurred [" + e.getMessage() + "]", e );
      throw new RuntimeException( e );
    }

  }
}
