package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.ISchedule;
import com.zalvaza.cogfusion.content.IUiClass;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.exception.QueryDeserializationException;
import com.zalvaza.cogfusion.option.IOption;
import com.zalvaza.cogfusion.option.IRunOptionBoolean;
import com.zalvaza.cogfusion.option.IRunOptionData;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps a raw Cognos schedule; schedule fields are written straight through to it, while the
 * report, parameter set and schedule detail are also kept on this object.
 */
public class CrnSchedule
    extends AbstractCrnScheduledObject
{
    private static final Log log = LogFactory.getLog(CrnSchedule.class);
    /**
     * Null until setScheduleDetail is called; that setter is the only place it is assigned.
     */
    private IScheduleDetail scheduleDetail;

    /**
     * Null until setParameters is called; getParameters returns this field as it was last set, not
     * a value read back from the raw schedule.
     */
    private CrnParameterSet parameters;
    protected CrnReport report;    

	/**
     * Specifies which properties will be retrieved when instances of this class are read from
     * Cognos CM.
     *
     * @param aCognosSession
     *
     * @return all the CM property enumeration values relevant for this object class
     */
    public static final CrnProperties getAllScheduleProperties(ICognosSession aCognosSession)
    {
        final IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
        // Schedule-specific properties are added on top of the common UI properties, so a read
        // fetches both sets in one query.
        return getAllUiProperties(aCognosSession).add(
            propEnum.Active(), propEnum.Credential(),
            propEnum.DailyPeriod(),
            propEnum.EndDate(), propEnum.EndType(), propEnum.EveryNPeriods(),
            propEnum.MonthlyAbsoluteDay(),
            propEnum.MonthlyRelativeDay(), propEnum.MonthlyRelativeWeek(), propEnum.Options(),
            propEnum.Parameters(), propEnum.Properties(),
            propEnum.PeriodicalProducer(), propEnum.Priority(),
            propEnum.StartDate(), propEnum.TaskID(),
            propEnum.TimeZoneID(), propEnum.TriggerName(), propEnum.Type(),
            propEnum.WeeklyFriday(), propEnum.WeeklyMonday(),
            propEnum.WeeklySaturday(), propEnum.WeeklySunday(),
            propEnum.WeeklyThursday(),
            propEnum.WeeklyTuesday(), propEnum.WeeklyWednesday(),
            propEnum.YearlyAbsoluteDay(), propEnum.YearlyAbsoluteMonth(),
            propEnum.YearlyRelativeDay(), propEnum.YearlyRelativeMonth(),
            propEnum.YearlyRelativeWeek()
            );
    }

	public CrnReport getReport() {
		return report;
	}

	public void setReport(CrnReport report) {
		this.report = report;
	}

    /**
     * This constructor is protected and a creator method is provided for the client to call instead.
     *
     * @param aCrnObject       if non-null the new instance maintains a reference to this
     *                         {@link IUiClass} object; if you pass in a non-null value the new instance will be an
     *                         <i>adapter</i> around this object instance and as such it is provided so that you can
     *                         <i>wrap</i> manually created objects in a <i>Crn</i> object; it is <b>strongly</b>
     *                         recommended that you use one of the <i>factory</i> or <i>load</i> methods to create
     *                         instances of this class
     * @param aCrnFacade       if non-null the new instance also maintains a reference to this object
     *
     * @see #loadFromCrn
     */
    protected CrnSchedule(IUiClass aCrnObject, CrnFacade aCrnFacade)
    {
        super(aCrnObject, aCrnFacade);
    }
    
    /**
     * This constructor is protected and a creator method is provided for the client to call instead.
     *
     * @param aSearchPath               The path of the new object
     * @param aCrnObject                the "native" Cognos UI object from which properties for this object can be
     *                                  read and get/set operators can be invoked on
     * @param aCrnFacade                the entry point into the CrnComponent layer
     * @param aParseDefaultNameFromPath whether the default name is parsed from the path
     */
    protected CrnSchedule(String aSearchPath, IUiClass aCrnObject, CrnFacade aCrnFacade,
                          boolean aParseDefaultNameFromPath)
    {
        super(aSearchPath, aCrnObject, aCrnFacade, aParseDefaultNameFromPath);
    }

    /**
     * This constructor is protected and a creator method is provided for the client to call instead.
     *
     * @param aContentStorePath         The path of the new object
     * @param aCrnObject                the "native" Cognos UI object from which properties for this object can be
     *                                  read and get/set operators can be invoked on
     * @param aCrnFacade                the entry point into the CrnComponent layer
     * @param aParseDefaultNameFromPath whether the default name is parsed from the path
     */
    protected CrnSchedule(ContentStorePath aContentStorePath, IUiClass aCrnObject, CrnFacade aCrnFacade,
                         boolean aParseDefaultNameFromPath)
    {
        super(aContentStorePath, aCrnObject, aCrnFacade, aParseDefaultNameFromPath);
    }

    @Override
	public CrnObjectClassEnum getObjectClassEnum()
    {
        return CrnObjectClassEnum.schedule;
    }    

    /**
     *
     * @return all readable and writable property values of this object
     */
    @Override
    public CrnProperties getAllProperties()
    {
        return getAllScheduleProperties(getCognosSession());
    }    
    
    public IScheduleDetail getScheduleDetail()
    {
        return scheduleDetail;
    }

    /**
     * Returns the CM object available at <tt>aContentStorePath</tt> as a instance of this class
     * after reading it from CM.
     * <p>
     *
     * @param aContentStorePath
     * @param aCrnFacade
     *
     * @return the object at <tt>aContentStorePath</tt>
     */
    static CrnSchedule loadFromCrn(String aContentStorePath, CrnFacade aCrnFacade)
    {
        return loadFromCrn(aContentStorePath, aCrnFacade,
            CrnProperties.getDefaultNameAndSearchPaths(aCrnFacade.getCognosSession()));
    }

    /**
     * Returns the CM object available at <tt>aContentStorePath</tt> as a instance of this class
     * after reading it from CM.
     * <p>
     *
     * @param aContentStorePath
     * @param aCrnFacade
     * @param aProps
     *
     * @return the object at <tt>aContentStorePath</tt>
     */
    static CrnSchedule loadFromCrn(String aContentStorePath, CrnFacade aCrnFacade,
                                   CrnProperties aProps)
    {
        return (CrnSchedule)CrnFactory.instance().loadFromCrn(aContentStorePath, aCrnFacade, aProps);
    }
    
    /**
     * Returns a newly created schedule with the following defaults:
     * <br/>Run schedule as active from the current time indefinitely
     * <br/>with a period repeat of 1;
     * <br/>Prompt: false
     * <br/>SaveOutput: true
     * <br/>Data: RUN_WITH_ALL_DATA
     *
     * @param aCognosSession
     * @return the created schedule.
     */
    public static ISchedule createSchedule(ICognosSession aCognosSession)
    {
        // The start date is the moment of creation and the end type is indefinite, so the schedule
        // is active at once and never expires.
        final ISchedule schedule = aCognosSession.getFactory().newSchedule();
        schedule.setStartDate(Calendar.getInstance());
        schedule.setEndType("indefinite");
        schedule.setDisabled(false);
        schedule.setActive(true);

        // Builds the same three options as getDefaultOptions; a change to the defaults has to be
        // made in both places.
        final List<IOption> options = new ArrayList<IOption>(3);
        final IRunOptionBoolean promptOption = aCognosSession.getFactory().newRunOptionBoolean();
        promptOption.setValue(false);
        promptOption.setName(aCognosSession.getFactory().runOptionEnum().Prompt());
        options.add(promptOption);

        final IRunOptionBoolean saveOutputOption = aCognosSession.getFactory().newRunOptionBoolean();
        saveOutputOption.setValue(true);
        saveOutputOption.setName(aCognosSession.getFactory().runOptionEnum().SaveOutput());
        options.add(saveOutputOption);

        final IRunOptionData dataOption = aCognosSession.getFactory().newRunOptionData();
        dataOption.setValue(aCognosSession.getFactory().dataEnum().RunWithAllData());
        dataOption.setName(aCognosSession.getFactory().runOptionEnum().Data());
        options.add(dataOption);
        schedule.setOptions(options);

        // set the repeats to the default
        schedule.setEveryNPeriods(1L);
        return schedule;
    }

    /**
     * Accepts either a bare id or one already wrapped as CAMID("..."). For example, abc becomes
     * CAMID("abc")/credential, while CAMID("abc") only gets /credential appended.
     */
    public boolean setCredentialsFromCam(String camId)
    {
        final String queryPath = (StringUtils.contains(camId, "CAMID(\"") ? camId :
            "CAMID(\"" + camId + "\")") + "/credential";
        final IPropEnumFactory propEnum = getCognosSession().getFactory().propEnum();
        List<IBaseClass> results = null;
        try {
            results = getCognosSession().newContentManagerService().query(queryPath,
                Arrays.asList(new IPropEnum[] {propEnum.SearchPath(), propEnum.StoreID()}),
                Collections.emptyList(), getCognosSession().getFactory().newQueryOptions());
        } catch (QueryDeserializationException e) {
            log.error(e.getMessage(), e);
        }

        if (results != null && !results.isEmpty())
        {
            // The whole result list is stored as the credential.
            getRawSchedule().setCredential(results);
            return true;
        }
        else
        {
            // Returns false without touching the schedule, so any credential already set is kept.
            log.warn("Could not add credential.  No credential found for " + camId);
            return false;
        }
    }

    public void setWeeklyMonday(boolean value)
    {
        getRawSchedule().setWeeklyMonday(value);
    }

    public void setWeeklyTuesday(boolean value)
    {
        getRawSchedule().setWeeklyTuesday(value);
    }

    public void setWeeklyWednesday(boolean value)
    {
        getRawSchedule().setWeeklyWednesday(value);
    }

    public void setWeeklyThursday(boolean value)
    {
        getRawSchedule().setWeeklyThursday(value);
    }

    public void setWeeklyFriday(boolean value)
    {
        getRawSchedule().setWeeklyFriday(value);
    }

    public void setWeeklySaturday(boolean value)
    {
        getRawSchedule().setWeeklySaturday(value);
    }

    public void setWeeklySunday(boolean value)
    {
        getRawSchedule().setWeeklySunday(value);
    }

    /**
     * Sets the period unit and the count together. A non-numeric string throws
     * NumberFormatException, and a value beyond the long range is cut to its low 64 bits by
     * longValue.
     */
    public void setRunDailyDays(String days)
    {
        getRawSchedule().setDailyPeriod("day");
        getRawSchedule().setEveryNPeriods(new BigInteger(days).longValue());
    }

    public void setRunDailyHours(String hours)
    {
        getRawSchedule().setDailyPeriod("hour");
        getRawSchedule().setEveryNPeriods(new BigInteger(hours).longValue());
    }

    public void setRunDailyMinutes(String minutes)
    {
        getRawSchedule().setDailyPeriod("minute");
        getRawSchedule().setEveryNPeriods(new BigInteger(minutes).longValue());
    }

    public void setScheduleType(String type)
    {
        getRawSchedule().setType(type);
    }

    /**
     * Changes only the count; the daily period unit keeps its current value.
     */
    public void setEveryNPeriod(String period)
    {
        getRawSchedule().setEveryNPeriods(new BigInteger(period).longValue());
    }

    public void setMonthlyAbsoluteDay(String day)
    {
        getRawSchedule().setMonthlyAbsoluteDay(new BigInteger(day).longValue());
    }

    public void setMonthlyRelativeDay(String day)
    {
        getRawSchedule().setMonthlyRelativeDay(day);
    }

    /**
     * Throws ClassCastException if the wrapped object is not an ISchedule.
     */
    public ISchedule getRawSchedule()
    {
        return (ISchedule)getRawCrnBaseObject();
    }

    /**
     * A null option list is replaced with an empty one before it is returned.
     */
    public List<IOption> getOptions()
    {
        if (getRawSchedule().getOptions() == null)
        {
            getRawSchedule().setOptions(new ArrayList<IOption>());
        }
        return getRawSchedule().getOptions();
    }

    public void setOptions(List<IOption> options)
    {
        getRawSchedule().setOptions(options);
    }

    public CrnParameterSet getParameters()
    {
        return parameters;
    }

    /**
     * A null argument throws NullPointerException during the conversion, after the field has
     * already been overwritten.
     */
    public void setParameters(CrnParameterSet parameters)
    {
        this.parameters = parameters;
        getRawSchedule().setParameters(this.parameters.asParameterValueArray(getCognosSession()));
    }


    public void setDefaultOptions()
    {
        setOptions(getDefaultOptions(getCognosSession()));
    }
    
    public static List<IOption> getDefaultOptions(ICognosSession aCognosSession)
    {
        final List<IOption> options = new ArrayList<IOption>();
        final IRunOptionBoolean promptOption = aCognosSession.getFactory().newRunOptionBoolean();
        promptOption.setValue(false);
        promptOption.setName(aCognosSession.getFactory().runOptionEnum().Prompt());
        options.add(promptOption);

        final IRunOptionBoolean saveOutput = aCognosSession.getFactory().newRunOptionBoolean();
        saveOutput.setValue(true);
        saveOutput.setName(aCognosSession.getFactory().runOptionEnum().SaveOutput());
        options.add(saveOutput);

        final IRunOptionData data = aCognosSession.getFactory().newRunOptionData();
        data.setValue(aCognosSession.getFactory().dataEnum().RunWithAllData());
        data.setName(aCognosSession.getFactory().runOptionEnum().Data());
        options.add(data);
        return options;        
    }

    /**
     * Only the end type "indefinite" counts; any other value, including null, gives false.
     */
    public boolean getRunsForever()
    {
        if ("indefinite".equals(getRawSchedule().getEndType()))
        {
            return true;
        }
        return false;
    }

    /**
     * Switching to an end date keeps any end date already set, and uses the current time only when
     * none exists.
     */
    public void setRunsForever(boolean indefinite)
    {
        if (indefinite)
        {
            getRawSchedule().setEndType("indefinite");
        }
        else
        {
            getRawSchedule().setEndType("onDate");
            if (getRawSchedule().getEndDate() == null)
            {
                getRawSchedule().setEndDate(Calendar.getInstance());
            }
        }
    }

    public void setStartDate(Calendar calendar)
    {
        getRawSchedule().setStartDate(calendar);
    }

    /**
     * Returns null when no start date is set.
     */
    public Calendar getStartDate()
    {
        Calendar cal = null;
        if (getRawSchedule().getStartDate() != null)
        {
            cal = getRawSchedule().getStartDate();
        }
        return cal;
    }

    public void setEndDate(Calendar calendar)
    {
        getRawSchedule().setEndDate(calendar);
    }

    /**
     * Returns null when no end date is set.
     */
    public Calendar getEndDate()
    {
        Calendar cal = null;
        if (getRawSchedule().getEndDate() != null)
        {
            cal = getRawSchedule().getEndDate();
        }
        return cal;
    }

    /**
     * A null argument throws NullPointerException after the field is assigned. The detail is
     * applied to the raw schedule as soon as it is set.
     */
    public void setScheduleDetail(IScheduleDetail detail)
    {
        scheduleDetail = detail;
        scheduleDetail.applyToSchedule(getRawSchedule());
    }

    public static String getDefaultNameFromTime()
    {
        GregorianCalendar gcal = (GregorianCalendar)GregorianCalendar.getInstance();
        long time = gcal.getTime().getTime();
        return getDefaultNameFromTime(time);
    }

    /**
     * Uses SimpleDateFormat's default pattern in the JVM's default locale and time zone, so the
     * same time can give different names on different machines.
     */
    public static String getDefaultNameFromTime(long time)
    {
        GregorianCalendar cal = (GregorianCalendar)GregorianCalendar.getInstance();
        cal.setTimeInMillis(time);
        SimpleDateFormat sdf = new SimpleDateFormat();
        return sdf.format(cal.getTime());
    } 
}
