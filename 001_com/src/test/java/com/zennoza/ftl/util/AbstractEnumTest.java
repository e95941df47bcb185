/*
 * Exercises the lookups shared by enums built on AbstractEnum through ScheduleTypeEnum and
 * ScheduleStatusEnum. It covers parsing by name and by integer value, a predicate search keyed on
 * Quartz trigger-state ordinals, the JavaScript object literal and the comparator by value.
 */
package com.zennoza.ftl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zennoza.rcl.scheduler.ScheduleStatusEnum;
import com.zennoza.rcl.scheduler.ScheduleTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.quartz.Trigger;

public class AbstractEnumTest {

	@Test
	public void parsesByNameAndValueWithinItsOwnClass() {
		assertSame(ScheduleTypeEnum.WEEKLY, ScheduleTypeEnum.parseFromName("WEEKLY"));
		assertSame(ScheduleTypeEnum.WEEKLY, ScheduleTypeEnum.parseFromValue(3));
		// the values skip 1; names of another enum class are not found
		assertNull(ScheduleTypeEnum.parseFromValue(1));
		assertNull(ScheduleTypeEnum.parseFromName("PAUSED"));
		assertNull(ScheduleTypeEnum.parseFromName(null));
	}

	@Test
	public void findEnumAppliesThePredicateToEveryMember() {
		// The Quartz ordinal of BLOCKED maps back to BLOCKED, and -1 matches no member, so the
		// result is null.
		assertSame(ScheduleStatusEnum.BLOCKED, ScheduleStatusEnum.parseFromQuartzValue(Trigger.TriggerState.BLOCKED.ordinal()));
		assertNull(ScheduleStatusEnum.parseFromQuartzValue(-1));
	}

	@Test
	public void jsObjectMapsEachNameToItsValue() {
		// Members appear in value order, each name quoted and followed by its value.
		assertEquals("{'ONCE':0,'DAILY':2,'WEEKLY':3,'MONTHLY':4,'YEARLY':5}", ScheduleTypeEnum.toJsObject());
	}

	@Test
	public void comparatorOrdersByValue() {
		// Any member gives the whole member list, and reversing it first makes the sort actually
		// reorder.
		List members = new ArrayList(ScheduleTypeEnum.ONCE.getEnumMembers());
		Collections.reverse(members);
		Collections.sort(members, AbstractEnum.ByIntValueComparator);
		assertEquals(Arrays.asList(ScheduleTypeEnum.ONCE, ScheduleTypeEnum.DAILY, ScheduleTypeEnum.WEEKLY, ScheduleTypeEnum.MONTHLY,
				ScheduleTypeEnum.YEARLY), members);
	}
}
