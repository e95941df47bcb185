package com.zennoza.rcl.security.dao;

import com.zennoza.ftl.util.IReferenceResolver;
import com.zennoza.ftl.util.ResolvableReference;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.security.IRclUser;

public class RclUserReference extends ResolvableReference<Long, IRclUser> {
    /**
     * Shared resolver. An unloaded reference fetches its user by id from the user DAO bean, so
     * resolving needs the application context.
     */
    private static final IReferenceResolver<Long, IRclUser> defaultResolver
            = new IReferenceResolver<Long, IRclUser>() {
        public IRclUser resolve(Long aHandle) {
            return ((IRclUserDao) AbstractRclAppContext.getAppContext().getBean(IRclUserDao.BEAN_NAME))
                    .selectById(aHandle);
        }
    };

    /**
     * Creates unloaded reference to user
     *
     * @param aHandle user id
     */
    public RclUserReference(Long aHandle) {
        super(aHandle, defaultResolver);
    }

    /**
     * Creates a reference to a loaded user
     *
     * @param aHandle loaded user id
     * @param anObject user object
     */
    public RclUserReference(Long aHandle, IRclUser anObject) {
        super(aHandle, anObject, defaultResolver);
    }
}
