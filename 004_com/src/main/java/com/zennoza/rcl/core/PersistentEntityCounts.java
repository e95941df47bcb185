package com.zennoza.rcl.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Class:  PersistentEntityCounts<br>
 * Description:  This class holds information about persistent entity
 * counts.  It provides a method that will compare and report differences
 * from another similar class.
 */
public class PersistentEntityCounts
{
	/**
	 * Name of a persistent entity.  The name does not
	 * have to be the short name of the class.  It can be the
	 * full name of the class or some other unique string that
	 * is understood by the consumer of the class.
	 */
	public static class EntityCount
	{

		/**
		 * Constructor
		 * @param aEntityName String 
		 * @param aEntityCount int
		 * @throws IllegalArgumentException
		 */
		public EntityCount(String aEntityName, int aEntityCount)
		{
			// The name is never null or empty after construction, so the null checks on entityName
			// in equals and hashCode never take the null branch.
			Validate.notEmpty(aEntityName, "aEntityName can not be null or empty");
			
			entityName = aEntityName;
			count = aEntityCount;
		}


		/**
		 * Get the value of the EntityName attribute.
		 * @return The value as a String
		 */
		public String getEntityName()
		{
			return entityName;
		}

		/**
		 * Get the value of the Count attribute.
		 * @return The value as a int
		 */
		public int getCount()
		{
			return count;
		}


		@Override
		public boolean equals(Object aRhs)
		{
			if (this == aRhs)
			{
				return true;
			}
			if ((aRhs == null) || (getClass() != aRhs.getClass()))
			{
				return false;
			}
			EntityCount that = (EntityCount) aRhs;
			if (count != that.count)
			{
				return false;
			}

			if (entityName != null ? !entityName.equals(that.entityName) : that.entityName != null)
			{
				return false;
			}
			return true;
		}

		@Override
		public int hashCode()
		{
			int result;


			result = (entityName != null ? entityName.hashCode() : 0);

			// Uses the same two fields as equals, so equal counts always share a hash code.
			result = 31 * result + count;
			return result;
		}



		@Override
		public String toString()
		{
			return new ToStringBuilder(this).append("entityName", entityName).append("count", count).toString();
		}

		/**
		 * Name of entity
		 */
		private final String entityName;

		/**
		 * Count of entity
		 */
		private final int count;


	}

	/**
	 * Add an entity information the class
	 * 
	 * @param aEntityName String 
	 * @param aCount int
	 * @throws IllegalArgumentException
	 */
	public void addEntityCount(String aEntityName, int aCount) throws IllegalArgumentException
	{
		Validate.notEmpty(aEntityName, "aEntityName can not be null or empty");
		
		// A repeated name replaces the earlier entry, so each name is held at most once with its
		// latest count.
		entityNameToCountMap.put(aEntityName, new EntityCount(aEntityName, aCount));
	}
	/**
	 * Check if the name entity has been added
	 * 
	 * @param aEntityName String 
	 * @return If value is present
	 */
	public boolean contains(String aEntityName)
	{
		return entityNameToCountMap.containsKey(aEntityName);
	}
	/**
	 * Retrieve count of an entity
	 * 
	 * @param aEntityName String 
	 * @return Count of entity; if not present will be zero
	 */
	public int getCount(String aEntityName)
	{
		// A name that is absent reads as 0, so an absent name and a name stored with count 0 give
		// the same answer here.
		EntityCount entityCount = (EntityCount) entityNameToCountMap.get(aEntityName);
		if (entityCount == null)
		{
			return 0;
		}
		return entityCount.getCount();
	}

	/**
	 * Return all of the entity counts contained in the persistent hash map
	 *
	 * @return All of the EntityCount collection objects
	 */
	public Collection getAllEntityCounts()
	{
		// This is the map's live values view, not a copy, so later adds show through it.
		return entityNameToCountMap.values();
	}
	
