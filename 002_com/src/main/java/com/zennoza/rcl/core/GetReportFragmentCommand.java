/*
 * Fetches a report fragment by id from the fragmentService bean and wraps the outcome: the
 * fragment on success, or the service's cause on failure.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.service.IFragmentService;
import com.zennoza.rcl.service.results.FragmentResult;

/**
 * Looks up a report fragment by its id.
 * 
 */
public class GetReportFragmentCommand extends AbstractCommand
{
  private Long id;

  public GetReportFragmentCommand(Long aId)
  {
    id = aId;
  }

  @Override
  public CommandResult execute()
  {
    // The service is looked up from the application context on each execute rather than held from
    // construction.
    IFragmentService service = (IFragmentService) RclAppContext.getAppContext().getBean("fragmentService");
    FragmentResult result = service.getFragmentById(id, false);
    return result.succeeded() ? CommandResult.success(result.getFragment()) : CommandResult.failure(result.getCause());
  }

}
