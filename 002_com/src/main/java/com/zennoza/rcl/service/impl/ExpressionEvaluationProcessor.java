/*
 * Rewrites a report specification before execution by replacing each ${...} expression with its
 * evaluated value. The evaluation context is built from the requesting user and the request info.
 * It is then extended by a fixed system provider plus any provider classes named in the extra
 * arguments XML. The evaluator class comes from the environment configuration; it is created on
 * first use and kept.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.util.ExtraArgs;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.RerExecutionProcessorResult;
import com.zennoza.rcl.reportservice.AdfSystemExpressionContextProvider;
import com.zennoza.rcl.reportservice.IExpressionContext;
import com.zennoza.rcl.reportservice.IExpressionContextProvider;
import com.zennoza.rcl.reportservice.IExpressionEvaluator;
import com.zennoza.rcl.reportservice.JuelExpressionContext;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.dao.IRclUserDao;
import com.zennoza.rcl.service.IRerPreExecutionContext;
import com.zennoza.rcl.service.IRerPreExecutionProcessor;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpressionEvaluationProcessor implements IRerPreExecutionProcessor 
{

  private static final Log log =
    LogFactory.getLog(ExpressionEvaluationProcessor.class);

  private IExpressionEvaluator       expressionEvaluator;
  
  /**
   * Name of the extra-arguments entry whose values list additional context provider class names.
   */
  public static final String         CONTEXT_PROVIDERS_ARG_NAME =
    "contextProviders";


  public ExpressionEvaluationProcessor () {}

  @Override
  public RerExecutionProcessorResult processRequest (IRerPreExecutionContext aPreExecutionContext,
                                                     String                  aExtraArgs)
  {
    StopWatch                  timer = new StopWatch();
    timer.start();
    ReportExecutionRequestInfo rerInfo = aPreExecutionContext.getRerInfo();
    String                     before =
      aPreExecutionContext.getModifiedReport().getSpecification();
    // Pre-sized with 1024 characters of headroom, since replacements can make the specification
    // longer.
    StringBuffer               after = new StringBuffer(before.length() + 1024);
    // Matches "${", then any run of characters that contains neither a backslash nor "}", then
    // "}"; for example "${a.b}" matches, but "${a\b}" does not.
    Pattern pattern = Pattern.compile("\\$\\{[^\\\\\\}]*\\}");
    Matcher matcher = pattern.matcher(before);
    IRclUserDao                userDao =
      (IRclUserDao)AbstractRclAppContext.getAppContext().getBean("userDao");
    IRclUser                   user = userDao.selectById(rerInfo.getUserId());
    IExpressionEvaluator       evaluator = getExpressionEvaluator();
    IExpressionContext         exprContext =
      new JuelExpressionContext(user, rerInfo);
    // Providers must fill the context before the loop, because every expression is evaluated
    // against it.
    addExtraContext(aExtraArgs, exprContext);
    int expressionCount = 0;
    while (matcher.find()) 
    {
      expressionCount++;
      String eachExpression = matcher.group();
      log.debug("   expr = [" + eachExpression + "]");
      String eachValue =
        evaluator.evaluateExpression(eachExpression, exprContext);
      // When the evaluator returns null, no replacement is appended, so the original expression
      // text is kept and is copied out with the next replacement or the tail.
      if (eachValue != null)
        matcher.appendReplacement(after, Matcher.quoteReplacement(eachValue));
    }
    // Copies the text after the last replaced match, completing the rewritten specification.
    matcher.appendTail(after);
    // The specification is replaced only when at least one expression was found; otherwise it is
    // left as it was.
    if (expressionCount > 0) 
    {
      aPreExecutionContext.getModifiedReport().setSpecification(after.toString());
    }
    timer.stop();
    log.debug("finished processing all [" + expressionCount + "] expressions " +
              "in the report for RER [" + rerInfo.getRerId() + "], " +
              "total time taken was [" + timer.toString() + "]");
    return RerExecutionProcessorResult.SUCCESSFUL;
  }

  public IExpressionEvaluator getExpressionEvaluator ()
  {
    // The evaluator class is instantiated with its no-argument constructor on first call and
    // cached; a load or instantiation failure is logged and rethrown as a RuntimeException.
    if (expressionEvaluator == null)
    {
      try 
      {
        String className =
          RclEnvironment.getFragmentExpressionEvaluatorClassName();
        log.debug("evaulator className[" + className + "]");
        Class evalClass = Class.forName(className);
        expressionEvaluator = ((IExpressionEvaluator)evalClass.newInstance());
      } catch (Exception e) {
        log.error("exception occurred trying to load evaluator class [" +
                  RclEnvironment.getFragmentExpressionEvaluatorClassName() + 
                  "], [" + e.getMessage() + "]",
                  e);
        throw new RuntimeException(e);
      }
    }
    return expressionEvaluator;
  }

  private void addExtraContext(String                   aExtraArgs, 
                               IExpressionContext       aExprContext)
  {
    List<String>               allProviders = new ArrayList<String>();
    // The system provider always goes first, so any configured providers run after it against the
    // same context.
    allProviders.add(AdfSystemExpressionContextProvider.class.getName());
    // The extra arguments are parsed as XML; only the "contextProviders" values are used here.
    ExtraArgs                  args = ExtraArgs.parseFromXml(aExtraArgs);
    if (args.contains(CONTEXT_PROVIDERS_ARG_NAME))
    {
      allProviders.addAll(args.getValuesFor(CONTEXT_PROVIDERS_ARG_NAME));
    }
    try
    {
      for (String eachProviderClass : allProviders)
      {
        log.debug("adding extra context from [" + eachProviderClass + "]");
        // Each class is loaded with this class's loader; asSubclass rejects a class that does not
        // implement IExpressionContextProvider.
        Class<? extends IExpressionContextProvider> providerClass =
          Class.forName(eachProviderClass, false,
                        ExpressionEvaluationProcessor.class.getClassLoader())
               .asSubclass(IExpressionContextProvider.class);
        IExpressionContextProvider provider = providerClass.newInstance();
        provider.provideContext(aExprContext);
      }
    } 
    catch (Throwable e) 
    {
      log.error(e);
      throw new RuntimeException(e);
    }
  }
}