	/**
	 * Produce a report of the differences between this version of persistent
	 * entity counts and another.
	 * @param aOtherCounts PersistentEntityCounts 
	 * @return Pretty printed information about the differences between counts
	 */
	public String prettyPrintDifference(PersistentEntityCounts aOtherCounts)
	{
		if (aOtherCounts == null)
		{
			return COMPARING_TO_NULL;
		}
		// Map equality compares each EntityCount by both name and count, so any single count
		// difference falls through to the detailed report.
		if (equals(aOtherCounts))
		{
			return PRETTY_EQUALS_MESSAGE;
		}
		StringBuffer buf = new StringBuffer();

		// If the name sets are equal, some count must differ, so the report below is never empty
		// once past the equality check.
		if (!entityNameToCountMap.keySet().equals(aOtherCounts.entityNameToCountMap.keySet()))
		{
			appendDifferentEntities(buf, this, aOtherCounts);
		}

		// Only names held by this instance are walked. A name held only by the other one is
		// reported only in the membership listing above. For example, this {A=3} against the other
		// {A=3, B=5} lists B but prints no mismatch line.
		Collection thisValues = entityNameToCountMap.values();
		Iterator it = thisValues.iterator();
		while (it.hasNext())
		{
			EntityCount entity = (EntityCount) it.next();
			int thisCount = entity.getCount();
			String name = entity.getEntityName();

			// If the name is missing from the other instance, it compares against 0. For example,
			// this {A=3} against an empty other gives "Mis-match: A 3 vs 0".
			int otherCount = aOtherCounts.getCount(name);

			if (thisCount != otherCount)
			{
				buf.append("Mis-match: ");
				buf.append(name);
				buf.append(" ");
				buf.append(thisCount);
				buf.append(" vs ");
				buf.append(otherCount);
				buf.append("\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Append a list of entities that need reconciling
	 * @param aBuffer StringBuffer 
	 * @param aPersistentEntityCounts PersistentEntityCounts 
	 * @param aOtherCounts PersistentEntityCounts 
	 */
	private void appendDifferentEntities(
			StringBuffer aBuffer,
			PersistentEntityCounts aPersistentEntityCounts,
			PersistentEntityCounts aOtherCounts)
	{
		// Both sets are copies, because removeAll on a map's keySet view would delete entries from
		// the map itself. HashSet order is unspecified, so the listed names can appear in any
		// order.
		Set thisEntitySet = new HashSet(aPersistentEntityCounts.entityNameToCountMap.keySet());
		Set otherEntitySet = new HashSet(aOtherCounts.entityNameToCountMap.keySet());
		thisEntitySet.removeAll(otherEntitySet);
		if (thisEntitySet.size() > 0)
		{
			aBuffer.append("\"this\" contains entities not in \"that\"; they include:\n");
			Iterator it = thisEntitySet.iterator();
			while (it.hasNext())
			{
				String entityName = (String) it.next();
				aBuffer.append(entityName);
				aBuffer.append("\n");
			}
		}
		// This removes the original key set of this instance, not thisEntitySet, which was already
		// reduced above.
		otherEntitySet.removeAll(aPersistentEntityCounts.entityNameToCountMap.keySet());
		if (otherEntitySet.size() > 0)
		{
			aBuffer.append("\"that\" contains entities not in \"this\"; they include:\n");
			Iterator it = otherEntitySet.iterator();
			while (it.hasNext())
			{
				String entityName = (String) it.next();
				aBuffer.append(entityName);
				aBuffer.append("\n");
			}
		}
	}


	@Override
	public boolean equals(Object aRhs)
	{
		if (this == aRhs)
		{
			return true;
		}
		if ((aRhs == null) || (getClass() != aRhs.getClass()))
		{
			return false;
		}
		PersistentEntityCounts that = (PersistentEntityCounts) aRhs;
		if (entityNameToCountMap != null ? !entityNameToCountMap.equals(that.entityNameToCountMap) : that.entityNameToCountMap != null)
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		return (entityNameToCountMap != null ? entityNameToCountMap.hashCode() : 0);
	}

	@Override
	public String toString()
	{
		return new ToStringBuilder(this).append("entityNameToCountMap", entityNameToCountMap).toString();
	}


	/**
	 * Map of EntityCount objects
	 */
	private final Map entityNameToCountMap = new HashMap(256);

	/**
	 * Constants
	 */
	static final String PRETTY_EQUALS_MESSAGE = "All persistent counts equal";
	static final String COMPARING_TO_NULL = "Comparing to null";
	

}
