package com.zennoza.rcl;

/**
 * Abstract representation of a spring bean factory to decouple position from spring framework
 */
public abstract class AbstractRclAppContext {
	
	/**
	 * Stays null until a subclass calls installAbstractRclAppContext; getAppContext does not check
	 * for this.
	 */
	private static AbstractRclAppContext appContext;
	
	public static AbstractRclAppContext getAppContext() {
		return appContext;
	}
	
	public abstract Object getBean(String aBeanName);
	
	/**
	 * A later call replaces the earlier context for every caller.
	 */
	protected static void installAbstractRclAppContext(AbstractRclAppContext aAppContext){
		appContext = aAppContext;
	}

}
