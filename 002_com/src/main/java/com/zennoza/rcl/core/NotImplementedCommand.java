package com.zennoza.rcl.core;

/**
 * Command that is used to represent work in progress. Always returns a
 * failure result.
 * <p/>
 */
public class NotImplementedCommand extends AbstractCommand
{

  /**
   * It has no side effects, so calling it changes nothing.
   */
  @Override
  public CommandResult execute()
  {
    return CommandResult.failure("Not implemented yet...");
  }
}
