/*
 * A file-system delivery preference that records a destination name, a destination path, a file
 * name and an optional root URL, and writes itself as an "archivePref" DOM element. The
 * two-argument constructor builds an enabled preference with no root URL, an empty path and no
 * destination id. Equality and hashing build on the superclass's and add all four local fields.
 */
package com.zennoza.rcl.core;

import org.json.JSONObject;

import java.net.URL;

import org.dom4j.Branch;
import org.dom4j.Element;

public class ArchivalDeliveryPreference extends AbstractDeliveryPreference
{
	private String destinationName;
	private String destinationPath;
    private String fileName;

	private URL destinationRootPath;

    /**
     * Leaves every local field null; the delivery type and enabled flag come only from the
     * superclass's own no-argument setup.
     */
    public ArchivalDeliveryPreference() {
    }
    
    public ArchivalDeliveryPreference( String aDestinationName, String aFileName ) {
        // Shorthand for an enabled preference with a null root URL, an empty destination path and
        // a null destination id.
        this(null,aDestinationName, "", aFileName, null, true);
    }
    
	public ArchivalDeliveryPreference( URL aDestinationRootPath, String aDestinationName, String aDestinationPath, String aFileName, Long aDestinationId, boolean aEnabled)
	{
		// The delivery type is always FILE_SYSTEM for this class.
		super( DeliveryTypeEnum.FILE_SYSTEM, aEnabled, aDestinationId );
		destinationRootPath = aDestinationRootPath;
		destinationName = aDestinationName;
		destinationPath = aDestinationPath;
        fileName = aFileName;
	}

	public URL getDestinationRootPath()
	{
		return destinationRootPath;
	}

	public void setDestinationRootPath(URL DestinationRootPath)
	{
		this.destinationRootPath = DestinationRootPath;
	}

	public String getDestinationName()
	{
		return destinationName;
	}

	public void setDestinationName(String DestinationName)
	{
		this.destinationName = DestinationName;
	}

	public String getDestinationPath()
	{
		return destinationPath;
	}
	
	public void setDestinationPath (String aDestinationPath) {
		this.destinationPath = aDestinationPath;
	}

    public void setFileName( String aFileName ) {
        fileName = aFileName;
    }
    
    public String getFileName() {
        return fileName;
    }
    
    /**
     * Uses getClass rather than instanceof, so an instance never equals an instance of a subclass,
     * even with the same fields.
     */
    public boolean equals( Object aRhs ) {
        if( this == aRhs ) return true;
        if( aRhs == null || getClass() != aRhs.getClass() ) return false;
        if( !super.equals( aRhs ) ) return false;

        final ArchivalDeliveryPreference other = (ArchivalDeliveryPreference) aRhs;

        if( destinationName != null ? !destinationName.equals( other.destinationName ) : other.destinationName != null ) return false;
        if( destinationPath != null ? !destinationPath.equals( other.destinationPath ) : other.destinationPath != null ) return false;
        if( fileName != null ? !fileName.equals( other.fileName ) : other.fileName != null ) return false;
        if( destinationRootPath != null ? !destinationRootPath.equals( other.destinationRootPath ) : other.destinationRootPath != null ) return false;

        return true;
    }

    /**
     * Combines the superclass hash with the same four fields that equals compares.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ( destinationName != null ? destinationName.hashCode() : 0 );
        result = 31 * result + ( destinationPath != null ? destinationPath.hashCode() : 0 );
        result = 31 * result + ( fileName != null ? fileName.hashCode() : 0 );
        result = 31 * result + ( destinationRootPath != null ? destinationRootPath.hashCode() : 0 );
        return result;
    }

    public JSONObject toJSONObject() throws Exception {
        return null;
    }

    /**
     * Only destinationName and fileName become attributes; the destination path and root URL are
     * left out of the element. The superclass then adds its shared attributes and child elements
     * to the same element.
     */
    public Element toDomElement(Branch aParent) {
        Element archivalDeliveryPreference = aParent.addElement( "archivePref" );
        archivalDeliveryPreference.addAttribute( "destinationName", destinationName );
        archivalDeliveryPreference.addAttribute("fileName", fileName);
        super.addBaseAttributes( archivalDeliveryPreference );
        super.addBaseChildElements( archivalDeliveryPreference );
        return archivalDeliveryPreference;
    }
}
