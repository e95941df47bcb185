/*
 * Holds model XML that is read once from an IModelSource when the object is built, and turns it
 * into a package's model XML through XSLTModelTransformer. publish transforms and validates the
 * XML, saves it to the content store with a replace action, then adds a model view. Each transform
 * or validate call starts a new transformer on the same stored XML.
 */
package com.zennoza.rcl.model;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnModel;
import com.zennoza.rcl.crn.CrnPackage;
import com.zennoza.rcl.crn.ModelTransformation;
import com.zennoza.rcl.crn.XSLTModelTransformer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FrameworkModel
{
	private IModelSource modelSource;

	private CrnFacade facade;

	private static final Log log = LogFactory.getLog(FrameworkModel.class);
	
	private String modelXml;
	

	public FrameworkModel(IModelSource aModelSource, CrnFacade aFacade)
	{
		this.facade = aFacade;
		this.modelSource = aModelSource;
		
		// Read once here, so later changes to the source are not seen.
		modelXml = modelSource.load();
	}

	public String transform(CrnPackage aPackage, boolean aValidate)
	{

		ModelTransformation transformer = new XSLTModelTransformer(modelXml, aPackage.getCognosSession());
		transformer.setPackage(aPackage.getName());
		transformer.transform();
		
		if (aValidate) transformer.validate();
		
		return transformer.getModel();
	}
	
	public void validate(CrnPackage aPackage)
	{
		ModelTransformation transformer = new XSLTModelTransformer(modelXml, aPackage.getCognosSession());
		transformer.setPackage(aPackage.getName());
		transformer.validate();
	}

	public void publish(CrnPackage aPackage)
	{
		// For a package named Sales the path is
		// /content/package[@name="Sales"]/model[@name='model'].
		String searchPath = "/content/package[@name=\"" + aPackage.getName() + "\"]/model[@name='model']";

		// create MDModel placeholder
		CrnModel csModel = new CrnModel(searchPath,facade);

		// transform and validate
		String packageXml = transform(aPackage, true);

		// publish/update into ContentStore
		csModel.setModel(packageXml);
		csModel.saveToContentStore(facade.getCognosSession().getFactory().updateActionEnum().Replace());

		// update the model to update any relationships
		csModel.addModelView();
	}

	public static FrameworkModel importDataSource()
	{
		return null;
	}

	@Override
	public String toString()
	{
		return modelXml;
	}
}
