// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: creates the client objects and the enumeration factories
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.asynch.IAsynchDetailReportValidation;
import com.zalvaza.cogfusion.content.IAccount;
import com.zalvaza.cogfusion.content.IAnalysis;
import com.zalvaza.cogfusion.content.IArchiveLocation;
import com.zalvaza.cogfusion.content.IDataSource;
import com.zalvaza.cogfusion.content.IDataSourceConnection;
import com.zalvaza.cogfusion.content.IDataSourceSignon;
import com.zalvaza.cogfusion.content.IFolder;
import com.zalvaza.cogfusion.content.IGraphic;
import com.zalvaza.cogfusion.content.IGroup;
import com.zalvaza.cogfusion.content.IModel;
import com.zalvaza.cogfusion.content.IModelView;
import com.zalvaza.cogfusion.content.IOutput;
import com.zalvaza.cogfusion.content.IPackage;
import com.zalvaza.cogfusion.content.IPowerPlayReport;
import com.zalvaza.cogfusion.content.IQuery;
import com.zalvaza.cogfusion.content.IReport;
import com.zalvaza.cogfusion.content.IReportVersion;
import com.zalvaza.cogfusion.content.IReportView;
import com.zalvaza.cogfusion.content.IRole;
import com.zalvaza.cogfusion.content.ISchedule;
import com.zalvaza.cogfusion.content.IURL;
import com.zalvaza.cogfusion.enumeration.factory.IAccessEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IArchiveConflictResolutionEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IArchiveOptionEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IAsynchDetailReportStatusEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IAsynchOptionEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IAsynchReplyStatusEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IClassEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IConfigurationDataEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IDataEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IEncodingEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IFormatEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IOrderEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IOutputEncapsulationEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IParameterCapabilityEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IParameterDataTypeEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IReportSaveAsEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IReportServiceQueryOptionEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IRunOptionEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.ISpecificationFormatEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IUiComponentEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IUpdateActionEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IValidateOptionEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IValidateSeverityEnumFactory;
import com.zalvaza.cogfusion.impl.FusionBean;
import com.zalvaza.cogfusion.impl.enumeration.factory.PropEnumFactoryImpl_8_4;
import com.zalvaza.cogfusion.option.IArchiveOptionConflictResolution;
import com.zalvaza.cogfusion.option.IArchiveOptionSearchPathSingleObject;
import com.zalvaza.cogfusion.option.IArchiveOptionString;
import com.zalvaza.cogfusion.option.IAsynchOptionBoolean;
import com.zalvaza.cogfusion.option.IAsynchOptionInt;
import com.zalvaza.cogfusion.option.IReportServiceQueryOptionBoolean;
import com.zalvaza.cogfusion.option.IReportServiceQueryOptionSpecificationFormat;
import com.zalvaza.cogfusion.option.IRunOptionAnyURI;
import com.zalvaza.cogfusion.option.IRunOptionBoolean;
import com.zalvaza.cogfusion.option.IRunOptionData;
import com.zalvaza.cogfusion.option.IRunOptionInt;
import com.zalvaza.cogfusion.option.IRunOptionLanguageArray;
import com.zalvaza.cogfusion.option.IRunOptionOutputEncapsulation;
import com.zalvaza.cogfusion.option.IRunOptionSaveAs;
import com.zalvaza.cogfusion.option.IRunOptionString;
import com.zalvaza.cogfusion.option.IRunOptionStringArray;
import com.zalvaza.cogfusion.option.IValidateOptionBoolean;
import com.zalvaza.cogfusion.option.IValidateOptionValidateSeverity;

/**
 * Every member is a default method, so an implementing class needs no overrides. Each call builds
 * a fresh object: the enumeration factories are new anonymous instances with empty bodies, so they
 * rely only on the interfaces' own defaults. The exception is propEnum, which always returns
 * PropEnumFactoryImpl_8_4 and takes no session version into account. Each new... method hands its
 * interface's class to FusionBean.create and returns the object it gets back.
 */
