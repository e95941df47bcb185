/*
 * Deletes a batch of report fragments by id, fetching the fragment service bean from the
 * application context on each run and passing the ids as one array.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.service.IFragmentService;

import java.util.List;

public class DeleteReportFragmentCommand extends AbstractCommand {

    private List<Long> fragmentId;

    public DeleteReportFragmentCommand(List<Long> aFragmentId) {
        fragmentId = aFragmentId;
    }

    @Override
    public CommandResult execute() {
        IFragmentService fragmentService = (IFragmentService) RclAppContext.getAppContext().getBean("fragmentService");
        // The list is copied into an array of the same length, so an empty list gives an empty
        // array.
        Long[] longs = fragmentId.toArray(new Long[fragmentId.size()]);
        fragmentService.deleteFragments(longs);
        return CommandResult.success("Success");
    }

}
