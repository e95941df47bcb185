package com.zennoza.rcl.core;

import com.zennoza.rcl.util.ILinkBuilder;
import com.zennoza.rcl.util.ILinkBuilderFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultLinkBuilderFactory extends AbstractLinkBuilderFactory implements ILinkBuilderFactory
{

  private static final Log log = LogFactory.getLog(DefaultLinkBuilderFactory.class);

  private List<ILinkBuilderFactory> delegates = new ArrayList<ILinkBuilderFactory>();


  public List<ILinkBuilderFactory> getDelegates()
  {
    return delegates;
  }

  public void setDelegates(List<ILinkBuilderFactory> aDelegates)
  {
    delegates = aDelegates;
  }

  /**
   * A null factory throws IllegalArgumentException. Factories added later are asked before earlier
   * ones.
   */
  public void addDelegateFactory(ILinkBuilderFactory aDelegateFactory)
  {
    Validate.notNull(aDelegateFactory);
    log.debug("adding delegate factory [" + aDelegateFactory.getClass() + "]");
    delegates.add(aDelegateFactory);
  }

  /**
   * Returns the first non-null builder from the newest delegate backwards. If none matches, it
   * returns the "displayMessage" builder with a note naming aRel.
   */
  public ILinkBuilder getLinkBuilderForRel(String aRel)
  {

    ILinkBuilder linkBuilder = null;

    //Iterate over delegates backwards in order to check the most recently added delegate first.
    //This lets a later factory override another factory's behavior.
    for (int i = delegates.size() - 1; i >= 0; i--)
    {
      ILinkBuilderFactory eachDelegate = delegates.get(i);
      linkBuilder = eachDelegate.getLinkBuilderForRel(aRel);
      if (linkBuilder != null)
      {
        return linkBuilder;
      }
    }

    //No delegate handles the rel: fall back to a message link naming the missing rel.
    if (!"displayMessage".equals(aRel))
    {
      // The recursion goes one level at most, because the inner call asks for "displayMessage". If
      // no delegate handles that rel, the inner call returns null and withQuery throws
      // NullPointerException.
      return getLinkBuilderForRel("displayMessage").withQuery("rclMessage=No Link Builder configured for rel [" + aRel + "]");
    }

    // Reached only when no delegate handles "displayMessage" itself.
    return null;
  }

}
