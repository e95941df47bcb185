/*
 * Coordinates requests between callers and a JMS consumer. concatenate and request store a request
 * and queue it. process, run by the consumer, moves it from WAITING through EXECUTING to COMPLETED
 * or FAILED using the output processor. status maps the stored status to an event type, while
 * output, discard and cancel read, remove or cancel the stored request.
 */
package com.zennoza.rcl.transformation;

import org.springframework.jms.core.JmsOperations;

class OutputProcessingService implements IOutputProcessingService {
	private IOutputProcessor outputProcessor;
	private IRequestDao requestDao;
	private JmsOperations destination;
	
	public IOutputProcessor getOutputProcessor() {
		return outputProcessor;
	}

	public void setOutputProcessor(IOutputProcessor aOutputProcessor) {
		outputProcessor = aOutputProcessor;
	}

	public JmsOperations getDestination() {
		return destination;
	}

	public void setDestination(JmsOperations aDestination) {
		destination = aDestination;
	}

	public IRequestDao getRequestDao() {
		return requestDao;
	}

	public void setRequestDao(IRequestDao aRequestDao) {
		requestDao = aRequestDao;
	}

	public Event concatenate(ConcatenationRequest aRequest) {
		// The request is saved before its id is read and before it is sent. This way the queued
		// message refers to a stored row whose status process can look up.
		requestDao.save(aRequest);

		Event event = new Event();
		event.setRequestId(aRequest.getId());

		// With a single argument, convertAndSend targets the default destination configured on the
		// JmsOperations.
		destination.convertAndSend(aRequest);

		return event;

	}

	public Event request(IRequest aRequest) {
		requestDao.save(aRequest);
		
		Event event = new Event();
		event.setRequestId(aRequest.getId());
		
		destination.convertAndSend(aRequest);
		
		return event;		
	}

	public Event status(Long aRequestId) {
		IRequest request = requestDao.select(aRequestId);
		Status status = request.getStatus();
		Event event;
		
		// COMPLETED and CANCELLED both give a FinishedEvent and FAILED gives a FailedEvent with a
		// fixed message. Every other status gives a plain Event, which means the request is still
		// waiting or running.
		switch(status) {
		case COMPLETED:
		case CANCELLED:
			FinishedEvent completedEvent = new FinishedEvent();
			completedEvent.setRequestId(request.getId());
			
			event = completedEvent;
			break;
		case FAILED:
			FailedEvent failedEvent = new FailedEvent();
			failedEvent.setMessage("Your transformation Failed");
			
			event = failedEvent;
			break;
		default:
			Event inFlightEvent = new Event();
			inFlightEvent.setRequestId(request.getId());
			
			event = inFlightEvent;
		}
		
		return event;
	}

	public Event cancel(Long aRequestId) {
		// Only the stored status changes. process skips any request not in WAITING, so a request
		// cancelled before it is consumed never runs.
		requestDao.setStatus(aRequestId, Status.CANCELLED);
		
		FinishedEvent event = new FinishedEvent();
		event.setRequestId(aRequestId);
		
		return event;
	}
	
	public void output(Long aRequestId, IOutputCallback aCallback) {
		requestDao.getOutput(aRequestId, aCallback);
	}

	public void discard(Long aRequestId) {
		requestDao.delete(aRequestId);
	}

	public void process(IRequest aRequest) {
		Status status = requestDao.getStatus(aRequest.getId());
		
		// A request that is queued but has no stored status stops here, and the exception
		// propagates to the consumer.
		if (status == null) {
			throw new RuntimeException("status is null for request with id[" + aRequest.getId() + "]");
		}
		
		// Only WAITING is handled, so a message delivered again for a request that is executing,
		// finished or cancelled is ignored.
		switch(status) {
		case WAITING:
			// The status is set to EXECUTING before the work starts, so status reports the request
			// as in flight while it runs.
			requestDao.setStatus(aRequest.getId(), Status.EXECUTING);
			Event event = outputProcessor.process(aRequest);

			// FailedEvent is checked first. Any other event type leaves the status at EXECUTING.
			if (event instanceof FailedEvent) {
				FailedEvent failure = (FailedEvent)event;
				
				requestDao.setStatus(aRequest.getId(), Status.FAILED);
				requestDao.update(aRequest);
			} else if (event instanceof FinishedEvent) {
				requestDao.setStatus(aRequest.getId(), Status.COMPLETED);
			}
			break;
		}
		
	}
}
