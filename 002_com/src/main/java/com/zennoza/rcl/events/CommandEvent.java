/*
 * Event payload that carries one ICommand and always reports the constant "CommandEvent" as its
 * event type.
 */
package com.zennoza.rcl.events;

public class CommandEvent extends AbstractRclEvent
{
	public static final String type = "CommandEvent";
	
	private ICommand command;
	
	public CommandEvent(ICommand aCommand)
	{
		command = aCommand;
	}
	
	
	public ICommand getCommand()
	{
		return command;
	}

	@Override
	public String getEventType()
	{
		return type;
	}

}
