package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.core.SampleParameterValue;
import com.zennoza.rcl.core.dao.ISampleParameterValueDao;
import com.zennoza.rcl.crn.AbstractCrnAuthoredReport;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.ParameterInfo;
import com.zennoza.rcl.service.ISampleParameterValueService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * simple implementation of the {@link ISampleParameterValueService} that can also install
 * itself as the sample value provider for parameters.
 * 
 */
public class SampleParameterValueService implements ISampleParameterValueService {

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(SampleParameterValueService.class);

    private ISampleParameterValueDao sampleParameterValueDao;

    /** @see ISampleParameterValueService#deleteSampleParameterValue  */
    @Override
    public void deleteSampleParameterValue(Long anId) {
        sampleParameterValueDao.delete(anId);
    }

    /** @see ISampleParameterValueService#getSampleParameterValue */
    @Override
    public SampleParameterValue getSampleParameterValue(Long anId) {
        return sampleParameterValueDao.selectById(anId);
    }

    /** @see ISampleParameterValueService#addSampleParameterValue */
    @Override
    public void addSampleParameterValue(SampleParameterValue aSampleParameterValue) {
        sampleParameterValueDao.save(aSampleParameterValue);
    }

    /** @see ISampleParameterValueService#saveSampleParameterValue */
    @Override
    public void saveSampleParameterValue(SampleParameterValue aSampleParameterValue) {
        sampleParameterValueDao.saveOrUpdate(aSampleParameterValue);
    }

    /** @see ISampleParameterValueService#getAllSampleParameterValues */
    @Override
    public List getAllSampleParameterValues() {
        return sampleParameterValueDao.selectAll();
    }

    /** gets the dao responsible for managing the persistence of records */
    public ISampleParameterValueDao getSampleParameterValueDao() {
        return sampleParameterValueDao;
    }

    public void setSampleParameterValueDao(ISampleParameterValueDao aSampleParameterValueDao) {
        sampleParameterValueDao = aSampleParameterValueDao;
    }

    /** looks up the best matching sample value for the given parameter */
    public String getSampleValue(ParameterInfo aParameterInfo, AbstractCrnAuthoredReport aReport) {
        //interogate the dao, looking for all sample parameter values having the same name
        // 1) exact data type and report package match
        // 2) exact data type, zero-length report package match
        // 3) zero-length data type, report package match
        // 4) zero-length data type, zero-length report package

        String packagePath = aReport != null && (Object) aReport instanceof CrnReport ? ((CrnReport) (Object) aReport).getSpecModelPath() : null;
        List list = sampleParameterValueDao.selectByParameterName(aParameterInfo.getName());

        SampleParameterValue.MatchParameterInfoPredicate predicate = new SampleParameterValue.MatchParameterInfoPredicate(aParameterInfo.getName(), aParameterInfo.getDataType(), packagePath);
        SampleParameterValue.MatchParameterInfoPredicate predicate1 = new SampleParameterValue.MatchParameterInfoPredicate(aParameterInfo.getName(), aParameterInfo.getDataType(), null);
        SampleParameterValue.MatchParameterInfoPredicate predicate2 = new SampleParameterValue.MatchParameterInfoPredicate(aParameterInfo.getName(), null, packagePath);
        SampleParameterValue.MatchParameterInfoPredicate predicate3 = new SampleParameterValue.MatchParameterInfoPredicate(aParameterInfo.getName(), null, null);

        if (list.size() == 0) {
            return null;
        }

        SampleParameterValue match = (SampleParameterValue) CollectionUtils.find(list, (Predicate) predicate);
        if (match == null) {
            match = (SampleParameterValue) CollectionUtils.find(list, (Predicate) predicate1);
            if (match == null) {
                match = (SampleParameterValue) CollectionUtils.find(list, (Predicate) predicate2);
                if (match == null) {
                    match = (SampleParameterValue) CollectionUtils.find(list, (Predicate) predicate3);
                }
            }
        }

        return match != null ? match.getSampleValue() : null;
    }

    @Override
    public void installAsSampleValueProvider() {
        log.info("installing as sample value provider");
        ParameterInfo.installSampleValueProvider(this);
    }
}
