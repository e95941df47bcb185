/*
 * Builds a chart legend as a report table. Each distinct item name appears as a small colored
 * square followed by a bold label, with itemWidth items per row. Colors come from a built-in list,
 * or from a chart palette through setPalette, and repeat from the start once used up.
 */
package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.crn.reportspec.style.CrnStyle;
import com.zennoza.rcl.crn.reportspec.style.DefaultStyle;
import com.zennoza.rcl.crn.reportspec.table.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class LegendReplacement
{
    private ArrayList<String> items = new ArrayList<>();
    private String[] colors = new String[] { "#333399", "#cc9933", "#993333", "#cccc00",
            "#336633", "#6699cc", "#ff0033", "#ff6633", "#cc0099", "#66cc00", "#0033ff",
            "#6666ff", "#9900ff", "#339966", "#ffcc00", "#6633cc", "#999999" };
    /**
     * Number of items per legend row; each item takes a swatch cell and a label cell.
     */
    private int itemWidth=4;
    
    public LegendReplacement() {
        super();
    }
    
    /**
     * Keeps first-insertion order and ignores duplicates, so each name appears once and gets one
     * color.
     */
    public void addItem(String aItemName) {
        if (!items.contains(aItemName))
            items.add(aItemName);
    }

    public void setItemWidth(int aWidth) {itemWidth=aWidth;}
    
    public Element toXMLElement() {
        // An empty legend yields null rather than an empty table.
        if (items.size()==0)
            return null;
        
        int colorIndex=0;
        
        
        Table table = new Table();
        
        CrnStyle tableStyle = new CrnStyle(new CssStyle("border-collapse:collapse"),null);
        tableStyle.addDefaultStyle(new DefaultStyle().setRefStyle("tb"));
        table.applyStyle(tableStyle);
        
        Element blockElement, blockStyleElement,blockContentsElement,cssElement,
            dsElement,textElement,spElement;
        
        Iterator<String> itemIterator=items.iterator();

        
        while (itemIterator.hasNext()) {
            int count=0;
            table.addRow();
            // Example with itemWidth 4 and six items: the first row holds four items with three
            // spacer cells between them. The second row holds two items, each followed by a
            // spacer, because count stays below 4.
            while (count<itemWidth && itemIterator.hasNext()) {
                
                blockElement = new DefaultElement("block");
                blockContentsElement = new DefaultElement("contents");
                blockElement.add(blockContentsElement);
                
                
                blockStyleElement = new DefaultElement("style");
                blockElement.add(blockStyleElement);

                cssElement = new DefaultElement("CSS");
                cssElement=cssElement.addAttribute("value", "width:10px;height:10px;background-color:" + colors[colorIndex++] + ";font-size:8pt;border:1pt solid black");
                blockStyleElement.add(cssElement);
                        
                table.addCell(blockElement, "padding:2px;text-align:center");
                                
                // Wraps to the first color after the last one, so with the default list of 17 the
                // 18th item reuses the first color.
                if (colorIndex>=colors.length)
                    colorIndex=0;
                
                textElement = new DefaultElement("textItem");

                dsElement = new DefaultElement("dataSource");
                textElement.add(dsElement);
                spElement = new DefaultElement("staticValue");
                dsElement.add(spElement);
                spElement.setText(itemIterator.next());

                table.addCell(textElement, 
                        "text-align:left;font-family:Arial;font-size:8pt;font-weight:bold;white-space:nowrap");

                count++;
                
                // A spacer cell follows each item except the one that fills the row.
                if (count<itemWidth)
                    table.addCell("width:.5in");
            }
        }
        return table.toXMLElement();
    }

    public void setPalette(Element aChartPaletteElement) {
        // Replaces the palette with the chartColor values in document order; a missing or empty
        // list keeps the current colors.
        List<Element> colorList = aChartPaletteElement.selectNodes("descendant::chartColor");
        if (colorList==null || colorList.isEmpty())
            return;
        int colorIndex=0;
        colors=new String[colorList.size()];
        for(Element chartColor:colorList) {
            colors[colorIndex++]=chartColor.attributeValue("value");
        }
                
    }    
}
