/*
 * Builds detached dom4j fragments shaped contents/textItem/dataSource/<source element>, taking the
 * source element name from the matching TextSourceEnum crn value. createTextSource dispatches on
 * the enum to one of four builders. Static text and report expressions go into element text, while
 * the data item value and label builders put the reference into a refDataItem attribute.
 */
package com.zennoza.rcl.crn;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TextSourceFactory
{
  /**
   * Each constant is tested with equals, so a null enum falls through every branch and reaches the
   * exception. The message then says null instead of calling getName.
   */
  public static Element createTextSource(TextSourceEnum aTextSourceEnum, String aTextSourceValue)
  {
    if (TextSourceEnum.TEXT.equals(aTextSourceEnum))
      return createTextItem(aTextSourceValue);
    if (TextSourceEnum.DATA_ITEM_LABEL.equals(aTextSourceEnum))
      return createDataItemLabel(aTextSourceValue);
    if (TextSourceEnum.DATA_ITEM_VALUE.equals(aTextSourceEnum))
      return createDataItemValueElement(aTextSourceValue);
    if (TextSourceEnum.REPORT_EXPRESSION.equals(aTextSourceEnum)) {
      return createReportExpression(aTextSourceValue);
    }
    throw new RuntimeException("not yet implemented for " + (aTextSourceEnum != null ? "[" + aTextSourceEnum.getName() + "]" : "null"));
  }
  
  /**
   * Example: "Total" yields
   * <contents><textItem><dataSource><staticValue>Total</staticValue></dataSource></textItem></contents>.
   * The returned root is the contents element, not a document.
   */
  public static Element createTextItem(String aTextValue)
  {
    Element contentsElement = DocumentHelper.createElement("contents");
    Element textItem = contentsElement.addElement("textItem");
    Element dataSource = textItem.addElement("dataSource");
    Element textElement = dataSource.addElement(TextSourceEnum.TEXT.getCrnValue());
    textElement.setText(aTextValue);
    return contentsElement;
  }
  
  /**
   * The referenced data item name becomes the refDataItem attribute of a dataItemValue element,
   * and that element gets no text.
   */
  public static Element createDataItemValueElement(String aRefDataItem)
  {
    Element contentsElement = DocumentHelper.createElement("contents");
    Element textItem = contentsElement.addElement("textItem");
    Element dataSource = textItem.addElement("dataSource");
    Element dataItem = dataSource.addElement(TextSourceEnum.DATA_ITEM_VALUE.getCrnValue());
    dataItem.addAttribute("refDataItem", aRefDataItem);
    return contentsElement;
  }
  
  public static Element createDataItemLabel(String aRefDataItem)
  {
    Element contentsElement = DocumentHelper.createElement("contents");
    Element textItem = contentsElement.addElement("textItem");
    Element dataSource = textItem.addElement("dataSource");
    Element dataItem = dataSource.addElement(TextSourceEnum.DATA_ITEM_LABEL.getCrnValue());
    dataItem.addAttribute("refDataItem", aRefDataItem);
    return contentsElement;
  }
  
  /**
   * Like createTextItem and unlike the two data item builders, this stores its value as element
   * text rather than in an attribute.
   */
  public static Element createReportExpression(String aReportExpression)
  {
    Element contentsElement = DocumentHelper.createElement("contents");
    Element textItem = contentsElement.addElement("textItem");
    Element dataSource = textItem.addElement("dataSource");
    Element dataItem = dataSource.addElement(TextSourceEnum.REPORT_EXPRESSION.getCrnValue());
    dataItem.addText(aReportExpression);
    return contentsElement;
  }
}
