package com.zalvaza.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Rewrites chart image references in written text. Text up to group 2 of the pattern passes
 * through, group 2 is replaced by the collector's URL, and one ImageMatch is recorded per
 * replacement. FilterOutputStream.close calls flush, so text still buffered is written on close.
 */
public class ImageLocalizingOutputStream extends FilterOutputStream {

  public static final Log log = LogFactory.getLog(ImageLocalizingOutputStream.class);

  // for saved output
  protected static final Pattern DEFAULT_SAVED_OUTPUT_PATTERN = Pattern
	  .compile("var graphicName\\w+\\s=\\s\"(?:graphic\\[@name=\\\\\")?(\\w+)(?:\\\\\"\\])?\";[\\s\\w=\\(+\"/;,\\)]+displayChart\\(\"[\\w\\.]+\\\", ?(\\w+)");
      // for paged output
  protected static final Pattern DEFAULT_PAGED_OUTPUT_PATTERN = Pattern.compile("<img (?:name|id)=\"chart(.*) src=(\\\".+?\\\")");
  private Pattern pattern = DEFAULT_SAVED_OUTPUT_PATTERN;
  /**
   * Holds the previous and current write, so a reference split across two writes can still match.
   */
  private RingBuffer<String> rb = new RingBuffer<String>(2);
  private ImageMatchCollector imageMatchCollector;
  private int total;
  private boolean isDisabled;

  /**
   * Get an instance setup for saved output.
   *
   * @param out the output stream wrapped
   * @param aImageMatchCollector the image match collector used by the output stream
   * @return the image localizing output stream
   */
  public static ImageLocalizingOutputStream createInstanceForSavedOutput(OutputStream out, ImageMatchCollector aImageMatchCollector) {
	return new ImageLocalizingOutputStream(out, aImageMatchCollector, DEFAULT_SAVED_OUTPUT_PATTERN);
  }

  /**
   * Get an instance setup for paged output.
   *
   * @param out the output stream wrapped
   * @param aImageMatchCollector the image match collector used by the output stream
   * @return the image localizing output stream
   */
  public static ImageLocalizingOutputStream createInstanceForPagedOutput(OutputStream out, ImageMatchCollector aImageMatchCollector) {
	return new ImageLocalizingOutputStream(out, aImageMatchCollector, DEFAULT_PAGED_OUTPUT_PATTERN);
  }

  protected ImageLocalizingOutputStream(OutputStream out, ImageMatchCollector aImageMatchCollector, Pattern aPattern) {
	super(out);
	this.imageMatchCollector = aImageMatchCollector;
	this.pattern = aPattern;
  }

  /**
   * Each chunk is decoded separately as UTF-8, so writes must end on character boundaries.
   */
  public void write( byte[] b, int off, int len ) throws IOException
  {

    // Passes straight through. Text already buffered stays until flush.
    if ( isDisabled )
    {
      out.write( b, off, len );
      return;
    }

    // enqueue
    String str = new String( b, off, len, "UTF-8" );
    rb.enqueue( str );

    // The first write only fills the window; nothing is output until a second arrives.
    if ( rb.size() == 2 )
    {
      StringBuilder sb = concat();
      Matcher m = pattern.matcher( sb );
      boolean match = false;

      while ( m.find() )
      {
        // if the 'graphic name' stretches to the end of the buffer, you
        // could have a partial match, so just slide the window over
        // and wait for the next stream to roll in
        if ( checkForPartialMatch(sb, m) )
        {
          return;
        }

        replace( sb, m );
        slideBuffer( sb, m );

        match = true;
      }

      // nothing found for this sliding window, move it over
      if ( !match )
      {
        // dequeue
        String s = rb.dequeue();
        byte[] bytes = s.getBytes( "UTF-8" );
        out.write( bytes, 0, bytes.length );
      }
    }
  }

  /**
   * A name ending exactly at the buffer end may continue in the next write. The text is kept as a
   * single chunk from the region start on, the text not yet written, and true ends this write
   * without further output.
   */
  private boolean checkForPartialMatch( StringBuilder aSb, Matcher aM )
  {
    boolean result = false;
    if ( aSb.substring( aM.end(2) ).isEmpty() )
    {
      int unwrittenStart = aM.regionStart();
      slideBuffer( aSb, aM );

      StringBuilder tempBuild = concat();
      tempBuild.append( aSb.substring( unwrittenStart ) );

      // we aren't done with our sliding window, continue
      rb.reset();
      rb.enqueue( tempBuild.toString() );

      result = true;
    }
    return result;
  }

  /**
   * Is the output stream disabled?
   *
   * @return true if the  output stream is disabled
   */
  public boolean isDisabled() {
	return isDisabled;
  }

  /**
   * Set whether the output stream should be active or not.
   *
   * @param aDisabled set true to disable the stream
   */
  public void setIsDisabled(boolean aDisabled) {
    log.debug("********** translation disabled ***************");
	this.isDisabled = aDisabled;
  }

  @Override
  public void flush() throws IOException
  {
    StringBuilder sb = concat();
    Matcher m = pattern.matcher( sb );
    int finalMatchEndIdx = 0;
    while ( m.find() )
    {
      replace( sb, m );
      finalMatchEndIdx = m.end(2);
      slideBuffer( sb, m );
    }
    // With no match, finalMatchEndIdx stays 0 and the whole buffer is written.
    out.write( sb.substring( finalMatchEndIdx ).getBytes( "UTF-8" ) );
    rb.reset();
  }

  private void replace( StringBuilder aSb, Matcher aMatcher ) throws IOException
  {
    // Ids start at 0 and names at 1: the first match is id 0, "img1".
    String imageName = "img" + ( total + 1 );
    ImageMatch match = new ImageMatch( total++, imageName );
    imageMatchCollector.add( match );

    // add everything up to the graphic name
    out.write( aSb.substring( aMatcher.regionStart(), aMatcher.start(2) ).getBytes( "UTF-8" ) );

    // add the url to the image
    String attachmentUrl = imageMatchCollector.getUrl( match );
    out.write( attachmentUrl.getBytes( "UTF-8" ) );
  }

  private void slideBuffer( StringBuilder aStringBuffer, Matcher aMatcher )
  {
    rb.reset();
    rb.enqueue( aStringBuffer.substring( aMatcher.end(2) ) );
    // Narrowing the region makes the next find start after this name, while indices stay relative
    // to the whole builder.
    aMatcher.region( aMatcher.end(2), aMatcher.regionEnd() );
  }

  private StringBuilder concat()
  {
    StringBuilder sb = new StringBuilder();
    for ( String aRb : rb )
    {
      sb.append( aRb );
    }
    return sb;
  }

}
