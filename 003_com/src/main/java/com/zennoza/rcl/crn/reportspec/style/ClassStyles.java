package com.zennoza.rcl.crn.reportspec.style;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class ClassStyles
{
	/**
	 * Builds a new classStyles element with five classStyle children, pd_1 to pd_5. Each child has
	 * a name and a label, and one CSS child whose value is the inline CSS string from its row.
	 */
	public static Element getXmlElement()
	{
		Element classStylesElement = new DefaultElement("classStyles");

		String[][] params = new String[][] {
			{"pd_1", "Excellent", "background-color:#009933; color:#FFFFFF;"},
			{"pd_2", "Very good", "background-color:#FFFFFF; color:#009933;"},
			{"pd_3", "Average", "background-color:#FFFFFF; color:#CC9900;"},
			{"pd_4", "Below average", "background-color:#FFFFFF; color:#990000;"},
			{"pd_5", "Poor", "background-color:#990000; color:#FFFFFF;"}
		};

		// The bound 5 is fixed, so a row added to params without raising it is never written.
		for (int i = 0; i < 5; i++)
		{
			Element classStyle = classStylesElement.addElement("classStyle");
			classStyle.addAttribute("name", params[i][0]);
			classStyle.addAttribute("label", params[i][1]);
			Element css = classStyle.addElement("CSS");
			css.addAttribute("value", params[i][2]);
		}
		/*
		<classStyles>
			<classStyle name="pd_1" label="Excellent">
				<CSS value= "background-color:#009933; color:#FFFFFF;" />
			</classStyle>
			<classStyle name="pd_2" label="Very good">
				<CSS value="background-color:#FFFFFF; color:#009933;" />
			</classStyle>
			<classStyle name="pd_3" label="Average">
				<CSS value="background-color:#FFFFFF; color:#CC9900;" />
			</classStyle>
			<classStyle name="pd_4" label="Below average">
				<CSS value="background-color:#FFFFFF; color:#990000;" />
			</classStyle>
			<classStyle name="pd_5" label="Poor">
				<CSS value="background-color:#990000; color:#FFFFFF;" />
			</classStyle>
		</classStyles>
		*/
		return classStylesElement;
	}
}
