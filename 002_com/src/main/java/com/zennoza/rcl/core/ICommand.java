package com.zennoza.rcl.core;

/**
 * Command design pattern: a unit of work that produces a CommandResult.
 * <p/>
 */
public interface ICommand
{
  /**
   * This is the method that executes the command. Results are returned as a
   * CommandResult so that the result types stay consistent.
   */
  public CommandResult execute();
}
