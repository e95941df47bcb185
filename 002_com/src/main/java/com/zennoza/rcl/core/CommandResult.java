/*
 * Pairs an outcome status with a subject value, built only through the static success and failure
 * factories because the constructor is package-private. Both factories go through wrapResult,
 * which swaps a collection for a CollectionWrapper and a string for a MessageWrapper before
 * storing it.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.value.CollectionWrapper;
import com.zennoza.rcl.value.MessageWrapper;

import java.util.Collection;

public class CommandResult<T> {

	private CommandResultEnum status;

	public T getSubject() {
		return subject;
	}

	public CommandResultEnum getStatus() {
		return status;
	}

	private T subject;


	CommandResult(CommandResultEnum aStatus, T aSubject) {
		this.status = aStatus;
		this.subject = aSubject;
	}

	public static <T> CommandResult success(T aSubject) {
		return wrapResult(aSubject, CommandResultEnum.SUCCESS);
	}

	/**
	 * A list of three reports becomes a result holding one CollectionWrapper, and "deleted"
	 * becomes a MessageWrapper; a null subject matches neither instanceof test and is stored as
	 * null.
	 */
	private static <T> CommandResult wrapResult(T aSubject, CommandResultEnum aStatus) {
		if (aSubject instanceof Collection) {
			CollectionWrapper wrapper = new CollectionWrapper<T>((Collection)aSubject);
			return new CommandResult<CollectionWrapper>(aStatus, wrapper);
		} else if (aSubject instanceof String) {
			MessageWrapper wrapper = new MessageWrapper((String)aSubject);
			return new CommandResult<MessageWrapper>(aStatus, wrapper);
		} else {
			return new CommandResult<T>(aStatus, aSubject);
		}
	}

	public static <T> CommandResult failure(T aSubject) {
		return wrapResult(aSubject, CommandResultEnum.FAILURE);
	}
}
