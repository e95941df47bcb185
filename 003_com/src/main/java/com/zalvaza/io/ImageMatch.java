/*
 * Value object pairing a numeric id with an image name, compared by both fields.
 * ImageLocalizingOutputStream creates one per replaced match: id n counts from 0 and the name is
 * "img" + (n + 1), so the first is (0, img1). It then passes the object to the collector to get a
 * URL.
 */
package com.zalvaza.io;

public class ImageMatch
{
  private long id;
  private String imageName;

  public ImageMatch(long aId, String aImageName)
  {
    id = aId;
    imageName = aImageName;
  }

  public long getId()
  {
    return id;
  }

  public String getImageName()
  {
    return imageName;
  }

  @Override
  public boolean equals( Object aObj )
  {
    if ( this == aObj )
    {
      return true;
    } 
	if ( !( aObj instanceof ImageMatch ) )
    {
      return false;
    } 
	ImageMatch imageMatch = (ImageMatch) aObj;
    if ( id != imageMatch.id )
    {
      return false;
    } 
	// The name comparison calls equals on this object's imageName, so two matches are equal only
	// when both the id and the name agree.
	if ( !imageName.equals( imageMatch.imageName ) )
    {
      return false;
    }
	return true;
  }

  @Override
  public int hashCode()
  {
    // Folds the 64-bit id into an int by XORing its high and low halves, then mixes in the name's
    // hash with multiplier 29, so objects that are equal under equals hash alike.
    int result = (int) ( id ^ ( id >>> 32 ) );
    result = 29 * result + imageName.hashCode();
    return result;
  }

  @Override
  public String toString()
  {
    final StringBuffer buff = new StringBuffer();
    buff.append( ImageMatch.class.getName() );
    buff.append( " {" );
    buff.append( "id=" );
    buff.append( id );
    buff.append( ", imageName='" );
    buff.append( imageName );
    buff.append( "'" );
    buff.append( "}" );
    return buff.toString();
  }


}
