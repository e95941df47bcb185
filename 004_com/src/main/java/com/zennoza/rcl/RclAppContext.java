package com.zennoza.rcl;

import org.apache.commons.lang.Validate;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Utility to provide spring managed beans outside the context of Spring.
 * Installs itself as the {@link AbstractRclAppContext} once the application context is set.
 */
@Component
public final class RclAppContext extends AbstractRclAppContext implements ApplicationContextAware {
    /**
     * Spring may create its own bean through the private constructor, but this static instance is
     * the one installed. Both share the static context field.
     */
    private static RclAppContext instance = new RclAppContext();
    private static ApplicationContext applicationContext;

    private RclAppContext() {
    }

    /**
     * A null context is rejected with IllegalArgumentException. The field is set before
     * installing, so the installed instance never exposes a stale context.
     */
    public static void install(ApplicationContext aApplicationContext) {
		Validate.notNull(aApplicationContext);
            applicationContext = aApplicationContext;
		AbstractRclAppContext.installAbstractRclAppContext(instance);
	}


    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * @param aBeanName the name of the spring resource.
     * @return the resource.
     */
    public Object getBean(String aBeanName) {
        // Before install runs, the context is null and this throws NullPointerException.
        return getApplicationContext().getBean(aBeanName);
    }

    @Autowired
    public void setApplicationContext(ApplicationContext aApplicationContext) throws BeansException {
        // Each call replaces the shared context and reinstalls the same instance.
        install(aApplicationContext);
    }


}
