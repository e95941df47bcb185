/*
 * Writes JavaScript source that rebuilds a generated prompt screen in the browser.
 * toJsGeneratedPromptScreen creates genPromptScreen and dispatches each page item by its runtime
 * type to the single-prompt, cascading-set or prompt-group writers. The emitted script reuses the
 * global variables genPromptScreen, genPrompt, paramInfo and reportParam from
 * writeVariableDeclarations, so the lines that create a prompt must be followed by the line that
 * adds it before the next prompt overwrites them. outerCascadeCount is instance state that gives
 * each cascade its own hierarchyN variable. The String-returning variants write through a fresh
 * adapter, so their numbering restarts at 1.
 */
package com.zennoza.rcl.web.js;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.core.CascadingParameterInfo;
import com.zennoza.rcl.core.CascadingPromptSet;
import com.zennoza.rcl.core.GeneratedParameterPrompt;
import com.zennoza.rcl.core.GeneratedPromptScreen;
import com.zennoza.rcl.core.GeneratedPromptScreenItem;
import com.zennoza.rcl.core.GenericHierarchicalPromptObject;
import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.core.PromptGroup;
import com.zennoza.rcl.crn.ParameterInfo;
import com.zennoza.rcl.metadata.PickParamValueHintEnum;
import com.zennoza.rcl.metadata.QueryItemMetaData;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class GeneratedPromptScreenJsAdapter extends AbstractJsAdapter {

  /**
   * Every emitted line goes here; the String-returning methods swap in a buffered writer by
   * building a second adapter.
   */
  private PrintWriter writer;
  private GeneratedPromptScreen promptScreen;
  private int outerCascadeCount = 1;
  
  public GeneratedPromptScreenJsAdapter(GeneratedPromptScreen aPromptScreen, PrintWriter aWriter) {
    this.promptScreen = aPromptScreen;
    this.writer = aWriter;
  }
  
  /**
   * Emitted script assigns these names without var, so this output must come before any prompt
   * script that uses them.
   */
  public void writeVariableDeclarations() {
    this.writer.println(
              "var genPrompt;\n" +
               "var reportParam;\n" +
               "var paramInfo;\n" +
               "var genPromptScreen;\n");
  }

  public String getVariableDeclarations() {
    WriterToStringAdapter stream = new WriterToStringAdapter(64);
    // A new adapter over an in-memory writer, so this instance's writer and counter are not
    // touched.
    new GeneratedPromptScreenJsAdapter(promptScreen, stream.getPrintWriter()).writeVariableDeclarations();
    return stream.toString();
  }

  public String toJsGeneratedPromptScreenString() {
    WriterToStringAdapter stream = new WriterToStringAdapter(1024);
    // The new adapter starts its counter at 1, so repeated calls return the same numbering.
    new GeneratedPromptScreenJsAdapter(promptScreen, stream.getPrintWriter()).toJsGeneratedPromptScreen();
    return stream.toString();
  }

  public void toJsGeneratedPromptScreen() {
    this.writer.println("genPromptScreen = new GeneratedPromptScreen(null, " + promptScreen.getNumColumns() + ");");
    this.writer.println("genPromptScreen.isUseNumColumns = " + promptScreen.isUseNumColumns() + ";");
    // The title goes into a double-quoted JS literal; escapeJavaScript escapes the quotes and
    // control characters inside it.
    this.writer.println("genPromptScreen.setTitle(\"" + StringEscapeUtils.escapeJavaScript(promptScreen.getTitle()) + "\");");
    // Items are written in collection order, which becomes the order they are added to
    // genPromptScreen.
    Iterator promptItor = promptScreen.getPromptPageItems().iterator();
    while (promptItor.hasNext()) {
      GeneratedPromptScreenItem eachItem = (GeneratedPromptScreenItem) promptItor.next();
      toJsOutputForPageItem(eachItem);
    }
  }

  /**
   * An unknown item type throws, but the earlier lines have already gone to the writer, leaving
   * partial script.
   */
  private void toJsOutputForPageItem(GeneratedPromptScreenItem aPageItem) {
    if (aPageItem instanceof GeneratedParameterPrompt) {
      toJsOutputForPrompt((GeneratedParameterPrompt) aPageItem);
    } else if (aPageItem instanceof CascadingPromptSet) {
      toJsOutputForCascadeSet((CascadingPromptSet) aPageItem);
    } else if (aPageItem instanceof PromptGroup) {
      toJsOutputForPromptGroup((PromptGroup) aPageItem);
    } else {
      throw new RuntimeException("I don't know how to process this object : " + aPageItem);
    }
  }

  private void toJsOutputForPrompt(GeneratedParameterPrompt aPrompt) {
    toJsGeneratedPrompt(aPrompt);
    this.writer.println("genPromptScreen.addPrompt(genPrompt);");
  }

  private void toJsOutputForCascadeSet(CascadingPromptSet aCascadingPromptSet) {
    // A null container sends the cascade's statements to genPromptScreen. The first cascade gets
    // hierarchy1, and the counter moves to 2.
    toJsCascadeSet(aCascadingPromptSet, outerCascadeCount++, null);
  }

  private void toJsOutputForPromptGroup(PromptGroup aPromptGroup) {
    toJsPromptGroup(aPromptGroup, outerCascadeCount++);
    this.writer.println("genPromptScreen.addPromptGroup(promptGroup" + jsIdentifierPart(aPromptGroup.getName()) + ");");
  }

  public void toJsPromptGroup(PromptGroup aPromptGroup, int aCascadeCount) {
    List prompts = aPromptGroup.getPrompts();
    // Each character that is not allowed is replaced, so a group named "Sales Region" becomes
    // promptGroupSales_Region.
    String namedPromptGroup = "promptGroup" + jsIdentifierPart(aPromptGroup.getName());
    // The name and title are placed in single-quoted literals, which escapeJavaScript also covers
    // by escaping single quotes.
    this.writer.println("var " + namedPromptGroup + " = new PromptGroup('" + StringEscapeUtils.escapeJavaScript(aPromptGroup.getName()) + "', '" + StringEscapeUtils.escapeJavaScript(aPromptGroup.getTitle()) + "', " + aPromptGroup.isExpanded() + ");");
    Iterator promptIterator = prompts.iterator();
    while (promptIterator.hasNext()) {
      GeneratedPromptScreenItem prompt = (GeneratedPromptScreenItem) promptIterator.next();
      // Only plain prompts and cascade sets are written inside a group. Any other item type in the
      // list produces no output.
      if (prompt instanceof GeneratedParameterPrompt) {
        toJsGeneratedPrompt((GeneratedParameterPrompt) prompt);
        this.writer.println(namedPromptGroup + ".addPrompt(genPrompt);");
      } else if (prompt instanceof CascadingPromptSet) {
        // Nested cascades take consecutive numbers from aCascadeCount and attach to the group
        // variable instead of genPromptScreen.
        toJsCascadeSet((CascadingPromptSet) prompt, aCascadeCount++, namedPromptGroup);
      }
    }
    outerCascadeCount = Math.max(outerCascadeCount, aCascadeCount);
  }

  /**
   * Chooses the JS prompt class by priority. A set level or a SHOW_DISTINCT_VALUES hint gives a
   * distinct-values list. Otherwise a multi-value parameter gives search-and-select or multiple
   * raw values, an xsdDateTime or xsdDate type gives a date picker, and anything else gives a
   * single raw value.
   */
  public void toJsGeneratedPrompt(GeneratedParameterPrompt aGeneratedParameterPrompt) {
    ParameterInfo paramInfo = aGeneratedParameterPrompt.getParamInfo();
    // This runs first because every constructor emitted below reads the JS paramInfo variable.
    toJsParameterInfo(paramInfo);
    QueryItemMetaData qimd = aGeneratedParameterPrompt.getQueryItemMetaData();
    PickParamValueHintEnum pickValueHint = (qimd != null) ? qimd.getPickValueParamHint() : null;
    if (aGeneratedParameterPrompt.getLevel() != null) {
      IReportParameter allowedValuesParam = aGeneratedParameterPrompt.getAllowedValues();
      ReportExecutionInputsJsAdapter.toJsReportParameter(allowedValuesParam, this.writer);
      // With no allowed values, the prompt gets an empty array instead of reportParam.values.
      this.writer.println("genPrompt = new ChooseFromDistinctValuesPrompt(paramInfo, " + (allowedValuesParam != null ? "reportParam.values" : "[]") + ");");
      this.writer.println("genPrompt.uiHint = '" + StringEscapeUtils.escapeJavaScript(paramInfo.getUiHint()) + "';");
    } else if (PickParamValueHintEnum.SHOW_DISTINCT_VALUES.equals(pickValueHint)) {
      IReportParameter allowedValuesParam = aGeneratedParameterPrompt.getAllowedValues();
      ReportExecutionInputsJsAdapter.toJsReportParameter(allowedValuesParam, this.writer);
      this.writer.println("genPrompt = new ChooseFromDistinctValuesPrompt(paramInfo, " + (allowedValuesParam != null ? "reportParam.values" : "[]") + ");");
      this.writer.println("genPrompt.uiHint = '" + StringEscapeUtils.escapeJavaScript(paramInfo.getUiHint()) + "';");
    } else if (paramInfo.isMultiValue()) {
      if (paramInfo.isSearchAndSelect()) {
        this.writer.println("genPrompt = new SearchAndSelectPrompt (paramInfo);");
      } else {
        this.writer.println("genPrompt = new ProvideMultipleRawValuesPrompt (paramInfo);");
      }
    } else if ("xsdDateTime".equals(paramInfo.getDataType())|| "xsdDate".equals(paramInfo.getDataType())) {
        this.writer.println("genPrompt = new SelectSingleDatePrompt (paramInfo);");
        this.writer.println("genPrompt.uiHint = '" + StringEscapeUtils.escapeJavaScript(paramInfo.getUiHint()) + "';");
    }
    else {
      this.writer.println("genPrompt = new ProvideSingleRawValuePrompt (paramInfo);");
    }
    ReportExecutionInputsJsAdapter.toJsReportParameter(aGeneratedParameterPrompt.getDefaultValues(), this.writer);
    this.writer.println("genPrompt.defaultValues = reportParam;");
    this.writer.println("genPrompt.useDefaultsIfNoValuesEntered = " + aGeneratedParameterPrompt.isUseDefaultsIfNoValuesEntered() + ";");
    this.writer.println("genPrompt.discardDefaultsIfValuesEntered = " + aGeneratedParameterPrompt.isDiscardDefaultsIfValuesEntered() + ";");
  }

  /**
   * Declares a root hierarchy object and writes the item tree under it. It then writes the chain
   * of list boxes from the top parameter down and queues the registration of the top list. It
   * returns the root variable name, for example hierarchy3.
   */
  public String toJsCascadeSet(CascadingPromptSet aCascadePromptSet, int aCascadeCount, String aContainer) {
    String container = (aContainer != null) ? aContainer : "genPromptScreen";
    String hierarchObjectName = "hierarchy" + aCascadeCount;
    // The root has id 0 and an empty label; the real items become its children.
    this.writer.println("var " + hierarchObjectName + " = new GenericHierarchicalObject(0, \"\");");
    Collection children = aCascadePromptSet.getChildren();
    toJsCascadeItems(hierarchObjectName, children, aCascadeCount);
    CascadingParameterInfo topParamInfo = aCascadePromptSet.getParamInfo();
    toJsCascadeLists(hierarchObjectName + ".children", null, topParamInfo, aCascadeCount, container);
    this.writer.println(container + ".listInitCode += \"" + container + ".addCascadingList( " + container + ".list" + jsIdentifierPart(topParamInfo.getParameterInfo().getName()) + ");\"; ");
    return hierarchObjectName;
  }

  /**
   * Walks depth-first. Each non-empty child collection takes one number and uses it for one temp
   * variable shared by its siblings. For example, under hierarchy1 with count 1, children use
   * hierarchy1_1; a grandchild level gets hierarchy1_1_2 and returns 3. The next sibling's subtree
   * then uses hierarchy1_1_3.
   */
  private int toJsCascadeItems(String aParentText, Collection aChildCollection, int aCascadeCount) {
    int cascadeCount = aCascadeCount;
    if (aChildCollection.size() > 0) {
      String tempObjectName = aParentText + "_" + (cascadeCount++);
      // Reusing one variable for each sibling works because addChild has already received the
      // object reference before the variable is reassigned.
      this.writer.println("var " + tempObjectName + ";");
      Iterator childIterator = aChildCollection.iterator();
      while (childIterator.hasNext()) {
        GenericHierarchicalPromptObject eachObject = (GenericHierarchicalPromptObject) childIterator.next();
        this.writer.println(tempObjectName + "= new GenericHierarchicalObject(\"" + esc(eachObject.getId()) + "\", \"" + esc(eachObject.getLabel()) + "\");");
        this.writer.println(aParentText + ".addChild(" + tempObjectName + ");");
        // The returned count carries forward, so later subtrees never reuse a name from an earlier
        // one.
        cascadeCount = toJsCascadeItems(tempObjectName, eachObject.getChildren(), cascadeCount);
      }
    }
    return cascadeCount;
  }

  /**
   * Recurses down the child parameter chain. Each level queues its list box and settings in
   * listInitCode and links the parent list to it. It also writes and adds a distinct-values prompt
   * that starts with no values.
   */
  private void toJsCascadeLists(String aParentText, String parentListName, CascadingParameterInfo aParameterInfo, int aCascadeCount, String aContainer) {
    String listName = "list" + jsIdentifierPart(aParameterInfo.getParameterInfo().getName());
    String code = aContainer + "." + listName + " = " + "new HierarchicalJsListBox(" + "\"" + StringEscapeUtils.escapeJavaScript(aParameterInfo.getParameterInfo().getName()) +"\", " + "\"dgp_" + StringEscapeUtils.escapeJavaScript(aParameterInfo.getParameterInfo().getName().replace(' ', '_')) + "\", " + aParentText + ", new SimpleFieldExtractor(\"id\", \"label\"));";
    this.writer.println(aContainer + ".listInitCode += '" + StringEscapeUtils.escapeJavaScript(code) + " '; ");
    code = aContainer + "." + listName + ".cascadeOperator = \"" + aParameterInfo.getCascadeOperator().getName() + "\";";
    this.writer.println(aContainer + ".listInitCode += '" + code + " '; ");
    code = aContainer + "." + listName + ".cascadeOnDisplayValue = " + aParameterInfo.isCascadeOnDisplayValue() + ";";
    this.writer.println(aContainer + ".listInitCode += '" + code + " '; ");
    toJsParameterInfo(aParameterInfo.getParameterInfo());
    // Only lists below the top one get linked as childListBox of their parent.
    if (parentListName != null) {
      this.writer.println(aContainer + ".listInitCode += '" + aContainer + "." + parentListName + ".childListBox = " + aContainer + "." + listName + "; '; ");
    }
    this.writer.println("genPrompt = new ChooseFromDistinctValuesPrompt(paramInfo, []);");
    ReportExecutionInputsJsAdapter.toJsReportParameter(aParameterInfo.getDefaultValues(), this.writer);
    this.writer.println("genPrompt.defaultValues = reportParam;");
    this.writer.println("genPrompt.useDefaultsIfNoValuesEntered = " + aParameterInfo.isUseDefaultsIfNoValuesEntered() + ";");
    this.writer.println("genPrompt.discardDefaultsIfValuesEntered = " + aParameterInfo.isDiscardDefaultsIfValuesEntered() + ";");
    this.writer.println(aContainer + ".addPrompt(genPrompt);");
    if (aParameterInfo.getChildParameter() != null) {
      // Only lists that have a child get this callback. The callback is a string of script that
      // passes a selection change down to the container.
      this.writer.println("genPrompt.onchangeCallBack = \"" + aContainer + "." + listName + ".propagateSelectionChanges(" + aContainer + ");\";");
      // aCascadeCount is passed on unchanged, because list names come from parameter names, not
      // from the counter.
      toJsCascadeLists("new Object()", listName, aParameterInfo.getChildParameter(), aCascadeCount, aContainer);
    }
  }

  /**
   * Each string goes through jsString, so null captions, names, types or filter items become JS
   * null rather than 'null'.
   */
  public void toJsParameterInfo(ParameterInfo aParamInfo) {
    this.writer.println("paramInfo = new ParameterInfo(" + jsString(aParamInfo.getCaption()) + ", " + jsString(aParamInfo.getName()) + ", " + jsString(aParamInfo.getDataType()) + ", " + jsString(aParamInfo.getModelFilterItem()) + "," + aParamInfo.isOptional() + "," + aParamInfo.isMultiValue() + "," + aParamInfo.isBoundedRange() + "," + aParamInfo.isUnboundedRange() + ");");
    this.writer.println("paramInfo.isBreakAfter = " + aParamInfo.isBreakAfter() + ";");
    this.writer.println("paramInfo.isSubmitCommaSeparatedList = " + aParamInfo.isSubmitCommaSeparatedList() + ";");
  }

  protected String jsString(String aValue) {
    // O'Brien becomes 'O\'Brien', and null becomes the bare word null.
    return ((aValue != null) ? "'" + StringEscapeUtils.escapeJavaScript(aValue) + "'": "null");
  }

  /**
   * Keeps letters, digits, _ and $ and replaces every other character with _, so the length stays
   * the same. A null name throws NullPointerException.
   */
  private static String jsIdentifierPart(String aName) {
    StringBuilder result = new StringBuilder(aName.length());
    for (int i = 0; i < aName.length(); i++) {
      char c = aName.charAt(i);
      result.append((Character.isLetterOrDigit(c) || c == '_' || c == '$') ? c : '_');
    }
    return result.toString();
  }

}
