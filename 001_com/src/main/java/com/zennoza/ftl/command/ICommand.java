package com.zennoza.ftl.command;

/**
 * A request bundled as an object, carried out by execute().
 */
public interface ICommand {

	void execute();
}
