package com.zalvaza.io;

import java.util.List;

/**
 * The stream calls add for each match before asking getUrl for that same match, so a URL can
 * depend on the match already being recorded.
 */
public interface ImageMatchCollector {

  /**
   * Add match.
   *
   * @param aMatch the match
   */
  void add( ImageMatch aMatch );

  /**
   * Get the url for the image.
   *
   * @param imageMatch the image match
   * @return the url for the image requested
   */
  String getUrl( ImageMatch imageMatch );

  /**
   * Set the PPR output id.
   *
   * @param outputId the output id
   */
  void setOutputId( Long outputId );

  /**
   * Get the list of image matches.
   *
   * @return images
   */
  List<ImageMatch> getImageMatches();
}
