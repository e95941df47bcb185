/*
 * Collects the items of one generated prompt screen in insertion order, along with a title, a
 * description, a column count and a flag saying whether that count is used. setPromptDisplayOrder
 * reorders the collected items by a comma-separated list of parameter names. It requires every
 * item to be a GeneratedParameterPrompt. equals compares the item list, but hashCode leaves it
 * out, so screens differing only in their items share a hash. JAXB builds instances through
 * createPromptScreen.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlType;

@XmlType(factoryMethod = "createPromptScreen")
public class GeneratedPromptScreen
    implements Serializable
{
    /**
     * Raw list that may hold any GeneratedPromptScreenItem; getPromptPageItems returns this same
     * list object, so changes made through it act on the screen directly.
     */
    private List promptPageItems;
    private String title;
    private String description;

    // columns in which parameter prompts should be positioned
    private int numColumns;
    private boolean useNumColumns;



    public GeneratedPromptScreen(String aTitle, String aDescription)
    {
        promptPageItems = new ArrayList();
        title = aTitle;
        description = aDescription;
    }

    public void addParameterPrompt(GeneratedParameterPrompt aPrompt)
    {
        promptPageItems.add(aPrompt);
    }

    public List getPromptPageItems()
    {
        return promptPageItems;
    }

    public void addPromptPageItem(GeneratedPromptScreenItem aPromptPageItem)
    {
        promptPageItems.add(aPromptPageItem);
    }


    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setTitle(String aTitle)
    {
        title = aTitle;
    }

    public void setDescription(String aDescription)
    {
        description = aDescription;
    }

    public int getNumColumns()
    {
        return numColumns;
    }

    public void setNumColumns(int aNumColumns)
    {
        numColumns = aNumColumns;
    }

    public boolean isUseNumColumns()
    {
        return useNumColumns;
    }

    public void setUseNumColumns(boolean aUseNumColumns)
    {
        useNumColumns = aUseNumColumns;
    }

    public void setPromptDisplayOrder(String aPromptNames)
    {
        // Null leaves the current order untouched.
        if (aPromptNames == null) return;

        // Names are split on commas without trimming, so " b" does not match a prompt named "b"; a
        // name listed twice keeps its last position because put overwrites.
        final String[] names = aPromptNames.split(",");
        final Map orderByParamName = new HashMap();
        for (int i = 0; i < names.length; i++)
        {
            orderByParamName.put(names[i], new Integer(i));
        }

        // named prompts come first in the given order, unnamed ones keep their place after them
        Collections.sort(promptPageItems, new Comparator()
        {
            public int compare(Object anO1, Object anO2)
            {
                // Both arguments are cast to GeneratedParameterPrompt, so any other screen item in
                // the list makes the sort fail with ClassCastException.
                Integer sort1 =
                    (Integer) orderByParamName.get(((GeneratedParameterPrompt) anO1).getParamInfo().getName());
                Integer sort2 =
                    (Integer) orderByParamName.get(((GeneratedParameterPrompt) anO2).getParamInfo().getName());
                if (sort1 != null)
                {
                    if (sort2 == null) return -1;
                    return sort1.compareTo(sort2);
                }
                else
                {
                    if (sort2 == null) return 0;
                    return 1;
                }
            }
        });
    }

    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }
        if (anObject == null || getClass() != anObject.getClass())
        {
            return false;
        }

        GeneratedPromptScreen that = (GeneratedPromptScreen) anObject;

        if (numColumns != that.numColumns)
        {
            return false;
        }
        if (useNumColumns != that.useNumColumns)
        {
            return false;
        }
        if (description != null ? !description.equals(that.description) : that.description != null)
        {
            return false;
        }
        if (promptPageItems != null ? !promptPageItems.equals(that.promptPageItems) :
            that.promptPageItems != null)
        {
            return false;
        }
        if (title != null ? !title.equals(that.title) : that.title != null)
        {
            return false;
        }

        return true;
    }

    /**
     * Omits promptPageItems, which equals does compare; equal screens still hash alike because
     * every field used here is also checked in equals.
     */
    public int hashCode()
    {
        int result;
        result = 1;
        result = 29 * result + (title != null ? title.hashCode() : 0);
        result = 29 * result + (description != null ? description.hashCode() : 0);
        result = 29 * result + numColumns;
        result = 29 * result + (useNumColumns ? 1 : 0);
        return result;
    }

    /**
     * Factory method used by JAXB to create instances.
     * @return new instance of <code>GeneratedPromptScreen</code>
     */
    public static GeneratedPromptScreen createPromptScreen()
    {
        // Title and description both start as "generated" and can be replaced through setTitle and
        // setDescription.
        return new GeneratedPromptScreen("generated", "generated");
    }
}
