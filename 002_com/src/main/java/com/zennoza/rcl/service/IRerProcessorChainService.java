/*
 * Persistence contract for RerProcessorChain objects. Chains are saved or updated, deleted by
 * object or by an array of Serializable ids, fetched by id or name, and listed per stage
 * (pre-execution, output, post-execution) as raw Lists. A single chain link is fetched by its id.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.core.RerProcessorChain;
import com.zennoza.rcl.core.RerProcessorChainLink;

import java.io.Serializable;
import java.util.List;

public interface IRerProcessorChainService
{
	String BEAN_NAME = "rerProcessorChainService";

	void saveOrUpdate( RerProcessorChain pRerProcessorChain );

	void delete( RerProcessorChain pRerProcessorChain );

	void delete( Serializable[] ids );

	RerProcessorChain selectById( Long id );

	RerProcessorChain selectByName( String pProcessorChainName );

	List selectAllPreExecutionChains();

	List selectAllOutputExecutionChains();
	
	List selectAllPostExecutionChains();

	RerProcessorChainLink selectRerProcessorChainLink( Long pId );
}