public interface ICognosFactory {
	default IPropEnumFactory propEnum() { return new PropEnumFactoryImpl_8_4(); }
	default IAccessEnumFactory accessEnum() { return new IAccessEnumFactory() {}; }
	default IArchiveConflictResolutionEnumFactory archiveConflictResolutionEnum() { return new IArchiveConflictResolutionEnumFactory() {}; }
	default IArchiveOptionEnumFactory archiveOptionEnum() { return new IArchiveOptionEnumFactory() {}; }
	default IAsynchDetailReportStatusEnumFactory asynchDetailReportStatusEnum() { return new IAsynchDetailReportStatusEnumFactory() {}; }
	default IAsynchOptionEnumFactory asynchOptionEnum() { return new IAsynchOptionEnumFactory() {}; }
	default IAsynchReplyStatusEnumFactory asynchReplyStatusEnum() { return new IAsynchReplyStatusEnumFactory() {}; }
	default IClassEnumFactory classEnum() { return new IClassEnumFactory() {}; }
	default IConfigurationDataEnumFactory configurationDataEnum() { return new IConfigurationDataEnumFactory() {}; }
	default IDataEnumFactory dataEnum() { return new IDataEnumFactory() {}; }
	default IEncodingEnumFactory encodingEnum() { return new IEncodingEnumFactory() {}; }
	default IFormatEnumFactory formatEnum() { return new IFormatEnumFactory() {}; }
	default IOrderEnumFactory orderEnum() { return new IOrderEnumFactory() {}; }
	default IOutputEncapsulationEnumFactory outputEncapsulationEnum() { return new IOutputEncapsulationEnumFactory() {}; }
	default IParameterCapabilityEnumFactory parameterCapabilityEnum() { return new IParameterCapabilityEnumFactory() {}; }
	default IParameterDataTypeEnumFactory parameterDataTypeEnum() { return new IParameterDataTypeEnumFactory() {}; }
	default IRunOptionEnumFactory runOptionEnum() { return new IRunOptionEnumFactory() {}; }
	default IReportSaveAsEnumFactory reportSaveAsEnum() { return new IReportSaveAsEnumFactory() {}; }
	default IReportServiceQueryOptionEnumFactory reportServiceQueryOptionEnum() { return new IReportServiceQueryOptionEnumFactory() {}; }
	default ISpecificationFormatEnumFactory specificationFormatEnum() { return new ISpecificationFormatEnumFactory() {}; }
	default IUiComponentEnumFactory uiComponentEnum() { return new IUiComponentEnumFactory() {}; }
	default IUpdateActionEnumFactory updateActionEnum() { return new IUpdateActionEnumFactory() {}; }
	default IValidateOptionEnumFactory validateOptionEnum() { return new IValidateOptionEnumFactory() {}; }
	default IValidateSeverityEnumFactory validateSeverityEnum() { return new IValidateSeverityEnumFactory() {}; }
	default IAccount newAccount() { return FusionBean.create(IAccount.class); }
	default IAddOptions newAddOptions() { return FusionBean.create(IAddOptions.class); }
	default IAnalysis newAnalysis() { return FusionBean.create(IAnalysis.class); }
	default IArchiveLocation newArchiveLocation() { return FusionBean.create(IArchiveLocation.class); }
	default IArchiveOptionConflictResolution newArchiveOptionConflictResolution() { return FusionBean.create(IArchiveOptionConflictResolution.class); }
	default IArchiveOptionSearchPathSingleObject newArchiveOptionSearchPathSingleObject() { return FusionBean.create(IArchiveOptionSearchPathSingleObject.class); }
	default IArchiveOptionString newArchiveOptionString() { return FusionBean.create(IArchiveOptionString.class); }
	default IAsynchDetailReportValidation newAsynchDetailReportValidation() { return FusionBean.create(IAsynchDetailReportValidation.class); }
	default IAsynchOptionBoolean newAsynchOptionBoolean() { return FusionBean.create(IAsynchOptionBoolean.class); }
	default IAsynchOptionInt newAsynchOptionInt() { return FusionBean.create(IAsynchOptionInt.class); }
	default IBiBusHeader newBiBusHeader() { return FusionBean.create(IBiBusHeader.class); }
	default IBoundRangeParmValueItem newBoundRangeParmValueItem() { return FusionBean.create(IBoundRangeParmValueItem.class); }
	default ICopyOptions newCopyOptions() { return FusionBean.create(ICopyOptions.class); }
	default IDataSource newDataSource() { return FusionBean.create(IDataSource.class); }
	default IDataSourceConnection newDataSourceConnection() { return FusionBean.create(IDataSourceConnection.class); }
	default IDataSourceSignon newDataSourceSignon() { return FusionBean.create(IDataSourceSignon.class); }
	default IDeleteOptions newDeleteOptions() { return FusionBean.create(IDeleteOptions.class); }
	default IFolder newFolder() { return FusionBean.create(IFolder.class); }
	default IFormFieldVar newFormFieldVar() { return FusionBean.create(IFormFieldVar.class); }
	default IGraphic newGraphic() { return FusionBean.create(IGraphic.class); }
	default IGroup newGroup() { return FusionBean.create(IGroup.class); }
	default IModel newModel() { return FusionBean.create(IModel.class); }
	default IModelView newModelView() { return FusionBean.create(IModelView.class); }
	default IMoveOptions newMoveOptions() { return FusionBean.create(IMoveOptions.class); }
	default IMultilingualString newMultilingualString() { return FusionBean.create(IMultilingualString.class); }
	default IMultilingualToken newMultilingualToken() { return FusionBean.create(IMultilingualToken.class); }
	default IOutput newOutput() { return FusionBean.create(IOutput.class); }
	default IPackage newPackage() { return FusionBean.create(IPackage.class); }
	default IParameterValue newParameterValue() { return FusionBean.create(IParameterValue.class); }
	default IPermission newPermission() { return FusionBean.create(IPermission.class); }
	default IPolicy newPolicy() { return FusionBean.create(IPolicy.class); }
	default IPowerPlayReport newPowerPlayReport() { return FusionBean.create(IPowerPlayReport.class); }
	default IQuery newQuery() { return FusionBean.create(IQuery.class); }
	default IQueryOptions newQueryOptions() { return FusionBean.create(IQueryOptions.class); }
	default IQueryRequest newQueryRequest() { return FusionBean.create(IQueryRequest.class); }
	default IRefProp newRefProp() { return FusionBean.create(IRefProp.class); }
	default IReport newReport() { return FusionBean.create(IReport.class); }
	default IReportServiceAnalysisSpecification newReportServiceAnalysisSpecification() { return FusionBean.create(IReportServiceAnalysisSpecification.class); }
	default IReportServiceMetadataSpecification newReportServiceMetadataSpecification() { return FusionBean.create(IReportServiceMetadataSpecification.class); }
	default IReportServiceQueryOptionBoolean newReportServiceQueryOptionBoolean() { return FusionBean.create(IReportServiceQueryOptionBoolean.class); }
	default IReportServiceQueryOptionSpecificationFormat newReportServiceQueryOptionSpecificationFormat() { return FusionBean.create(IReportServiceQueryOptionSpecificationFormat.class); }
	default IReportServiceQuerySpecification newReportServiceQuerySpecification() { return FusionBean.create(IReportServiceQuerySpecification.class); }
	default IReportServiceReportSpecification newReportServiceReportSpecification() { return FusionBean.create(IReportServiceReportSpecification.class); }
	default IReportVersion newReportVersion() { return FusionBean.create(IReportVersion.class); }
	default IReportView newReportView() { return FusionBean.create(IReportView.class); }
	default IRetentionRule newRetentionRule() { return FusionBean.create(IRetentionRule.class); }
	default IRole newRole() { return FusionBean.create(IRole.class); }
	default IRoutingInfo newRoutingInfo() { return FusionBean.create(IRoutingInfo.class); }
	default IRunOptionAnyURI newRunOptionAnyURI() { return FusionBean.create(IRunOptionAnyURI.class); }
	default IRunOptionBoolean newRunOptionBoolean() { return FusionBean.create(IRunOptionBoolean.class); }
	default IRunOptionData newRunOptionData() { return FusionBean.create(IRunOptionData.class); }
	default IRunOptionInt newRunOptionInt() { return FusionBean.create(IRunOptionInt.class); }
	default IRunOptionLanguageArray newRunOptionLanguageArray() { return FusionBean.create(IRunOptionLanguageArray.class); }
	default IRunOptionOutputEncapsulation newRunOptionOutputEncapsulation() { return FusionBean.create(IRunOptionOutputEncapsulation.class); }
	default IRunOptionSaveAs newRunOptionSaveAs() { return FusionBean.create(IRunOptionSaveAs.class); }
	default IRunOptionString newRunOptionString() { return FusionBean.create(IRunOptionString.class); }
	default IRunOptionStringArray newRunOptionStringArray() { return FusionBean.create(IRunOptionStringArray.class); }
	default ISchedule newSchedule() { return FusionBean.create(ISchedule.class); }
	default ISchemaInfo newSchemaInfo() { return FusionBean.create(ISchemaInfo.class); }
	default ISimpleParmValueItem newSimpleParmValueItem() { return FusionBean.create(ISimpleParmValueItem.class); }
	default ISort newSort() { return FusionBean.create(ISort.class); }
	default IURL newURL() { return FusionBean.create(IURL.class); }
	default IUnboundedEndRangeParmValueItem newUnboundedEndRangeParmValueItem() { return FusionBean.create(IUnboundedEndRangeParmValueItem.class); }
	default IUnboundedStartRangeParmValueItem newUnboundedStartRangeParmValueItem() { return FusionBean.create(IUnboundedStartRangeParmValueItem.class); }
	default IUpdateOptions newUpdateOptions() { return FusionBean.create(IUpdateOptions.class); }
	default IValidateOptionBoolean newValidateOptionBoolean() { return FusionBean.create(IValidateOptionBoolean.class); }
	default IValidateOptionValidateSeverity newValidateOptionValidateSeverity() { return FusionBean.create(IValidateOptionValidateSeverity.class); }
}
