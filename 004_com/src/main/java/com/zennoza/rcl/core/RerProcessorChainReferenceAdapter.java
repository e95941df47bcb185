/*
 * Lets JAXB write a processor chain as its name alone, and on reading look the chain up by that
 * name through the "rerProcessorChainDao" bean taken from the application context.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.dao.IRerProcessorChainDao;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class RerProcessorChainReferenceAdapter extends XmlAdapter<String, RerProcessorChain> {

    public RerProcessorChain unmarshal(String s) throws Exception {
        IRerProcessorChainDao dao = (IRerProcessorChainDao)RclAppContext.getAppContext().getBean("rerProcessorChainDao");
        return dao.selectByName(s);
    }

    public String marshal(RerProcessorChain aRerProcessorChain) throws Exception {
        return aRerProcessorChain.getName();
    }

}
