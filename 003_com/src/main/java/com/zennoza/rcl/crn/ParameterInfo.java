/*
 * Holds a serializable, settable description of one report parameter, built either empty or from
 * an IParameter whose caption, name, type, model filter item and capability list are copied into
 * plain fields. Sample values come from a static chain of ISampleValueProvider objects shared by
 * all instances. installSampleValueProvider pushes providers to the front, and
 * resetSampleValueProviderChain empties the chain. getSampleValue walks a snapshot of the chain in
 * order and keeps the first non-null answer. DefaultSampleValueProvider, installed at class load,
 * maps the parameter's data type string to a fixed example. equals and hashCode cover every field.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IMultilingualString;
import com.zalvaza.cogfusion.IParameter;
import com.zalvaza.cogfusion.enumeration.IParameterCapabilityEnum;
import com.zalvaza.cogfusion.enumeration.factory.IParameterCapabilityEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IParameterDataTypeEnumFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple wrapper class for a CRN parameter (IParameter).
 *
 */
public class ParameterInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(ParameterInfo.class);
    
    /**
     * Matches a ParameterInfo whose name equals the given name; evaluate casts its argument, so
     * any other type throws ClassCastException, and a null paramName or null element throws
     * NullPointerException.
     */
    public static class NamePredicate implements Predicate {
    	private String paramName;
    	public NamePredicate(String aParamName) {
    		this.paramName = aParamName;
    	}
		public boolean evaluate(Object anObject) {
			ParameterInfo paramInfo = (ParameterInfo)anObject;
			return paramName.equals(paramInfo.getName());
		}
    }
    
    /**
     * A provider returns null to mean it has no value for this parameter, which makes
     * getSampleValue ask the next provider in the chain.
     */
    public static interface ISampleValueProvider {
        public String getSampleValue(ParameterInfo aParameterInfo, AbstractCrnAuthoredReport aReport);
    }
    
    /**
     * Ordered provider chain shared across all instances; index 0 is asked first, and every read
     * or write synchronizes on the list itself.
     */
    private static final List sampleValueProviders = new LinkedList();
    static {
        // Installing the default at class load means a lookup has a fallback before any caller
        // installs its own provider.
        installSampleValueProvider(new DefaultSampleValueProvider());
    }

    /**
     * Inserting at index 0 gives the most recently installed provider precedence over earlier
     * ones, with the default ending up last. Duplicates are found through contains, so through
     * equals; DefaultSampleValueProvider does not override equals, so a fresh instance of it is
     * not treated as already installed.
     */
    public static void installSampleValueProvider(ISampleValueProvider aProvider) {
        synchronized (sampleValueProviders) {
            if (sampleValueProviders.contains(aProvider)) {
                log.info("ignoring installSampleValueProvider call, as provider is already installed [" + aProvider + "]");
            } else {
                sampleValueProviders.add(0, aProvider);
            }
        }
    }

    /**
     * With false, the chain is left empty and every getSampleValue call returns null with a
     * warning until a provider is installed; with true, a new default becomes the only provider.
     */
    public static void resetSampleValueProviderChain(boolean aAddBackDefaultProvider) {
        log.info("resetting sample value provider chain...");
        synchronized (sampleValueProviders) {
            sampleValueProviders.clear();
            if (aAddBackDefaultProvider) {
                sampleValueProviders.add(new DefaultSampleValueProvider());
            }
        }
    }
    
    static class DefaultSampleValueProvider implements ISampleValueProvider {
        /**
         * Builds the type-to-example map on each call: first the session's enum values as keys,
         * then lowercase copies of those keys, then plain type names. A type reported in the
         * enum's exact spelling, or in its lowercase form, therefore finds the same example.
         */
        private static Map getExampleValuesByType (ICognosSession aCognosSession) {
            Map examples = new HashMap();
            IParameterDataTypeEnumFactory parameterDataTypeEnum = aCognosSession.getFactory().parameterDataTypeEnum();
            examples.put(parameterDataTypeEnum.XsdByte().getValue(), "1");
            examples.put(parameterDataTypeEnum.XsdDate().getValue(), "1972-10-22");
            examples.put(parameterDataTypeEnum.XsdDateTime().getValue(), "1972-10-22 00:00:00");
            examples.put(parameterDataTypeEnum.XsdDecimal().getValue(), "1");
            examples.put(parameterDataTypeEnum.XsdDouble().getValue(), "1.0");
            examples.put(parameterDataTypeEnum.XsdDuration().getValue(), "00:00:00");
            examples.put(parameterDataTypeEnum.XsdFloat().getValue(), "1.0");
            examples.put(parameterDataTypeEnum.XsdInt().getValue(), "1");
            examples.put(parameterDataTypeEnum.XsdLong().getValue(), "1");
            examples.put(parameterDataTypeEnum.XsdShort().getValue(), "1");
            examples.put(parameterDataTypeEnum.XsdString().getValue(), "1");
            examples.put(parameterDataTypeEnum.XsdTime().getValue(), "00:00:00");
            examples.put(parameterDataTypeEnum.XsdUnsignedByte().getValue(), "1");
            examples.put(parameterDataTypeEnum.XsdUnsignedInt().getValue(), "1");
            examples.put(parameterDataTypeEnum.XsdUnsignedLong().getValue(), "1");
            examples.put(parameterDataTypeEnum.XsdUnsignedShort().getValue(), "1");

            // Iterates over a copy of the key set because putting into the map while iterating its
            // live key set would risk a ConcurrentModificationException; a key that is already
            // lowercase is simply overwritten with its own value.
            Iterator itor = new ArrayList(examples.keySet()).iterator();
            while (itor.hasNext()) {
                String eachKey = (String)itor.next();
                examples.put(eachKey.toLowerCase(), examples.get(eachKey));
            }

            // Because these puts run last, they win over any earlier key with the same text, so a
            // plain name always gets the example written here.
            examples.put("boolean", "false");
            // date, datetime, time and timestamp reuse the xsd examples so both spellings of a
            // type stay in step.
            examples.put("date",   examples.get(parameterDataTypeEnum.XsdDate().getValue()));
            examples.put("datetime", examples.get(parameterDataTypeEnum.XsdDateTime().getValue()));
            examples.put("decimal", "1.0");
            examples.put("double", "1.0");
            examples.put("float", "1.0");
            examples.put("int", "1");
            examples.put("integer", "1");
            examples.put("interval", "0 0:00:00.000");
            examples.put("long", "1");
            examples.put("numeric", "1");
            examples.put("real", "1.0");
            examples.put("short", "1");
            examples.put("string", "1");
            examples.put("time", examples.get(parameterDataTypeEnum.XsdTime().getValue()));
            examples.put("timeinterval", "0 0:00:00.000");
            examples.put("timestamp", examples.get(parameterDataTypeEnum.XsdDateTime().getValue()));
            // The empty string is non-null, so for token the chain stops here and returns ""
            // instead of falling through with a warning.
            examples.put("token", "");
            return examples;
        }

        /**
         * The lookup is exact and case-sensitive on the raw dataType; a null or unlisted type gets
         * null from the map. The report's session is needed on every call because the map is
         * rebuilt each time.
         */
        public String getSampleValue(ParameterInfo aParameterInfo, AbstractCrnAuthoredReport aReport) {
            return (String)getExampleValuesByType(aReport.getCognosSession()).get(aParameterInfo.dataType);
        }
    }
    
    /**
     * Either the first caption entry of the IParameter or, when that is missing, the name.
     */
    private String caption;
    private String name; // technical name
    private String dataType;
    private String modelFilterItem;
    private boolean isMultiValue;
    private boolean isOptional; // defaults to false (required)
    private boolean isUnboundedRange;
    private boolean isBoundedRange;
    private String modelUseItem;
    private String modelDisplayItem;
    private boolean isBreakAfter;
    private String uiHint;
    private boolean isSearchAndSelect;
    private boolean isSubmitCommaSeparatedList;    
    
    public ParameterInfo () {
    	//noop
    }
    
    /**
     * Only the first caption entry is used. modelUseItem and modelDisplayItem start out null and
     * are only filled through their setters. aCrnFacade is used only while looping over a
     * non-empty capability list, so it may be null when the list is null or empty. A null
     * capability list leaves every flag false, which makes the parameter required.
     */
    public ParameterInfo(IParameter aParameter, CrnFacade aCrnFacade) {
        List crnCaption = aParameter.getCaption();
        if (crnCaption != null && crnCaption.size() > 0) {
            caption = ((IMultilingualString)crnCaption.get(0)).getValue();
        }
        name = aParameter.getName();
        if (caption == null) {
            caption = name; // if no caption, just use the name
        }
        if (aParameter.getType() != null) {
            dataType = aParameter.getType().getValue();
        }
        modelFilterItem = aParameter.getModelFilterItem();
        modelUseItem = null;
        modelDisplayItem = null;
        List capabilities = aParameter.getCapabilities();
        if (capabilities != null) {
        	// An empty capability list with no filter item and no type marks the parameter
        	// optional and single-valued. An empty list with a type set falls through to the loop,
        	// which does nothing, so that parameter stays required.
        	if (capabilities.isEmpty() && aParameter.getModelFilterItem() == null && aParameter.getType() == null) {
        		isOptional = true;
        		isMultiValue = false;        		
        	} else {
	            for(int i = 0; i < capabilities.size(); i++) {
	                IParameterCapabilityEnum eachCapability = (IParameterCapabilityEnum)capabilities.get(i);
	                // The factory is fetched again on each pass; its constants identify the
	                // capabilities by equals.
	                IParameterCapabilityEnumFactory parameterCapabilityEnum = aCrnFacade.getCognosSession().getFactory().parameterCapabilityEnum();
	                // The flags are not exclusive: a list with Multivalued and Optional sets both.
	                // Capabilities that match no branch are ignored.
	                if (parameterCapabilityEnum.Multivalued().equals(eachCapability)) {
	                	isMultiValue = true;
	                } else if (parameterCapabilityEnum.Optional().equals(eachCapability)) {
	                	isOptional = true;
	                } else if (parameterCapabilityEnum.UnboundedRange().equals(eachCapability)) {
	                	isUnboundedRange = true;
	                } else if (parameterCapabilityEnum.BoundRange().equals(eachCapability)) {
	                	isBoundedRange = true;
	                } else if ("prohibited".equals(eachCapability.getValue())) {
						isOptional = true; // optional, but shouldn't be interactable in the UI.
	                }
	            }
        	}
        }
    }
    
    public String getCaption() {
        return caption;
    }

    public void setCaption(String aCaption) {
        caption = aCaption;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String aDataType) {
        dataType = aDataType;
    }

    public boolean isMultiValue() {
        return isMultiValue;
    }

    public void setMultiValue(boolean aMultiValue) {
        isMultiValue = aMultiValue;
    }

    public boolean isOptional() {
        return isOptional;
    }

    public void setOptional(boolean aOptional) {
        isOptional = aOptional;
    }
    
    /**
     * Derived from isOptional; there is no separate field, so setOptional also changes this
     * result.
     */
    public boolean isRequired() {
        return !isOptional;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

	public boolean isBoundedRange() {
		return isBoundedRange;
	}

	public void setBoundedRange(boolean aBoundedRange) {
		this.isBoundedRange = aBoundedRange;
	}

	public boolean isUnboundedRange() {
		return isUnboundedRange;
	}

	public void setUnboundedRange(boolean aUnboundedRange) {
		this.isUnboundedRange = aUnboundedRange;
	}

	public String getModelFilterItem() {
		return modelFilterItem;
	}

	public void setModelFilterItem(String aModelFilterItem) {
		this.modelFilterItem = aModelFilterItem;
	}

	public String getModelDisplayItem() {
		return modelDisplayItem;
	}

	public void setModelDisplayItem(String aModelDisplayItem) {
		this.modelDisplayItem = aModelDisplayItem;
	}

	public String getModelUseItem() {
		return modelUseItem;
	}

	public void setModelUseItem(String aModelUseItem) {
		this.modelUseItem = aModelUseItem;
	}

	public boolean isBreakAfter() {
		return isBreakAfter;
	}

	public void setBreakAfter(boolean aBreakAfter) {
		this.isBreakAfter = aBreakAfter;
	}
    
    public boolean isSearchAndSelect() {
		return isSearchAndSelect;
	}

	public void setSearchAndSelect(boolean aSearchAndSelect) {
		this.isSearchAndSelect = aSearchAndSelect;
	}
    
    /**
     * The chain is copied under the lock, and providers run outside it on that copy, so a
     * concurrent install or reset does not affect a lookup already in progress. Example: with the
     * chain [custom, default], if custom returns null the default is asked; if custom returns "x",
     * the default is never called.
     */
    public String getSampleValue (AbstractCrnAuthoredReport aReport) { 
        String sampleValue = null;
        Iterator providerItor;            
        synchronized (sampleValueProviders) {
            providerItor = new ArrayList(sampleValueProviders).iterator();
        }
        while (providerItor.hasNext()) {
            ISampleValueProvider eachSampleValueProvider = (ISampleValueProvider)providerItor.next();
            sampleValue = eachSampleValueProvider.getSampleValue(this, aReport);
            if (sampleValue != null) {
                // if not null, see if we got it
                break;
            }
        }
        // Null is returned only when every provider answered null or the chain was empty; the
        // warning uses toString, so it shows just name and dataType.
        if (sampleValue == null) {
            log.warn("*** WARNING, no sample values configured for [" + this +"], returning [" + sampleValue + "]");
        }
        return sampleValue;
    }

	public boolean isSubmitCommaSeparatedList() {
		return isSubmitCommaSeparatedList;
	}

	public void setSubmitCommaSeparatedList(boolean aSubmitCommaSeparatedList) {
		this.isSubmitCommaSeparatedList = aSubmitCommaSeparatedList;
	}

	public String getUiHint() {
		return uiHint;
	}

	public void setUiHint(String aUiHint) {
		this.uiHint = aUiHint;
	}

	/**
	 * Compares all fourteen fields, including those only set through setters. The getClass check
	 * means a subclass instance never equals a plain ParameterInfo.
	 */
	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if ((anObject == null) || (getClass() != anObject.getClass())) {
			return false;
		}

		ParameterInfo that = (ParameterInfo) anObject;

		if (isBoundedRange != that.isBoundedRange) {
			return false;
		}
		if (isMultiValue != that.isMultiValue) {
			return false;
		}
		if (isOptional != that.isOptional) {
			return false;
		}
		if (isUnboundedRange != that.isUnboundedRange) {
			return false;
		}
		if (isBreakAfter != that.isBreakAfter) {
			return false;
		}
		if (isSearchAndSelect != that.isSearchAndSelect) {
			return false;
		}
		if (isSubmitCommaSeparatedList != that.isSubmitCommaSeparatedList) {
			return false;
		}
		if (caption != null ? !caption.equals(that.caption) : that.caption != null) {
			return false;
		}
		if (dataType != null ? !dataType.equals(that.dataType) : that.dataType != null) {
			return false;
		}
		if (modelDisplayItem != null ? !modelDisplayItem.equals(that.modelDisplayItem) : that.modelDisplayItem != null) {
			return false;
		}
		if (modelFilterItem != null ? !modelFilterItem.equals(that.modelFilterItem) : that.modelFilterItem != null) {
			return false;
		}
		if (modelUseItem != null ? !modelUseItem.equals(that.modelUseItem) : that.modelUseItem != null) {
			return false;
		}
		if (name != null ? !name.equals(that.name) : that.name != null) {
			return false;
		}
		if (uiHint != null ? !uiHint.equals(that.uiHint) : that.uiHint != null) {
			return false;
		}

		return true;
	}

	/**
	 * Combines the same fields as equals with a multiplier of 29, so equal objects hash alike;
	 * each boolean adds 1 or 0 and each null string adds 0.
	 */
	@Override
	public int hashCode() {
		int result = caption != null ? caption.hashCode() : 0;
		result = 29 * result + (name != null ? name.hashCode() : 0);
		result = 29 * result + (dataType != null ? dataType.hashCode() : 0);
		result = 29 * result + (modelFilterItem != null ? modelFilterItem.hashCode() : 0);
		result = 29 * result + (uiHint != null ? uiHint.hashCode() : 0);
		result = 29 * result + (isMultiValue ? 1 : 0);
		result = 29 * result + (isOptional ? 1 : 0);
		result = 29 * result + (isUnboundedRange ? 1 : 0);
		result = 29 * result + (isBoundedRange ? 1 : 0);
		result = 29 * result + (isBreakAfter ? 1 : 0);
		result = 29 * result + (isSearchAndSelect ? 1 : 0);
		result = 29 * result + (isSubmitCommaSeparatedList ? 1 : 0);
		result = 29 * result + (modelUseItem != null ? modelUseItem.hashCode() : 0);
		result = 29 * result + (modelDisplayItem != null ? modelDisplayItem.hashCode() : 0);
		return result;
	}
    
    /**
     * Includes only name and dataType, so two unequal instances can print the same.
     */
    public String toString () {
    	return "ParameterInfo { name = [" + name + "], dataType = [" + dataType + "]}";
    }
}
