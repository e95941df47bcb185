/*
 * Pairs an entity id with its descriptor as the success payload, while BaseResult holds the
 * failure details.
 */
package com.zennoza.rcl.service.results;

import com.zennoza.rcl.base.BaseResult;

/**
 * The result bean holding an entity id and its descriptor
 */
public class SummaryResult<EntityIdType, DescriptorType> extends BaseResult
{
    private EntityIdType entityId;
    private DescriptorType entityDescriptor;

    public SummaryResult(EntityIdType aEntityId, DescriptorType aEntityDescriptor) {
        this.entityId = aEntityId;
        this.entityDescriptor = aEntityDescriptor;
    }

    /**
     * The failure constructors leave both the id and the descriptor null, so the getters return
     * null on a failed result.
     */
    public SummaryResult(String aFailureReason, int aFailureReasonCode) {
        super(aFailureReason, aFailureReasonCode);
    }

    public SummaryResult(Throwable anException, String aFailureReason) {
        super(anException, aFailureReason);
    }

    public SummaryResult(Throwable anException) {
        super(anException);
    }

    public EntityIdType getEntityId() {
        return entityId;
    }

    public DescriptorType getEntityDescriptor() {
        return entityDescriptor;
    }
}
