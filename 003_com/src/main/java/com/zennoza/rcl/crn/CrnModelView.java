/*
 * Wraps a Cognos model view so it can be read, created and saved in the content store. It can be
 * built from a raw IModelView, from a content-store path, or from a parent CrnModel plus a view
 * name. The path-based constructors all reach the ContentStorePath constructor, which checks that
 * the path names a model view. loadFromCrn fetches an existing view through the facade, and
 * saveToContentStore stores the parent model before the view itself.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IModelView;

import org.apache.commons.lang.Validate;

public class CrnModelView extends AbstractCrnObject {

    public CrnModelView(IModelView aModelView, CrnFacade aCrnFacade) {
        super(aModelView, aCrnFacade);
    }

    public CrnModelView(ContentStorePath aPath, CrnFacade aCrnFacade) {
        super(aPath, aCrnFacade.getCognosSession().getFactory().newModelView(), aCrnFacade, true);

        // This check runs after the super call, so a path that is not a model view throws
        // IllegalArgumentException only after the base object is built.
        Validate.isTrue(aPath.isModelView(), "aPath is not a modelView");

    }

    public CrnModelView(String aPath, CrnFacade aCrnFacade) {
        this(new ContentStorePath(aPath), aCrnFacade);
    }

    public CrnModelView(CrnModel aCrnModel, CrnFacade aCrnFacade) {
        // Uses a view name of the form [].[securityViews].[X], where X is the name of the parent
        // of the model's search path.
        this(createSearchPath(aCrnModel, "[].[securityViews].[" + aCrnModel.getSearchPath().getParent().getName() +
                                         "]"), aCrnFacade);
    }

    public CrnModelView(CrnModel aCrnModel, String aName, CrnFacade aCrnFacade) {
        this(createSearchPath(aCrnModel, aName), aCrnFacade);
    }

    /**
     * Given a model and a model view name, create a Cognos search path for a CrnModelView.
     *
     * @param aCrnModel a Cognos model on which a model view is defined.
     * @param aName the name of a model view.
     * @return a Cognos search path.
     */
    private static ContentStorePath createSearchPath(CrnModel aCrnModel, String aName) {
        String modelSearchPath = aCrnModel.getSearchPath().getValue();

        // For a model path P and a name N, this yields P/modelView[@name=Q], where Q is N as
        // returned by CrnUtil.wrapWithQuotes.
        return new ContentStorePath(modelSearchPath + "/modelView[@name=" + CrnUtil.wrapWithQuotes(aName) + "]");
    }

    @Override
    public boolean equals(Object anObject) {
        if (this == anObject)
            return true;
        if (anObject == null || getClass() != anObject.getClass()) {
            return false;
        }
        // Equality and hashCode both come from the superclass, and this class adds only the
        // exact-class check, so an instance of a subclass never equals a CrnModelView.
        if (!super.equals(anObject))
            return false;

        final CrnModelView that = (CrnModelView)anObject;

        return true;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public static CrnModelView loadFromCrn(String aContentStorePath, CrnFacade aCrnFacade) {
        return loadFromCrn(aContentStorePath, aCrnFacade,
                           CrnProperties.getDefaultNameAndSearchPaths(aCrnFacade.getCognosSession()));
    }

    public static CrnModelView loadFromCrn(String aContentStorePath, CrnFacade aCrnFacade, CrnProperties aProps) {

        final IBaseClass baseClass = aCrnFacade.queryForSingleObject(aContentStorePath, aProps.getProps());

        // Throws ClassCastException if the object found is not a model view
        final IModelView rawModelView = (IModelView)baseClass;

        // If the query returns null, this method returns null rather than throwing.
        return rawModelView != null ? new CrnModelView(rawModelView, aCrnFacade) : null;
    }

    public static CrnModelView createTransientInstance(String aSimpleName, CrnFacade aCrnFacade) {
        // Builds the view from a fresh factory object with no search path, so only the simple name
        // is set.
        final CrnModelView crnModel = new CrnModelView(aCrnFacade.getCognosSession().getFactory().newModelView(), aCrnFacade);
        crnModel.setName(aSimpleName);
        return crnModel;
    }

    @Override
    public CrnObjectClassEnum getObjectClassEnum() {
        return CrnObjectClassEnum.modelView;
    }

    @Override
    public CrnProperties getAllProperties() {
        return getAllProperties(getCognosSession());
    }

    public IModelView getRawModelView() {
        return (IModelView)getRawCrnBaseObject();
    }

    @Override
    public void saveToContentStore() {
        //model needs to be created first
        final CrnModel crnModel = new CrnModel(getSearchPath().getParent(), getCrnFacade());
        // The parent model is built from the parent of this view's search path and is saved only
        // when exists() reports false, so a model that already exists is not saved again.
        if (!crnModel.exists()) {
            crnModel.saveToContentStore();
        }
        super.saveToContentStore();
    }
}
