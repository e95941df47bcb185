package com.zennoza.rcl.transformation;

/**
 * process serves the queue consumer; the other methods serve clients by request id.
 */
public interface IOutputProcessingService {
	public final static String BEAN_NAME = "outputProcessingService";
	
	Event concatenate(ConcatenationRequest aRequest);
	Event status(Long aRequestId);
	void discard(Long aRequestId);
	Event request(IRequest aRequest);
	
	/**
	 * for the consumption of processing requests by the output processor
	 * @param aRequest
	 */
	void process(IRequest aRequest);
	void output(Long aRequestId, IOutputCallback aCallback);
}
