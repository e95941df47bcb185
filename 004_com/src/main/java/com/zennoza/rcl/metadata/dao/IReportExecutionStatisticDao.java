/*
 * Declares lookups of report execution statistics: the rows for a content node, the row for one
 * RER id, a per-node row count, counts for many nodes at once, and a node's last execution time.
 * ExecutionSummary carries one node's id and count as a fixed pair with value equality, and its
 * comparator sorts such pairs.
 */
package com.zennoza.rcl.metadata.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.metadata.ReportExecutionStatistic;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

public interface IReportExecutionStatisticDao extends IDao {

    String BEAN_NAME = "reportExecutionStatisticDao";

    List selectByContentNodeId(Long aContentNodeId);

    ReportExecutionStatistic selectByRerId(Long aRerId);

    long selectCountByContentNodeId(Long aContentNodeId);

    ExecutionSummary[] selectExecutionCountsByNodeId(Long[] aContentNodeIds);

    Date getLastTimeOfExecution(Long anId);

    public static class ExecutionSummary {

        private long contentNodeId;
        private long executionCount;

        public ExecutionSummary(long aContentNodeId, long aExecutionCount) {
            contentNodeId = aContentNodeId;
            executionCount = aExecutionCount;
        }

        public long getContentNodeId() {
            return contentNodeId;
        }

        public long getExecutionCount() {
            return executionCount;
        }

        public boolean equals(Object anObject) {
            if (this == anObject) {
                return true;
            }
            // Requires exactly the same class, so an instance of a subclass never equals an
            // ExecutionSummary.
            if (anObject == null || getClass() != anObject.getClass()) {
                return false;
            }

            ExecutionSummary that = (ExecutionSummary) anObject;

            if (contentNodeId != that.contentNodeId) {
                return false;
            }
            if (executionCount != that.executionCount) {
                return false;
            }

            return true;
        }

        /**
         * Folds the high and low 32 bits of each long together and mixes the two with 29; node 5
         * with count 3 gives 29 * 5 + 3 = 148.
         */
        public int hashCode() {
            int result = (int) (contentNodeId ^ (contentNodeId >>> 32));
            result = 29 * result + (int) (executionCount ^ (executionCount >>> 32));
            return result;
        }

        /**
         * Sorts summaries by ascending execution count; a null sorts before any summary, and the
         * same object or two nulls compare as 0.
         */
        public static final Comparator byCountComparator = new Comparator() {

            public int compare(Object aLhs, Object aRhs) {
                if (aLhs == aRhs) {
                    return 0;
                }
                ExecutionSummary lhs = (ExecutionSummary) aLhs;
                ExecutionSummary rhs = (ExecutionSummary) aRhs;
                if (rhs == null) {
                    return 1;
                }
                if (lhs == null) {
                    return -1;
                }
                return (int) (lhs.executionCount - rhs.executionCount);
            }
        };
    }

}
