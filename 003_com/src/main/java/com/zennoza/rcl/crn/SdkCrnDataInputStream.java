/*
 * Streams the data of one content-store output object byte by byte, pulling it from the content
 * manager in blocks. The constructor fetches the size and the first block together; read then
 * serves bytes from the block and, once it is used up, queries again with a skip offset equal to
 * the bytes already returned.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IQueryOptions;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.exception.QueryDeserializationException;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the data of an output object from the content store,
 * fetching it in blocks of the internal buffer size.
 */
public class SdkCrnDataInputStream extends InputStream {
	private static final Log log = LogFactory.getLog(SdkCrnDataInputStream.class);
	private String outputSearchPath;
	
	/**
	 * Total bytes returned so far, also used as the skip offset for the next block query.
	 */
	private BigInteger readCount = new BigInteger("0");
	private Long fileSize;
	private byte[] buf;
	private int bufCount;
	private BigInteger bufferSize;
	private CrnFacade crnFacade;
	
	public SdkCrnDataInputStream(final String aOutputSearchPath, final CrnFacade aCrnFacade) {
		this(aOutputSearchPath, 256 * 1024, aCrnFacade);
	}
	
	public SdkCrnDataInputStream(
			final String aOutputSearchPath,
			final int aInternalBufferSize, final CrnFacade aCrnFacade) {
		this.crnFacade = aCrnFacade;
		this.bufferSize = new BigInteger(""+ aInternalBufferSize);
		this.outputSearchPath = aOutputSearchPath;
		initialize();
	}
	
	private void initialize() {
		IPropEnumFactory propEnum = getCognosSession().getFactory().propEnum();
		List<IPropEnum> properties = Arrays.asList(propEnum.DataSize(),
    			propEnum.Data());
		// If nothing is found queryOutput returns null, which then fails in the property lookup
		// below and surfaces as an unchecked exception.
		IBaseClass output = queryOutput(properties);
	
		
    	try {
    		//set the file size
			this.fileSize = ((Long) PropertyUtils.getNestedProperty(output, "dataSize"));
		} catch (final Exception e) {
			final String message = "failed to retrieve dataSizeProperty for object [" + output + "] at searchPath [" + outputSearchPath + "]";
			log.error(message, e);
			throw e instanceof RuntimeException ? RuntimeException.class.cast(e) : new RuntimeException(e);
		}
    	buf = getDataBytes(output);
	}

	public int available() throws IOException {		
		// Remaining bytes from the size read at construction; after 1000 reads of a 600000-byte
		// output it reports 599000.
		return this.fileSize.intValue() - readCount.intValue();
	}

	public int read() throws IOException {
		// End of stream is decided only by the size read at construction, not by how many bytes a
		// block held.
		if(readCount.longValue() == this.fileSize){
			return -1;
		}else if(bufCount == bufferSize.intValue()){
			//time to read the next block
			List<IPropEnum> properties = Arrays.asList(
    			getCognosSession().getFactory().propEnum().Data());
			
			IQueryOptions queryOptions = getCognosSession().getFactory().newQueryOptions();
			//this is our offset so we dont have to read other than the bytes we need
			queryOptions.setSkipDataBytes(readCount.longValue());
			IBaseClass output = queryOutput(properties, queryOptions);
			
			buf = getDataBytes(output);
			
			bufCount = 0; //reset the internal buffer count
			
		}
		// Indexing relies on each block but the last holding exactly bufferSize bytes, since a new
		// block is fetched only when bufCount reaches that size.
		byte b = buf[bufCount];
		
		bufCount++;
		// Both counters advance together; the returned value is masked to 0..255, so byte -1 comes
		// back as 255 and -1 stays reserved for end of stream.
		readCount = readCount.add(BigInteger.ONE);
		
		//convert byte to int
		return b & 0xFF;
	}
		
	
	
	private byte[] getDataBytes(final IBaseClass aOutput) {
			try {
				return (byte[])PropertyUtils.getNestedProperty(aOutput, "data");
			} catch (Exception e) {
				log.error(e);
				throw e instanceof RuntimeException ? RuntimeException.class.cast(e) : new RuntimeException(e);
			}
	}
	
		
	private IBaseClass queryOutput(final List<IPropEnum> aProperties) {
		final IQueryOptions queryOptions = getCognosSession().getFactory().newQueryOptions();
		return (queryOutput(aProperties, queryOptions));
	}
	

	private IBaseClass queryOutput(final List<IPropEnum> aProperties, final IQueryOptions aQueryOptions) {
		//limit the block size and request the data as Base64
		aQueryOptions.setMaxDataBytes(bufferSize.longValue());
		// Both the first and later queries set these options, so every block request is capped at
		// bufferSize bytes.
		aQueryOptions.setDataEncoding(getCognosSession().getFactory().encodingEnum().Base64());

		List<IBaseClass> results = null;
		try	{
			results = crnFacade.getContentManagerService().query(outputSearchPath, aProperties, Collections.emptyList(), aQueryOptions);
		}
		catch	(final QueryDeserializationException eQDE)	{
			log.error(eQDE.getMessage(),	eQDE);
			throw new RuntimeException(eQDE);
		}

		// An empty result yields null. A deserialization failure is rethrown unchecked.
		if ((results == null) || (results.size() == 0)) {
			log.error("failed to find output here : [" + outputSearchPath + "]");
			return null;
		}
		else {
			return results.get(0);
		}
	}
	
	public ICognosSession getCognosSession()	{
		return crnFacade.getCognosSession();
	}
}
