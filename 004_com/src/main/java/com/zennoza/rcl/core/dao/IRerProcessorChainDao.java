/*
 * Declares data access for processor chains of three kinds: pre-execution, output and
 * post-execution. Chains are fetched by id, by name, by example or as all chains of one kind, and
 * a single chain link can be read by processor id.
 */
package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.RerProcessorChain;
import com.zennoza.rcl.core.RerProcessorChainLink;

import java.util.List;

public interface IRerProcessorChainDao extends IDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "rerProcessorChainDao";
	
    /**
     * The default chain of each kind has a fixed negative id from -1 to -3, which callers can pass
     * straight to selectById.
     */
    public static final Long DEFAULT_RER_PRE_EXECUTION_CHAIN_ID  = new Long(-1);
    public static final Long DEFAULT_RER_OUTPUT_CHAIN_ID         = new Long(-2);
    public static final Long DEFAULT_RER_POST_EXECUTION_CHAIN_ID = new Long(-3);
    
    /**
     * The empty chain of each kind uses an id from -4 to -6. All six fixed ids are distinct, so
     * each one names exactly one chain.
     */
    public static final Long EMPTY_RER_PRE_EXECUTION_CHAIN_ID  = new Long(-4);
    public static final Long EMPTY_RER_OUTPUT_CHAIN_ID         = new Long(-5);
    public static final Long EMPTY_RER_POST_EXECUTION_CHAIN_ID = new Long(-6);
	
	public RerProcessorChain selectById(Long an_id);
	
	public List selectAllPreExecutionChains();
	
	public List selectAllOutputExecutionChains();
	
	public List selectAllPostExecutionChains();
	
	public RerProcessorChainLink selectRerProcessorChainLink(Long aRerPreExecutionProcessorId);
	
    public RerProcessorChain selectByName(String aName);
    
    public RerProcessorChain find(RerProcessorChain chain);
}
